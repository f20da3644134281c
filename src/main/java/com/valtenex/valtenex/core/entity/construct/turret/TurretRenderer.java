/*
 * Draws a turret construct using one of four mesh and texture variants, chosen from two upgrade
 * flags, and animates its split mesh from the entity's shot timers. Each frame, render picks the
 * variant, makes its model the active one, and poses the shared model parts. It then lets the
 * parent renderer draw the body and the glow layer, and finally redraws the hidden shell part once
 * for each ejected casing. The four VariantParts hold ModelPart instances that every turret of
 * that variant shares, so each frame resets their poses before writing new ones.
 */
package com.valtenex.valtenex.core.entity.construct.turret;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.LightLayer;

/**
 * Renders the turret and plays split-mesh recoil: barrel kicks and a head heave.
 */
public class TurretRenderer extends LivingEntityRenderer<TurretConstructEntity, EntityModel<TurretConstructEntity>> {

    /**
     * Texture and glow textures come in pairs, one pair per variant, and must stay matched with
     * the four models bound in the constructor.
     */
    private static final ResourceLocation BASE_TEXTURE = ResourceLocation.fromNamespaceAndPath("valtenex", "textures/entity/turret1.png");
    private static final ResourceLocation BASE_GLOW = ResourceLocation.fromNamespaceAndPath("valtenex", "textures/entity/turret2.png");
    private static final ResourceLocation POINT_DEFENSE_TEXTURE = ResourceLocation.fromNamespaceAndPath("valtenex", "textures/entity/turret_point_defense1.png");
    private static final ResourceLocation POINT_DEFENSE_GLOW = ResourceLocation.fromNamespaceAndPath("valtenex", "textures/entity/turret_point_defense2.png");
    private static final ResourceLocation WAR_MACHINE_TEXTURE = ResourceLocation.fromNamespaceAndPath("valtenex", "textures/entity/turret_war_machine1.png");
    private static final ResourceLocation WAR_MACHINE_GLOW = ResourceLocation.fromNamespaceAndPath("valtenex", "textures/entity/turret_war_machine2.png");
    private static final ResourceLocation MAX_TEXTURE = ResourceLocation.fromNamespaceAndPath("valtenex", "textures/entity/turret_max1.png");
    private static final ResourceLocation MAX_GLOW = ResourceLocation.fromNamespaceAndPath("valtenex", "textures/entity/turret_max2.png");

    /**
     * Bound once in the constructor; all turrets drawn with a variant reuse and re-pose these same
     * parts.
     */
    private final VariantParts baseParts;
    private final VariantParts pointDefenseParts;
    private final VariantParts warMachineParts;
    private final VariantParts maxParts;

    /** Resolved named children for one mesh variant (all share the same bone hierarchy names). */
    private record VariantParts(EntityModel<TurretConstructEntity> model,
                                 ModelPart bone,
                                 ModelPart baseLegs,
                                 ModelPart turretYaw,
                                 ModelPart turretHead,
                                 ModelPart barrelLeft,
                                 ModelPart barrelRight,
                                 ModelPart shellCasing) {
        /**
         * Looks up children by bone name, so each variant's layer needs base_legs, turret_yaw and
         * shell_casing under the root, and both barrels under turret_head. The barrels sit under
         * the head, and the head sits under the yaw part, so they inherit its rotation and kick
         * offsets.
         */
        static VariantParts bind(EntityModel<TurretConstructEntity> model, ModelPart rootBone) {
            ModelPart baseLegs = rootBone.getChild("base_legs");
            ModelPart turretYaw = rootBone.getChild("turret_yaw");
            ModelPart head = turretYaw.getChild("turret_head");
            ModelPart shell = rootBone.getChild("shell_casing");
            return new VariantParts(model, rootBone, baseLegs, turretYaw, head,
                    head.getChild("barrel_left"), head.getChild("barrel_right"), shell);
        }
    }

