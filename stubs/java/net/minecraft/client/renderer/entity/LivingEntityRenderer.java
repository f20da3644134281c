// Stand-in for net.minecraft.client.renderer.entity.LivingEntityRenderer (Minecraft 1.21.1), not the game's code: turns, flips and scales the model, poses it, draws it and then its layers.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * Unlike vanilla, the body yaw is not interpolated, limb swing and its amount are always 0,
 * setupRotations only turns by yaw with no death fall, sleeping or shaking, and there is no
 * prepareMobModel call, invisibility or spectator check.
 */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();
    protected float shadowRadius;

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    @Override
    public M getModel() {
        return model;
    }

    protected final boolean addLayer(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight) {
        pose.pushPose();
        float bodyYaw = entity.yBodyRot;
        float headYaw = Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot());
        float headPitch = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());
        float age = entity.tickCount + partialTick;
        setupRotations(entity, pose, age, bodyYaw, partialTick, 1.0F);
        // Model space has y down and faces -z: flip, scale, then lift the model's feet (24/16 units) to the origin.
        pose.scale(-1.0F, -1.0F, 1.0F);
        scale(entity, pose, partialTick);
        pose.translate(0.0F, -1.501F, 0.0F);
        model.setupAnim(entity, 0.0F, 0.0F, age, Mth.wrapDegrees(headYaw - bodyYaw), headPitch);
        int overlay = entity.hurtTime > 0 || entity.deathTime > 0 ? OverlayTexture.pack(0, 3) : OverlayTexture.NO_OVERLAY;
        model.renderToBuffer(pose, buffers.getBuffer(model.renderType(getTextureLocation(entity))), packedLight, overlay, -1);
        for (RenderLayer<T, M> layer : layers) {
            layer.render(pose, buffers, packedLight, entity, 0.0F, 0.0F, partialTick, age, Mth.wrapDegrees(headYaw - bodyYaw), headPitch);
        }
        pose.popPose();
        super.render(entity, entityYaw, partialTick, pose, buffers, packedLight);
    }

    protected void scale(T entity, PoseStack pose, float partialTick) {
    }

    protected void setupRotations(T entity, PoseStack pose, float ageInTicks, float rotationYaw, float partialTick, float scale) {
        pose.mulPose(Axis.YP.rotationDegrees(180.0F - rotationYaw));
    }
}
