/*
 * Builds and draws the client-side mesh for the turret construct entity. createBodyLayer lays out
 * a part tree in model units: a root "bone" pivot carries a four-legged base ("base_legs"), a yaw
 * stage ("turret_yaw") and a loose "shell_casing" box. The yaw stage in turn carries a head
 * ("turret_head") holding the saddle, core, spine, two side cradles and two barrels. The
 * constructor expects a ModelPart baked from that definition and keeps its "bone" child, and
 * renderToBuffer draws that child with all its descendants. setupAnim changes nothing, so parts
 * keep their built poses unless a caller reaches them through getRootPart.
 */
package com.valtenex.valtenex.core.entity.construct.turret;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Turret construct model.
 * Texture size: 128×128.
 */
public class TurretEntityModel extends EntityModel<TurretConstructEntity> {

    /**
     * Names the "main" layer under the "valtenex"/"turret" resource location; the ModelPart passed
     * to the constructor has to be baked from the LayerDefinition that createBodyLayer returns, or
     * the "bone" lookup below has nothing to find.
     */
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("valtenex", "turret"), "main");

    /**
     * Top of the drawn hierarchy: every part added under "bone" in createBodyLayer is reached and
     * rendered through this one reference.
     */
    private final ModelPart bone;

    /**
     * Takes the baked root of the layer, not the "bone" part itself; createBodyLayer adds "bone"
     * as a child of the mesh root, so that is where it must be looked up.
     */
    public TurretEntityModel(ModelPart root) {
        // Hands EntityModel the factory that turns a texture into a render type: cutout keeps
        // fully transparent texels invisible, and no-cull draws back faces too, so the thin plates
        // and tilted boxes stay visible from either side.
        super(RenderType::entityCutoutNoCull);
        // Vanilla ModelPart.getChild throws when the name is absent, so a root baked from a
        // different layer definition fails here at construction rather than at render time.
        this.bone = root.getChild("bone");
    }

    public ModelPart getRootPart() { return bone; }

    /**
     * Builds the whole mesh in one pass and returns it for baking; nothing is cached, so each call
     * produces a fresh definition. Every offset is in sixteenths of a block with Y growing
     * downward, and a child's offset and rotation are applied on top of its parent's.
     */
    public static LayerDefinition createBodyLayer() {
        // addOrReplaceChild swaps out any earlier child with the same name under the same parent,
        // so each part name below has to stay unique within its parent or the earlier geometry
        // silently disappears.
        MeshDefinition mesh = new MeshDefinition();
        // Offsets add down the tree. Tracing the head pivot: "bone" sits at y 24, "turret_yaw"
        // adds -4.2 to reach 19.8, and "turret_head" adds -5.4 to reach 14.4, which is about 0.6
        // block above the bone pivot. Rotating any group part therefore swings everything attached
        // beneath it.
        PartDefinition root = mesh.getRoot();

        // Root pivot at y=24, the entity's feet in model space
        PartDefinition bone = root.addOrReplaceChild("bone", CubeListBuilder.create(),
                PartPose.offset(0f, 24f, 0f));

        // ----------------------------------------------------------------
        // Tectonic Siege Base  group  (offset: 0, 0, 0)
        // ----------------------------------------------------------------
        PartDefinition baseLegs = bone.addOrReplaceChild("base_legs",
                CubeListBuilder.create()
                    .texOffs(0, 96).addBox(-4.2f, -2.8f, -4.2f, 8.4f, 1.7f, 8.4f, new CubeDeformation(0f))
                    .texOffs(60, 96).addBox(-3.7f, -3.8f, -3.7f, 7.4f, 1.2f, 7.4f, new CubeDeformation(0f))
                    .texOffs(80, 96).addBox(-0.9f, -3.75f, -4.15f, 1.8f, 1.1f, 0.7f, new CubeDeformation(0f))
                    .texOffs(80, 96).addBox(-0.9f, -3.75f, 3.45f, 1.8f, 1.1f, 0.7f, new CubeDeformation(0f))
                    .texOffs(80, 96).addBox(-4.15f, -3.75f, -0.9f, 0.7f, 1.1f, 1.8f, new CubeDeformation(0f))
                    .texOffs(80, 96).addBox(3.45f, -3.75f, -0.9f, 0.7f, 1.1f, 1.8f, new CubeDeformation(0f))
                    .texOffs(46, 107).addBox(-3.2f, -4.35f, -3.2f, 6.4f, 0.6f, 6.4f, new CubeDeformation(0f)),
                PartPose.offset(0f, 0f, 0f));

        // ---- Ring Swivel ----
        baseLegs.addOrReplaceChild("slew_energy_ring_diag_r1",
                CubeListBuilder.create()
                    .texOffs(46, 107).addBox(-3.02f, -0.23f, -3.02f, 6.04f, 0.46f, 6.04f, new CubeDeformation(0f))
                    .texOffs(0, 96).addBox(-3.45f, 0.37f, -3.45f, 6.9f, 0.96f, 6.9f, new CubeDeformation(0f))
                    .texOffs(60, 96).addBox(-3.9f, 1.45f, -3.9f, 7.8f, 1.3f, 7.8f, new CubeDeformation(-0.04f))
                    .texOffs(46, 107).addBox(-2.2f, 2.55f, -2.2f, 4.4f, 1.2f, 4.4f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(0f, -4.05f, 0f, 0f, -0.7854f, 0f));

        // ---- Legs  (positions relative to base_legs) ----
        baseLegs.addOrReplaceChild("leg_br_claw_r1",
                CubeListBuilder.create().texOffs(60, 96).addBox(-0.9f, -0.5f, -0.9f, 1.8f, 1f, 1.8f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(7.7f, -0.5f, 6.3f, 0f, -0.7854f, 0f));
        // Each leg is four or five separate parts positioned directly in "base_legs" space. This
        // corner's claw pivots at (7.7, -0.5, 6.3) with a box spanning y -1..0, and its foot
        // pivots at (6.7, -0.85, 5.1) with a box spanning y -1.7..0, so both bottoms sit on
        // base_legs y 0, the bone pivot's height. Both are yawed 45° (0.7854 rad) so they face
        // diagonally outward.
        baseLegs.addOrReplaceChild("leg_br_foot_r1",
                CubeListBuilder.create().texOffs(16, 107).addBox(-1.5f, -0.85f, -1.5f, 3f, 1.7f, 3f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(6.7f, -0.85f, 5.1f, 0f, -0.7854f, 0f));
        // Knee trim and knee armor share one rotation, about 42° yaw (0.733 rad) and 18° roll
        // (0.3142 rad), with pivots only 0.05 to 0.25 apart, so the trim sits on the armor; move
        // them together.
        baseLegs.addOrReplaceChild("leg_br_knee_trim_r1",
                CubeListBuilder.create().texOffs(104, 96).addBox(-0.55f, -0.4f, -0.55f, 1.1f, 0.8f, 1.1f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(4.75f, -2.65f, 3.5f, 0f, -0.733f, 0.3142f));
        baseLegs.addOrReplaceChild("leg_br_knee_armor_r1",
                CubeListBuilder.create().texOffs(34, 96).addBox(-1.3f, -0.55f, -0.95f, 2.6f, 1.1f, 1.9f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(4.8f, -2.4f, 3.45f, 0f, -0.733f, 0.3142f));
        // The strut box runs from x -0.4 to 3.6, which puts nearly all of its length on the +x
        // side of its pivot at (3, -2, 3.2); the 16° roll (0.2793 rad) tilts it between the base
        // plate and the knee.
        baseLegs.addOrReplaceChild("leg_br_strut_r1",
                CubeListBuilder.create().texOffs(0, 96).addBox(-0.4f, -0.7f, -1f, 4f, 1.5f, 2f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(3f, -2f, 3.2f, 0f, -0.733f, 0.2793f));

        // The -x corner on the same +z side mirrors the previous leg: each x offset is negated and
        // both the yaw and roll signs flip, while y, z and box sizes stay the same.
        baseLegs.addOrReplaceChild("leg_bl_claw_r1",
                CubeListBuilder.create().texOffs(60, 96).addBox(-0.9f, -0.5f, -0.9f, 1.8f, 1f, 1.8f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(-7.7f, -0.5f, 6.3f, 0f, 0.7854f, 0f));
        baseLegs.addOrReplaceChild("leg_bl_foot_r1",
                CubeListBuilder.create().texOffs(16, 107).addBox(-1.5f, -0.85f, -1.5f, 3f, 1.7f, 3f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(-6.7f, -0.85f, 5.1f, 0f, 0.7854f, 0f));
        baseLegs.addOrReplaceChild("leg_bl_knee_trim_r1",
                CubeListBuilder.create().texOffs(104, 96).addBox(-0.55f, -0.4f, -0.55f, 1.1f, 0.8f, 1.1f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(-4.75f, -2.65f, 3.5f, 0f, 0.733f, -0.3142f));
        baseLegs.addOrReplaceChild("leg_bl_knee_armor_r1",
                CubeListBuilder.create().texOffs(34, 96).addBox(-1.3f, -0.55f, -0.95f, 2.6f, 1.1f, 1.9f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(-4.8f, -2.4f, 3.45f, 0f, 0.733f, -0.3142f));
        // The mirrored strut also flips its box extent to x -3.6..0.4, so it reaches outward
        // toward -x from its pivot. Changing one strut's box needs the mirrored extent on the
        // opposite x side.
        baseLegs.addOrReplaceChild("leg_bl_strut_r1",
                CubeListBuilder.create().texOffs(0, 96).addBox(-3.6f, -0.7f, -1f, 4f, 1.5f, 2f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(-3f, -2f, 3.2f, 0f, 0.733f, -0.2793f));

        // The +x corner on the -z side negates z and flips the yaw sign relative to the +x, +z
        // leg, but keeps the roll sign because roll follows the x side.
        baseLegs.addOrReplaceChild("leg_fr_claw_r1",
                CubeListBuilder.create().texOffs(60, 96).addBox(-0.9f, -0.5f, -0.9f, 1.8f, 1f, 1.8f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(7.7f, -0.5f, -6.3f, 0f, 0.7854f, 0f));
        baseLegs.addOrReplaceChild("leg_fr_foot_r1",
                CubeListBuilder.create().texOffs(16, 107).addBox(-1.5f, -0.85f, -1.5f, 3f, 1.7f, 3f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(6.7f, -0.85f, -5.1f, 0f, 0.7854f, 0f));
        baseLegs.addOrReplaceChild("leg_fr_knee_trim_r1",
                CubeListBuilder.create().texOffs(104, 96).addBox(-0.55f, -0.4f, -0.55f, 1.1f, 0.8f, 1.1f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(4.75f, -2.65f, -3.5f, 0f, 0.733f, 0.3142f));
        baseLegs.addOrReplaceChild("leg_fr_knee_armor_r1",
                CubeListBuilder.create().texOffs(34, 96).addBox(-1.3f, -0.55f, -0.95f, 2.6f, 1.1f, 1.9f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(4.8f, -2.4f, -3.45f, 0f, 0.733f, 0.3142f));
        baseLegs.addOrReplaceChild("leg_fr_strut_r1",
                CubeListBuilder.create().texOffs(0, 96).addBox(-0.4f, -0.7f, -1f, 4f, 1.5f, 2f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(3f, -2f, -3.2f, 0f, 0.733f, 0.2793f));

        // With both x and z negated, this corner's yaw matches the +x, +z leg (-45°, -42°) while
        // its roll matches the other -x leg. For example, the knee is (0, -0.733, -0.3142) here
        // against (0, -0.733, 0.3142) on the +x, +z corner.
        baseLegs.addOrReplaceChild("leg_fl_claw_r1",
                CubeListBuilder.create().texOffs(60, 96).addBox(-0.9f, -0.5f, -0.9f, 1.8f, 1f, 1.8f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(-7.7f, -0.5f, -6.3f, 0f, -0.7854f, 0f));
        baseLegs.addOrReplaceChild("leg_fl_foot_r1",
                CubeListBuilder.create().texOffs(16, 107).addBox(-1.5f, -0.85f, -1.5f, 3f, 1.7f, 3f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(-6.7f, -0.85f, -5.1f, 0f, -0.7854f, 0f));
        baseLegs.addOrReplaceChild("leg_fl_knee_trim_r1",
                CubeListBuilder.create().texOffs(104, 96).addBox(-0.55f, -0.4f, -0.55f, 1.1f, 0.8f, 1.1f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(-4.75f, -2.65f, -3.5f, 0f, -0.733f, -0.3142f));
        baseLegs.addOrReplaceChild("leg_fl_knee_armor_r1",
                CubeListBuilder.create().texOffs(34, 96).addBox(-1.3f, -0.55f, -0.95f, 2.6f, 1.1f, 1.9f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(-4.8f, -2.4f, -3.45f, 0f, -0.733f, -0.3142f));
        baseLegs.addOrReplaceChild("leg_fl_strut_r1",
                CubeListBuilder.create().texOffs(0, 96).addBox(-3.6f, -0.7f, -1f, 4f, 1.5f, 2f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(-3f, -2f, -3.2f, 0f, -0.733f, -0.2793f));


        // ----------------------------------------------------------------
        // Main Turret System  group  (offset: 0, -4.2, 0)
        // ----------------------------------------------------------------
        PartDefinition mainTurret = bone.addOrReplaceChild("turret_yaw",
                CubeListBuilder.create()
                    .texOffs(0, 96).addBox(-3.6f, -0.9f, -3.2f, 7.2f, 0.9f, 6.4f, new CubeDeformation(0f))
                    .texOffs(60, 96).addBox(-1.5f, -2.5f, -1.5f, 3f, 1.8f, 3f, new CubeDeformation(0f))
                    .texOffs(46, 107).addBox(-0.9f, -2.2f, -1.7f, 1.8f, 1.2f, 3.4f, new CubeDeformation(0f))
                    .texOffs(60, 96).addBox(-5.1f, -6.2f, -1.5f, 1.4f, 3.5f, 3f, new CubeDeformation(0f))
                    .texOffs(60, 96).addBox(3.7f, -6.2f, -1.5f, 1.4f, 3.5f, 3f, new CubeDeformation(0f))
                    .texOffs(80, 96).addBox(-5.5f, -6.8f, -1.4f, 1.8f, 2.8f, 2.8f, new CubeDeformation(0f))
                    .texOffs(46, 107).addBox(-6.4f, -6f, -0.6f, 0.6f, 1.2f, 1.2f, new CubeDeformation(0f))
                    .texOffs(80, 96).addBox(3.7f, -6.8f, -1.4f, 1.8f, 2.8f, 2.8f, new CubeDeformation(0f))
                    .texOffs(46, 107).addBox(5.8f, -6f, -0.6f, 0.6f, 1.2f, 1.2f, new CubeDeformation(0f)),
                PartPose.offset(0f, -4.2f, 0f));

        // ---- Ammo Deck & Trunnions ----
        mainTurret.addOrReplaceChild("trunnion_R_cap_armor_r1",
                CubeListBuilder.create()
                    .texOffs(34, 96).addBox(-0.35f, -1f, -1f, 0.7f, 2f, 2f, new CubeDeformation(0f))
                    .texOffs(0, 96).addBox(-1.85f, -1.3f, -1.3f, 1.6f, 2.6f, 2.6f, new CubeDeformation(-0.03f))
                    .texOffs(34, 96).addBox(-11.65f, -1f, -1f, 0.7f, 2f, 2f, new CubeDeformation(0f))
                    .texOffs(0, 96).addBox(-11.05f, -1.3f, -1.3f, 1.6f, 2.6f, 2.6f, new CubeDeformation(-0.03f)),
                PartPose.offsetAndRotation(5.65f, -5.4f, 0f, -0.7854f, 0f, 0f));

        // Hydraulic pairs sit at the four corners of the yaw stage, each a thin rod above a
        // thicker cylinder (rod pivot y -3.9, cylinder y -1.7). Pitch is ±22° (0.384 rad)
        // following the sign of z, and roll follows the sign of x: 8° (0.1396 rad) for rods and
        // 12° (0.2094 rad) for cylinders.
        mainTurret.addOrReplaceChild("hydro_BR_rod_r1",
                CubeListBuilder.create().texOffs(118, 96).addBox(-0.3f, -1.3f, -0.4f, 0.6f, 2.6f, 0.8f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(4f, -3.9f, 1.9f, 0.384f, 0f, 0.1396f));
        mainTurret.addOrReplaceChild("hydro_BR_cyl_r1",
                CubeListBuilder.create().texOffs(60, 96).addBox(-0.6f, -1.3f, -0.6f, 1.2f, 2.6f, 1.2f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(3.9f, -1.7f, 2.3f, 0.384f, 0f, 0.2094f));
        mainTurret.addOrReplaceChild("hydro_FR_rod_r1",
                CubeListBuilder.create().texOffs(118, 96).addBox(-0.3f, -1.3f, -0.4f, 0.6f, 2.6f, 0.8f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(4f, -3.9f, -1.9f, -0.384f, 0f, 0.1396f));
        mainTurret.addOrReplaceChild("hydro_FR_cyl_r1",
                CubeListBuilder.create().texOffs(60, 96).addBox(-0.6f, -1.3f, -0.6f, 1.2f, 2.6f, 1.2f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(3.9f, -1.7f, -2.3f, -0.384f, 0f, 0.2094f));
        // The yoke side plates lean 10° (0.1745 rad); the outer armor box spans y -1.9..1.9 around
        // its pivot at -3.1, covering turret_yaw y -5.0..-1.2. That range holds the head pivot at
        // y -5.4 within the built uprights' y range of -6.2..-2.7.
        mainTurret.addOrReplaceChild("yoke_R_crimson_plate_r1",
                CubeListBuilder.create().texOffs(104, 96).addBox(-0.45f, -1f, -1.1f, 0.9f, 2f, 2.2f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(5.55f, -3f, 0f, 0f, 0f, 0.1745f));
        mainTurret.addOrReplaceChild("yoke_R_outer_armor_r1",
                CubeListBuilder.create().texOffs(34, 96).addBox(-0.55f, -1.9f, -1.8f, 1.1f, 3.8f, 3.6f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(5.25f, -3.1f, 0f, 0f, 0f, 0.1745f));
        // The lower truss leans further, 18° (0.3142 rad), and sits closer in at x 3.6, bridging
        // from the deck toward the outer armor.
        mainTurret.addOrReplaceChild("yoke_R_lower_truss_r1",
                CubeListBuilder.create().texOffs(0, 96).addBox(-0.9f, -1.6f, -1.7f, 1.8f, 3.1f, 3.4f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(3.6f, -1.8f, 0f, 0f, 0f, 0.3142f));
        // The -x hydraulics and yoke repeat the +x set with x and roll negated; pitch keeps the
        // same z-based sign as on the +x side.
        mainTurret.addOrReplaceChild("hydro_BL_rod_r1",
                CubeListBuilder.create().texOffs(118, 96).addBox(-0.3f, -1.3f, -0.4f, 0.6f, 2.6f, 0.8f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(-4f, -3.9f, 1.9f, 0.384f, 0f, -0.1396f));
        mainTurret.addOrReplaceChild("hydro_BL_cyl_r1",
                CubeListBuilder.create().texOffs(60, 96).addBox(-0.6f, -1.3f, -0.6f, 1.2f, 2.6f, 1.2f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(-3.9f, -1.7f, 2.3f, 0.384f, 0f, -0.2094f));
        mainTurret.addOrReplaceChild("hydro_FL_rod_r1",
                CubeListBuilder.create().texOffs(118, 96).addBox(-0.3f, -1.3f, -0.4f, 0.6f, 2.6f, 0.8f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(-4f, -3.9f, -1.9f, -0.384f, 0f, -0.1396f));
        mainTurret.addOrReplaceChild("hydro_FL_cyl_r1",
                CubeListBuilder.create().texOffs(60, 96).addBox(-0.6f, -1.3f, -0.6f, 1.2f, 2.6f, 1.2f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(-3.9f, -1.7f, -2.3f, -0.384f, 0f, -0.2094f));
        mainTurret.addOrReplaceChild("yoke_L_crimson_plate_r1",
                CubeListBuilder.create().texOffs(104, 96).addBox(-0.45f, -1f, -1.1f, 0.9f, 2f, 2.2f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(-5.55f, -3f, 0f, 0f, 0f, -0.1745f));
        mainTurret.addOrReplaceChild("yoke_L_outer_armor_r1",
                CubeListBuilder.create().texOffs(34, 96).addBox(-0.55f, -1.9f, -1.8f, 1.1f, 3.8f, 3.6f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(-5.25f, -3.1f, 0f, 0f, 0f, -0.1745f));
        mainTurret.addOrReplaceChild("yoke_L_lower_truss_r1",
                CubeListBuilder.create().texOffs(0, 96).addBox(-0.9f, -1.6f, -1.7f, 1.8f, 3.1f, 3.4f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(-3.6f, -1.8f, 0f, 0f, 0f, -0.3142f));
        // The two conduits meet over the middle at x ±2.5, each rolled 18° with opposite signs so
        // their outer ends rise together.
        mainTurret.addOrReplaceChild("center_conduit_R_r1",
                CubeListBuilder.create().texOffs(118, 96).addBox(-1.3f, -0.5f, -0.5f, 2.6f, 1f, 1f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(2.5f, -1.3f, 0f, 0f, 0f, -0.3142f));
        mainTurret.addOrReplaceChild("center_conduit_L_r1",
                CubeListBuilder.create().texOffs(118, 96).addBox(-1.3f, -0.5f, -0.5f, 2.6f, 1f, 1f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(-2.5f, -1.3f, 0f, 0f, 0f, 0.3142f));
        // The sloped plates sit at z ±3.4 on the edges of the 6.4-deep deck box (z -3.2..3.2) and
        // tilt ±22° so each leans toward the deck centre; the sign of the pitch follows the sign
        // of z.
        mainTurret.addOrReplaceChild("slew_glacis_B_r1",
                CubeListBuilder.create().texOffs(34, 96).addBox(-2.6f, -0.65f, -0.7f, 5.2f, 1.3f, 1.4f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(0f, -0.15f, 3.4f, -0.384f, 0f, 0f));
        mainTurret.addOrReplaceChild("slew_glacis_F_r1",
                CubeListBuilder.create().texOffs(34, 96).addBox(-2.6f, -0.65f, -0.7f, 5.2f, 1.3f, 1.4f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(0f, -0.15f, -3.4f, 0.384f, 0f, 0f));

        // ----------------------------------------------------------------
        // Turret Head / Gimbal  (offset: 0, -5.4, 0)
        // ----------------------------------------------------------------
        PartDefinition head = mainTurret.addOrReplaceChild("turret_head",
                CubeListBuilder.create(), PartPose.offset(0f, -5.4f, 0f));

        // ---- Yoke Saddle ----
        PartDefinition saddle = head.addOrReplaceChild("gimbal_saddle",
                CubeListBuilder.create()
                    .texOffs(80, 96).addBox(-3.5f, -1.1f, -1.1f, 1f, 2.2f, 2.2f, new CubeDeformation(0f))
                    .texOffs(80, 96).addBox(2.5f, -1.1f, -1.1f, 1f, 2.2f, 2.2f, new CubeDeformation(0f))
                    .texOffs(0, 96).addBox(-2.6f, -1.5f, -2.2f, 5.2f, 1.9f, 4.4f, new CubeDeformation(0f))
                    .texOffs(46, 107).addBox(-1.2f, 0.3f, -0.9f, 2.4f, 0.9f, 1.8f, new CubeDeformation(0f)),
                PartPose.offset(0f, 0f, 0f));

        // The saddle is placed at the head's own pivot, turret_yaw (0, -5.4, 0), which is the same
        // height as the trunnion caps' pivot, so pitching "turret_head" turns the saddle about the
        // trunnion line. The clamps roll ±14° (0.2443 rad) toward the centre.
        saddle.addOrReplaceChild("saddle_clamp_R_r1",
                CubeListBuilder.create().texOffs(104, 96).addBox(-0.5f, -0.65f, -1.7f, 1f, 1.3f, 3.4f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(2.7f, -1.05f, 0f, 0f, 0f, 0.2443f));
        saddle.addOrReplaceChild("saddle_clamp_L_r1",
                CubeListBuilder.create().texOffs(104, 96).addBox(-0.5f, -0.65f, -1.7f, 1f, 1.3f, 3.4f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(-2.7f, -1.05f, 0f, 0f, 0f, -0.2443f));
        // Tail and chin armor are one box used twice, placed at z ±2.4 and pitched ±26° (0.4538
        // rad) with the sign opposite to z, so both slope down away from the centre.
        saddle.addOrReplaceChild("saddle_tail_armor_r1",
                CubeListBuilder.create().texOffs(34, 96).addBox(-2.2f, -0.8f, -0.7f, 4.4f, 1.6f, 1.4f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(0f, -0.4f, 2.4f, -0.4538f, 0f, 0f));
        saddle.addOrReplaceChild("saddle_chin_armor_r1",
                CubeListBuilder.create().texOffs(34, 96).addBox(-2.2f, -0.8f, -0.7f, 4.4f, 1.6f, 1.4f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(0f, -0.4f, -2.4f, 0.4538f, 0f, 0f));
        // An 8-unit box spanning x -4..4 through the head origin and rotated 45° about X; the
        // inward faces of the saddle's side blocks (x ±2.5) sit within that span.
        saddle.addOrReplaceChild("saddle_pitch_axle_r1",
                CubeListBuilder.create().texOffs(118, 96).addBox(-4f, -0.75f, -0.75f, 8f, 1.5f, 1.5f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(0f, 0f, 0f, -0.7854f, 0f, 0f));

        // ---- Engine Core ----
        PartDefinition core = head.addOrReplaceChild("core",
                CubeListBuilder.create()
                    .texOffs(24, 12).addBox(-3f, -2f, -3f, 6f, 4f, 6f, new CubeDeformation(-0.05f))
                    .texOffs(0, 24).addBox(-5f, 2f, -4f, 10f, 1f, 8f, new CubeDeformation(0f))
                    .texOffs(52, 50).addBox(-4f, -3f, -3f, 8f, 1f, 6f, new CubeDeformation(0f))
                    .texOffs(28, 50).addBox(-6f, -2f, -2f, 2f, 4f, 4f, new CubeDeformation(0f))
                    .texOffs(40, 50).addBox(4f, -2f, -2f, 2f, 4f, 4f, new CubeDeformation(0f))
                    .texOffs(50, 65).addBox(-3f, -2f, -5f, 6f, 4f, 1f, new CubeDeformation(0f))
                    .texOffs(72, 58).addBox(-2f, -2f, 4f, 4f, 4f, 2f, new CubeDeformation(0f)),
                PartPose.offset(0f, -4f, 0f));

        // The core group sits 4 units above the head pivot; its central 6×4×6 block spans core y
        // -2..2, so the claws pivoting at y -2 start on its top face. Each claw tilts 22° away
        // from the centre about the axis that matches its side.
        core.addOrReplaceChild("core_claw_r_r1",
                CubeListBuilder.create().texOffs(24, 71).addBox(-1f, -2f, -1f, 2f, 2f, 2f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(3f, -2f, 0f, 0f, 0f, 0.384f));
        core.addOrReplaceChild("core_claw_l_r1",
                CubeListBuilder.create().texOffs(16, 71).addBox(-1f, -2f, -1f, 2f, 2f, 2f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(-3f, -2f, 0f, 0f, 0f, -0.384f));
        core.addOrReplaceChild("core_claw_b_r1",
                CubeListBuilder.create().texOffs(8, 71).addBox(-1f, -2f, -1f, 2f, 2f, 2f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(0f, -2f, 3f, -0.384f, 0f, 0f));
        core.addOrReplaceChild("core_claw_f_r1",
                CubeListBuilder.create().texOffs(0, 71).addBox(-1f, -2f, -1f, 2f, 2f, 2f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(0f, -2f, -3f, 0.384f, 0f, 0f));
        // The top crystal pivots at core y -3, the top of the 8×1×6 cap plate, and its 1-unit box
        // rises from there; the 45° yaw turns the square into a diamond over the cap.
        core.addOrReplaceChild("core_crystal_top_r1",
                CubeListBuilder.create().texOffs(56, 58).addBox(-2f, -1f, -2f, 4f, 1f, 4f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(0f, -3f, 0f, 0f, -0.7854f, 0f));
        // The tail fins carry a compound rotation: pitch 28° (0.4887 rad) is the same on both,
        // while the 10° yaw and 16° roll change sign with the side, and the box extent flips (x
        // 0..1 on +x, -1..0 on -x) so each fin grows outward.
        core.addOrReplaceChild("core_tail_fin_R_r1",
                CubeListBuilder.create().texOffs(116, 58).addBox(0f, -3f, -1f, 1f, 3f, 3f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(2f, -2f, 4f, 0.4887f, -0.1745f, 0.2793f));
        core.addOrReplaceChild("core_tail_fin_L_r1",
                CubeListBuilder.create().texOffs(108, 58).addBox(-1f, -3f, -1f, 1f, 3f, 3f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(-2f, -2f, 4f, 0.4887f, 0.1745f, -0.2793f));
        // A deformation of -0.04 pulls each face inward, so this 2×3×2 box renders at
        // 1.92×2.92×1.92 while its texture mapping still uses the full 2×3×2 layout.
        core.addOrReplaceChild("core_crimson_R_r1",
                CubeListBuilder.create().texOffs(72, 65).addBox(-1f, -2f, 0f, 2f, 3f, 2f, new CubeDeformation(-0.04f)),
                PartPose.offsetAndRotation(3f, 0f, 4f, 0f, -0.3142f, 0f));
        core.addOrReplaceChild("core_crimson_L_r1",
                CubeListBuilder.create().texOffs(64, 65).addBox(-1f, -2f, 0f, 2f, 3f, 2f, new CubeDeformation(-0.04f)),
                PartPose.offsetAndRotation(-3f, 0f, 4f, 0f, 0.3142f, 0f));
        core.addOrReplaceChild("core_rear_hood_r1",
                CubeListBuilder.create().texOffs(16, 65).addBox(-3f, -1f, 0f, 6f, 2f, 3f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(0f, -2f, 3f, 0.3491f, 0f, 0f));
        // The diagonal corner blocks use +0.04, rendering at 2.08×4.08×3.08. The front pair spans
        // z -2..1 and the back pair z -1..2, and the yaw is ±45° by corner, the same mirroring
        // scheme the legs use.
        core.addOrReplaceChild("core_diag_br_r1",
                CubeListBuilder.create().texOffs(30, 58).addBox(-1f, -2f, -1f, 2f, 4f, 3f, new CubeDeformation(0.04f)),
                PartPose.offsetAndRotation(4f, 0f, 3f, 0f, -0.7854f, 0f));
        core.addOrReplaceChild("core_diag_bl_r1",
                CubeListBuilder.create().texOffs(20, 58).addBox(-1f, -2f, -1f, 2f, 4f, 3f, new CubeDeformation(0.04f)),
                PartPose.offsetAndRotation(-4f, 0f, 3f, 0f, 0.7854f, 0f));
        core.addOrReplaceChild("core_diag_fr_r1",
                CubeListBuilder.create().texOffs(10, 58).addBox(-1f, -2f, -2f, 2f, 4f, 3f, new CubeDeformation(0.04f)),
                PartPose.offsetAndRotation(4f, 0f, -3f, 0f, 0.7854f, 0f));
        core.addOrReplaceChild("core_diag_fl_r1",
                CubeListBuilder.create().texOffs(0, 58).addBox(-1f, -2f, -2f, 2f, 4f, 3f, new CubeDeformation(0.04f)),
                PartPose.offsetAndRotation(-4f, 0f, -3f, 0f, -0.7854f, 0f));

        // ---- Reactor Spine ----
        PartDefinition spine = head.addOrReplaceChild("spine",
                CubeListBuilder.create()
                    .texOffs(100, 33).addBox(1f, -2f, -2f, 1f, 1f, 5f, new CubeDeformation(0f))
                    .texOffs(100, 33).addBox(1f, 1f, -2f, 1f, 1f, 5f, new CubeDeformation(0f))
                    .texOffs(0, 76).addBox(-1f, -1f, -2f, 2f, 2f, 5f, new CubeDeformation(0f))
                    .texOffs(14, 75).addBox(-2f, -2f, -2f, 1f, 1f, 5f, new CubeDeformation(0f))
                    .texOffs(14, 75).addBox(-2f, 1f, -2f, 1f, 1f, 5f, new CubeDeformation(0f))
                    .texOffs(1, 34).addBox(-1f, 1f, -4f, 2f, 1f, 7f, new CubeDeformation(0f)),
                PartPose.offset(0f, -3f, -8f));
        // The spine group sits at head z -8; its lowest box reaches spine z -4..3, and the
        // spearhead pivot at spine z -6 places that cube at head z -15..-13, level with the barrel
        // pivots at head z -14.
        spine.addOrReplaceChild("spine_spearhead_r1",
                CubeListBuilder.create().texOffs(80, 65).addBox(-1f, -1f, -1f, 2f, 2f, 2f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(0f, -0.5f, -6f, 0f, -0.7854f, 0f));

        // ---- Support Cradles ----
        PartDefinition cradleL = head.addOrReplaceChild("cradle_left",
                CubeListBuilder.create(), PartPose.offset(-6f, -3f, -2f));
        // The cradle group carries no boxes of its own, only a pivot at head (-6, -3, -2); its
        // three children hold the geometry, so posing "cradle_left" moves all three together.
        cradleL.addOrReplaceChild("cradle_outer_arc_L_r1",
                CubeListBuilder.create().texOffs(96, 50).addBox(-1f, -1f, -2f, 1f, 2f, 5f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(-3f, -1f, 1f, 0f, 0.1745f, -0.3142f));
        cradleL.addOrReplaceChild("cradle_wing_b_L_r1",
                CubeListBuilder.create().texOffs(64, 42).addBox(-1f, -2f, -1f, 2f, 3f, 5f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(-2f, 0f, 1f, 0f, 0.2094f, -0.2443f));
        cradleL.addOrReplaceChild("cradle_wing_f_L_r1",
                CubeListBuilder.create().texOffs(36, 42).addBox(-2f, -2f, -1f, 2f, 3f, 5f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(1f, 0f, -3f, 0f, -0.4538f, -0.2094f));

        PartDefinition cradleR = head.addOrReplaceChild("cradle_right",
                CubeListBuilder.create(), PartPose.offset(6f, -3f, -2f));
        // The +x cradle mirrors the -x one: x offsets and the yaw and roll signs are negated, and
        // boxes that sat on one side of their pivot flip side (x 0..1 here, -1..0 on the left
        // arc).
        cradleR.addOrReplaceChild("cradle_outer_arc_R_r1",
                CubeListBuilder.create().texOffs(108, 50).addBox(0f, -1f, -2f, 1f, 2f, 5f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(3f, -1f, 1f, 0f, -0.1745f, 0.3142f));
        cradleR.addOrReplaceChild("cradle_wing_b_R_r1",
                CubeListBuilder.create().texOffs(78, 42).addBox(-1f, -2f, -1f, 2f, 3f, 5f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(2f, 0f, 1f, 0f, -0.2094f, 0.2443f));
        cradleR.addOrReplaceChild("cradle_wing_f_R_r1",
                CubeListBuilder.create().texOffs(50, 42).addBox(0f, -2f, -1f, 2f, 3f, 5f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(-1f, 0f, -3f, 0f, 0.4538f, 0.2094f));

        // ---- Main Cannon ----
        PartDefinition barrelL = head.addOrReplaceChild("barrel_left",
                CubeListBuilder.create()
                    .texOffs(84, 12).addBox(1f, -2f, 2f, 1f, 3f, 7f, new CubeDeformation(-0.04f))
                    .texOffs(48, 12).addBox(-1f, -2f, -5f, 2f, 3f, 7f, new CubeDeformation(0f))
                    .texOffs(0, 65).addBox(0f, -2f, -8f, 1f, 3f, 3f, new CubeDeformation(0f))
                    .texOffs(0, 0).addBox(1f, -2f, -9f, 2f, 1f, 11f, new CubeDeformation(0f))
                    .texOffs(52, 0).addBox(1f, 0f, -9f, 2f, 1f, 11f, new CubeDeformation(0f))
                    .texOffs(1, 83).addBox(1f, -1f, -9f, 1f, 1f, 11f, new CubeDeformation(0f))
                    .texOffs(92, 42).addBox(-2f, -3f, 5f, 3f, 4f, 4f, new CubeDeformation(0f))
                    .texOffs(84, 58).addBox(-3f, -1f, -3f, 1f, 1f, 5f, new CubeDeformation(0f))
                    .texOffs(0, 42).addBox(-1f, -4f, -3f, 2f, 1f, 7f, new CubeDeformation(0f)),
                PartPose.offset(-5f, -3f, -14f));

        // The barrel pivots at head (-5, -3, -14). Its 11-long rails span barrel z -9..2, which is
        // head z -23..-12, and the 3×4×4 breech block at z 5..9 sits at head z -9..-5. The
        // ejection port near that breech rolls -14°.
        barrelL.addOrReplaceChild("ejection_port_L_r1",
                CubeListBuilder.create().texOffs(0, 96).addBox(-0.8f, -0.8f, -1.5f, 1.6f, 1.6f, 3f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(-2f, -2.4f, 5f, 0f, 0f, -0.2443f));
        // The muzzle blades yaw -34° (0.5934 rad) so they splay outward toward -x. The lower blade
        // rolls +14° and the upper -14°, and the shrouds below repeat the same roll pattern at z
        // 0.
        barrelL.addOrReplaceChild("muzzle_blade_lower_L_r1",
                CubeListBuilder.create().texOffs(60, 33).addBox(0f, -1f, -6f, 3f, 2f, 7f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(-3f, 1f, -4f, 0f, -0.5934f, 0.2443f));
        barrelL.addOrReplaceChild("muzzle_blade_upper_L_r1",
                CubeListBuilder.create().texOffs(20, 33).addBox(0f, -1f, -6f, 3f, 2f, 7f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(-3f, -2f, -4f, 0f, -0.5934f, -0.2443f));
        barrelL.addOrReplaceChild("shroud_lower_L_r1",
                CubeListBuilder.create().texOffs(80, 24).addBox(-2f, -1f, -4f, 4f, 2f, 7f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(-2f, 1f, 0f, 0f, 0f, 0.2443f));
        barrelL.addOrReplaceChild("shroud_upper_L_r1",
                CubeListBuilder.create().texOffs(36, 24).addBox(-2f, -1f, -4f, 4f, 2f, 7f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(-2f, -2f, 0f, 0f, 0f, -0.2443f));
        // The shoulder flare is yawed +24° (0.4189 rad) and inflated by 0.04 so its faces do not
        // coincide with the breech block it overlaps.
        barrelL.addOrReplaceChild("shoulder_flare_L_r1",
                CubeListBuilder.create().texOffs(0, 50).addBox(-2f, -2f, -2f, 3f, 4f, 4f, new CubeDeformation(0.04f)),
                PartPose.offsetAndRotation(-2f, -1f, 3f, 0f, 0.4189f, 0f));

        // The right barrel mirrors the left at x +5. Box x extents are negated (for example the
        // upper rail spans -3..-1 instead of 1..3), and most boxes take their own texture offsets;
        // the centre rail at (1, 83) and the top rib with identical extents are the exceptions.
        PartDefinition barrelR = head.addOrReplaceChild("barrel_right",
                CubeListBuilder.create()
                    .texOffs(100, 12).addBox(-2f, -2f, 2f, 1f, 3f, 7f, new CubeDeformation(-0.04f))
                    .texOffs(66, 12).addBox(-1f, -2f, -5f, 2f, 3f, 7f, new CubeDeformation(0f))
                    .texOffs(8, 65).addBox(-1f, -2f, -8f, 1f, 3f, 3f, new CubeDeformation(0f))
                    .texOffs(26, 0).addBox(-3f, -2f, -9f, 2f, 1f, 11f, new CubeDeformation(0f))
                    .texOffs(78, 0).addBox(-3f, 0f, -9f, 2f, 1f, 11f, new CubeDeformation(0f))
                    .texOffs(1, 83).addBox(-2f, -1f, -9f, 1f, 1f, 11f, new CubeDeformation(0f))
                    .texOffs(106, 42).addBox(-1f, -3f, 5f, 3f, 4f, 4f, new CubeDeformation(0f))
                    .texOffs(96, 58).addBox(2f, -1f, -3f, 1f, 1f, 5f, new CubeDeformation(0f))
                    .texOffs(18, 42).addBox(-1f, -4f, -3f, 2f, 1f, 7f, new CubeDeformation(0f)),
                PartPose.offset(5f, -3f, -14f));

        // Every right-side child negates the left one's x offset together with its yaw and roll
        // signs, and uses the mirrored box extent where the left box was off-centre; muzzle
        // blades, for instance, run x -3..0 here against 0..3 on the left.
        barrelR.addOrReplaceChild("ejection_port_R_r1",
                CubeListBuilder.create().texOffs(0, 96).addBox(-0.8f, -0.8f, -1.5f, 1.6f, 1.6f, 3f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(2f, -2.4f, 5f, 0f, 0f, 0.2443f));
        barrelR.addOrReplaceChild("muzzle_blade_lower_R_r1",
                CubeListBuilder.create().texOffs(80, 33).addBox(-3f, -1f, -6f, 3f, 2f, 7f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(3f, 1f, -4f, 0f, 0.5934f, -0.2443f));
        barrelR.addOrReplaceChild("muzzle_blade_upper_R_r1",
                CubeListBuilder.create().texOffs(40, 33).addBox(-3f, -1f, -6f, 3f, 2f, 7f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(3f, -2f, -4f, 0f, 0.5934f, 0.2443f));
        barrelR.addOrReplaceChild("shroud_lower_R_r1",
                CubeListBuilder.create().texOffs(102, 24).addBox(-2f, -1f, -4f, 4f, 2f, 7f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(2f, 1f, 0f, 0f, 0f, -0.2443f));
        barrelR.addOrReplaceChild("shroud_upper_R_r1",
                CubeListBuilder.create().texOffs(58, 24).addBox(-2f, -1f, -4f, 4f, 2f, 7f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(2f, -2f, 0f, 0f, 0f, 0.2443f));
        barrelR.addOrReplaceChild("shoulder_flare_R_r1",
                CubeListBuilder.create().texOffs(14, 50).addBox(-1f, -2f, -2f, 3f, 4f, 4f, new CubeDeformation(0.04f)),
                PartPose.offsetAndRotation(2f, -1f, 3f, 0f, -0.4189f, 0f));

        // ---- Shell Ejection ----
        bone.addOrReplaceChild("shell_casing",
                CubeListBuilder.create().texOffs(32, 107).addBox(-0.6f, -0.5f, -1.3f, 1.2f, 1f, 2.6f, new CubeDeformation(0f)),
                PartPose.offset(0f, 0f, 0f));

        // "shell_casing" was added straight to "bone" at the bone pivot, so it does not follow the
        // yaw stage or head. The 128 by 128 size is what converts texOffs and box sizes into UV
        // fractions, so it has to match the real texture, or every part samples the wrong texels.
        return LayerDefinition.create(mesh, 128, 128);
    }

    /**
     * With an empty body, limb, age, yaw and pitch inputs are ignored and no part pose changes
     * between frames here.
     */
    @Override
    public void setupAnim(TurretConstructEntity entity, float limbSwing, float limbSwingAmount,
            float ageInTicks, float netHeadYaw, float headPitch) { }

    /**
     * Writes vertices into whatever consumer the caller opened; the render type is not chosen
     * here, and the color is the packed int that ModelPart.render passes through to every vertex.
     */
    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer,
            int packedLight, int packedOverlay, int color) {
        // ModelPart.render applies this part's pose, draws its boxes, then recurses into each
        // child, so one call emits the entire tree.
        bone.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
    }
}