    public TurretRenderer(EntityRendererProvider.Context context) {
        // The base model becomes the parent's initial model, with a shadow radius of 0.35; render
        // later swaps this.model per entity.
        super(context, new TurretEntityModel(context.bakeLayer(TurretEntityModel.LAYER_LOCATION)), 0.35F);
        TurretEntityModel baseModel = (TurretEntityModel) this.model;
        TurretPointDefenseEntityModel pdModel = new TurretPointDefenseEntityModel(context.bakeLayer(TurretPointDefenseEntityModel.LAYER_LOCATION));
        TurretWarMachineEntityModel wmModel = new TurretWarMachineEntityModel(context.bakeLayer(TurretWarMachineEntityModel.LAYER_LOCATION));
        TurretMaxEntityModel maxModel = new TurretMaxEntityModel(context.bakeLayer(TurretMaxEntityModel.LAYER_LOCATION));
        this.baseParts = VariantParts.bind(baseModel, baseModel.getRootPart());
        this.pointDefenseParts = VariantParts.bind(pdModel, pdModel.getRootPart());
        this.warMachineParts = VariantParts.bind(wmModel, wmModel.getRootPart());
        this.maxParts = VariantParts.bind(maxModel, maxModel.getRootPart());

        // The glow pass draws through getParentModel(), so it uses whichever variant model render
        // has just assigned, already posed.
        this.addLayer(new RenderLayer<>(this) {
            @Override
            public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, TurretConstructEntity entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
                // The eyes render type is the one vanilla uses for emissive textures, so the glow
                // map stands out regardless of scene lighting.
                VertexConsumer glowBuffer = bufferSource.getBuffer(RenderType.eyes(getGlowTextureLocation(entity)));
                this.getParentModel().renderToBuffer(poseStack, glowBuffer, packedLight, OverlayTexture.NO_OVERLAY, -1);
            }
        });
    }

    @Override
    public void render(TurretConstructEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        VariantParts parts = pickVariantParts(entity);
        // This must be assigned before super.render, which draws this.model and the glow layer;
        // otherwise the previous entity's variant would be drawn.
        this.model = parts.model();
        applySplitTurretAnimation(parts, entity, partialTicks);
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
        // This runs after super.render has popped its pose, so shell offsets are relative to the
        // entity position, without the base-yaw rotation or the 0.9 scale.
        renderEjectedShells(parts, entity, partialTicks, poseStack, bufferSource, packedLight);
    }

    /**
     * Having both upgrades selects the max mesh. This check order must match getTextureLocation
     * and getGlowTextureLocation, or a mesh gets the wrong texture.
     */
    private VariantParts pickVariantParts(TurretConstructEntity entity) {
        boolean wm = entity.hasWarMachine();
        boolean pd = entity.hasPointDefense();
        if (wm && pd) {
            return maxParts;
        }
        if (wm) {
            return warMachineParts;
        }
        if (pd) {
            return pointDefenseParts;
        }
        return baseParts;
    }

    private static void applySplitTurretAnimation(VariantParts parts, TurretConstructEntity entity, float partialTick) {
        // The parts are shared, and the z offsets below use +=, so skipping these resets would
        // stack recoil from earlier frames and entities.
        parts.bone().resetPose();
        parts.baseLegs().resetPose();
        parts.turretYaw().resetPose();
        parts.turretHead().resetPose();
        parts.barrelLeft().resetPose();
        parts.barrelRight().resetPose();
        parts.shellCasing().resetPose();
        // The casing stays hidden in the body pass and is drawn only by renderEjectedShells.
        parts.shellCasing().visible = false;

        float interpYaw = Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot());
        // setupRotations already turns the whole model to the base yaw, so the yaw part only
        // rotates by the remainder, wrapped into -180..180. For example, yaw 350 and base 10 give
        // 340, which wraps to -20 degrees, about -0.349 rad.
        float deltaYawDeg = Mth.wrapDegrees(interpYaw - entity.getBaseYaw());
        parts.turretYaw().yRot = deltaYawDeg * Mth.DEG_TO_RAD;

        float aimPitchDeg = TurretConstructEntity.clampPitch(entity.getInterpolatedAimPitch(partialTick));
        float sinceEntityLeft = entity.getTicksSinceLeftShot(partialTick);
        float sinceEntityRight = entity.getTicksSinceRightShot(partialTick);
        float kickModelPosX = TurretAnimationPose.computeHeadKickFactor(sinceEntityLeft);
        float kickModelNegX = TurretAnimationPose.computeHeadKickFactor(sinceEntityRight);
        // The stronger of the two kicks drives the shared head push-back and pitch-up, so firing
        // both bores at once doesn't double it.
        float maxKick = Math.max(kickModelPosX, kickModelNegX);

        parts.turretHead().z += TurretAnimationPose.HEAD_MAX_KICK_Z * maxKick;
        // The kick subtracts from the clamped aim pitch, tilting the head upward in proportion to
        // the kick.
        parts.turretHead().xRot = (aimPitchDeg - TurretAnimationPose.HEAD_MAX_KICK_PITCH_DEG * maxKick) * Mth.DEG_TO_RAD;
        // The yaw twist uses the difference, so left and right shots twist opposite ways. With
        // factors 1 and 0.4 the head yaws 0.6 × HEAD_MAX_KICK_YAW_DEG, and equal kicks cancel out.
        parts.turretHead().yRot = ((kickModelPosX - kickModelNegX) * TurretAnimationPose.HEAD_MAX_KICK_YAW_DEG) * Mth.DEG_TO_RAD;

        // Each barrel only receives the recoil from the opposite bore.
        parts.barrelRight().z += TurretAnimationPose.computeBarrelRecoilZ(sinceEntityLeft);
        parts.barrelLeft().z += TurretAnimationPose.computeBarrelRecoilZ(sinceEntityRight);
    }

    private void renderEjectedShells(VariantParts parts, TurretConstructEntity entity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        List<TurretAnimationPose.EjectedShell> shells = entity.getClientEjectedShells();
        if (shells.isEmpty()) {
            return;
        }

        ModelPart shellPart = parts.shellCasing();
        shellPart.resetPose();
        shellPart.visible = true;
        // Casings use the variant's main texture in a cutout, no-cull buffer, so both faces of the
        // thin mesh show.
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(entity)));
        // This is the same tick timeline the shells were stamped with, interpolated within the
        // frame.
        float nowTick = entity.tickCount + partialTick;

        for (int i = 0; i < shells.size(); i++) {
            TurretAnimationPose.SampledShell sampled = TurretAnimationPose.sampleShell(shells.get(i), nowTick);
            // Casings sampled as invisible, or shrunk to 0.01 or below, are skipped rather than
            // drawn as specks.
            if (!sampled.visible() || sampled.scale() <= 0.01F) {
                continue;
            }

            poseStack.pushPose();
            poseStack.translate(sampled.offsetX(), sampled.offsetY(), sampled.offsetZ());
            poseStack.mulPose(Axis.YP.rotation(sampled.rotY()));
            poseStack.mulPose(Axis.XP.rotation(sampled.rotX()));
            poseStack.mulPose(Axis.ZP.rotation(sampled.rotZ()));
            float s = sampled.scale();
            // Negating X and Y applies the same flip LivingEntityRenderer gives entity models,
            // since this part is drawn outside that transform.
            poseStack.scale(-s, -s, s);
            shellPart.render(poseStack, consumer, packedLight, OverlayTexture.NO_OVERLAY, -1);
            poseStack.popPose();
        }
        // Hides the shared part again so no later body pass draws a stray casing at the model
        // origin.
        shellPart.visible = false;
    }

    @Override
    public ResourceLocation getTextureLocation(TurretConstructEntity entity) {
        // This uses the same flag precedence as pickVariantParts: both flags select max, then war
        // machine, then point defense.
        boolean wm = entity.hasWarMachine();
        boolean pd = entity.hasPointDefense();
        if (wm && pd) {
            return MAX_TEXTURE;
        }
        if (wm) {
            return WAR_MACHINE_TEXTURE;
        }
        if (pd) {
            return POINT_DEFENSE_TEXTURE;
        }
        return BASE_TEXTURE;
    }

    private ResourceLocation getGlowTextureLocation(TurretConstructEntity entity) {
        boolean wm = entity.hasWarMachine();
        boolean pd = entity.hasPointDefense();
        if (wm && pd) {
            return MAX_GLOW;
        }
        if (wm) {
            return WAR_MACHINE_GLOW;
        }
        if (pd) {
            return POINT_DEFENSE_GLOW;
        }
        return BASE_GLOW;
    }

    @Override
    protected void scale(TurretConstructEntity entity, PoseStack poseStack, float partialTickTime) {
        // A uniform 0.9 shrink applied to the whole body pass, but not to the ejected shells.
        poseStack.scale(0.9F, 0.9F, 0.9F);
    }

    @Override
    protected void setupRotations(TurretConstructEntity entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick, float scale) {
        // Replaces the default body-yaw rotation: the base stays fixed at the placed base yaw, and
        // aiming happens only through the turret_yaw part.
        poseStack.mulPose(Axis.YP.rotationDegrees(180F - entity.getBaseYaw()));
    }

    /**
     * Left empty, so a turret never shows a name tag.
     */
    @Override
    protected void renderNameTag(TurretConstructEntity entity, Component displayName, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, float partialTick) {
    }

    @Override
    protected int getBlockLightLevel(TurretConstructEntity entity, BlockPos pos) {
        // Always returns the level's block light at the position. The default would instead force
        // full brightness while the entity is burning.
        return entity.level().getBrightness(LightLayer.BLOCK, pos);
    }
}
