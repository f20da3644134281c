/*
 * Builds and draws the mesh of a turret model for TurretConstructEntity. createBodyLayer describes
 * every cube, its texture coordinates and each part's pivot and rotation; that description, once
 * baked, is the root the constructor takes, so it has to exist before the model is made. Parts
 * nest as bone over base_legs, turret_yaw and shell_casing, with turret_head under turret_yaw
 * carrying the saddle, core, spine, barrels, wings and rear pieces. A transform on a part carries
 * every part beneath it. setupAnim leaves all poses as built, and renderToBuffer draws the whole
 * tree in one call from bone.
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
 * Generic over TurretConstructEntity only to fit EntityModel's type; none of this class's methods
 * reads anything from the entity.
 */
public class TurretWarMachineEntityModel extends EntityModel<TurretConstructEntity> {
    /**
     * Key pairing the resource location valtenex:turret_war_machine with the layer name main.
     * Baked roots are looked up by this pair, so the layer registered from createBodyLayer and the
     * root handed to the constructor have to use this same key.
     */
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("valtenex", "turret_war_machine"), "main");
    /**
     * The only part kept. It is the sole child of the mesh root, so every other part is reached
     * through it as a descendant.
     */
    private final ModelPart bone;

    /**
     * Expects root to be the baked form of createBodyLayer's mesh. Only its bone child is stored;
     * the root itself carries no cubes of its own.
     */
    public TurretWarMachineEntityModel(ModelPart root) {
        // The entityCutoutNoCull factory draws each texel either opaque or discarded by alpha, and
        // it keeps back faces, so thin plates stay visible from either side.
        super(RenderType::entityCutoutNoCull);
        // ModelPart.getChild fails when no child has this name, so the string must match the one
        // passed to addOrReplaceChild in createBodyLayer.
        this.bone = root.getChild("bone");
    }

    /**
     * Exposes bone rather than the constructor's root, so callers start one level down and reach
     * turret_yaw, base_legs and shell_casing through getChild. It is the same object this model
     * renders, so changing its pose or visibility changes what renderToBuffer draws.
     */
    public ModelPart getRootPart() {
        return bone;
    }

    /**
     * Units are sixteenths of a block, y grows downward, and the barrels and wing tips point
     * toward negative z. Cubes cannot carry a rotation of their own, so every tilted or diagonal
     * piece is a separate child part whose PartPose gives the pivot offset and x, y, z rotations
     * in radians. Boxes are placed relative to their part's pivot, and each pose is relative to
     * the parent part.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.getRoot();

        // bone holds no cubes and only shifts everything 24 units along y. Because y grows
        // downward, the negative y values in its children place cubes above this origin.
        PartDefinition bone = partdefinition.addOrReplaceChild("bone", CubeListBuilder.create(), PartPose.offset(0.0F, 24.0F, 0.0F));

        // Stacked deck of the base: an 8.4-wide plate at y -2.8 to -1.1, a 7.4-wide plate above
        // it, four lugs at ±3.45 to ±4.15 on that plate's edges, and a 6.4-wide top plate. A box's
        // texture net is 2×(width+depth) wide and depth+height tall. The first box at texOffs
        // (0,216) therefore covers u 0 to 33.6 and v 216 to 226.1. The four lugs share texOffs
        // (80,216) and so show identical texels.
        PartDefinition base_legs = bone.addOrReplaceChild("base_legs", CubeListBuilder.create().texOffs(0, 216).addBox(-4.2F, -2.8F, -4.2F, 8.4F, 1.7F, 8.4F, new CubeDeformation(0.0F))
                .texOffs(60, 216).addBox(-3.7F, -3.8F, -3.7F, 7.4F, 1.2F, 7.4F, new CubeDeformation(0.0F))
                .texOffs(80, 216).addBox(-0.9F, -3.75F, -4.15F, 1.8F, 1.1F, 0.7F, new CubeDeformation(0.0F))
                .texOffs(80, 216).addBox(-0.9F, -3.75F, 3.45F, 1.8F, 1.1F, 0.7F, new CubeDeformation(0.0F))
                .texOffs(80, 216).addBox(-4.15F, -3.75F, -0.9F, 0.7F, 1.1F, 1.8F, new CubeDeformation(0.0F))
                .texOffs(80, 216).addBox(3.45F, -3.75F, -0.9F, 0.7F, 1.1F, 1.8F, new CubeDeformation(0.0F))
                .texOffs(46, 227).addBox(-3.2F, -4.35F, -3.2F, 6.4F, 0.6F, 6.4F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 0.0F, 0.0F));
        // Carries four stepped rings at y -4.05 with a 45° yaw (0.7854 rad). Turning a square by
        // 45° puts its corners on the axes, so the 7.8-wide ring reaches 3.9×√2 ≈ 5.5 along x and
        // z, past the base plate's 4.2 half-width. Its -0.04 deformation pulls each face 0.04
        // inward, drawing it at 7.72 by 1.22.
        base_legs.addOrReplaceChild("slew_energy_ring_diag_r1", CubeListBuilder.create().texOffs(46, 227).addBox(-3.02F, -0.23F, -3.02F, 6.04F, 0.46F, 6.04F, new CubeDeformation(0.0F))
                .texOffs(0, 216).addBox(-3.45F, 0.37F, -3.45F, 6.9F, 0.96F, 6.9F, new CubeDeformation(0.0F))
                .texOffs(60, 216).addBox(-3.9F, 1.45F, -3.9F, 7.8F, 1.3F, 7.8F, new CubeDeformation(-0.04F))
                .texOffs(46, 227).addBox(-2.2F, 2.55F, -2.2F, 4.4F, 1.2F, 4.4F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -4.05F, 0.0F, 0.0F, -0.7854F, 0.0F));
        // Each of the four legs is five rotated parts (claw, foot, knee trim, knee armor and
        // strut) at mirrored x and z. Claw and foot pivots sit half their box height above y 0:
        // -0.5 for a 1.0-tall box and -0.85 for a 1.7-tall one. Both bottoms therefore end at y 0
        // of base_legs, which with its zero offset is the bone origin.
        base_legs.addOrReplaceChild("leg_br_claw_r1", CubeListBuilder.create().texOffs(60, 216).addBox(-0.9F, -0.5F, -0.9F, 1.8F, 1.0F, 1.8F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(7.7F, -0.5F, 6.3F, 0.0F, -0.7854F, 0.0F));
        base_legs.addOrReplaceChild("leg_br_foot_r1", CubeListBuilder.create().texOffs(16, 227).addBox(-1.5F, -0.85F, -1.5F, 3.0F, 1.7F, 3.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(6.7F, -0.85F, 5.1F, 0.0F, -0.7854F, 0.0F));
        // Knee pieces follow the leg's yaw sign but use 0.733 rad (about 42°). They add a roll of
        // 0.3142 rad (18°) whose sign follows x: positive for the right legs at x +4.75 and
        // negative for the left.
        base_legs.addOrReplaceChild("leg_br_knee_trim_r1", CubeListBuilder.create().texOffs(104, 216).addBox(-0.55F, -0.4F, -0.55F, 1.1F, 0.8F, 1.1F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(4.75F, -2.65F, 3.5F, 0.0F, -0.733F, 0.3142F));
        base_legs.addOrReplaceChild("leg_br_knee_armor_r1", CubeListBuilder.create().texOffs(34, 216).addBox(-1.3F, -0.55F, -0.95F, 2.6F, 1.1F, 1.9F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(4.8F, -2.4F, 3.45F, 0.0F, -0.733F, 0.3142F));
        // The strut box spans x -0.4 to 3.6 from a pivot at x 3.0, so it reaches outward toward
        // the foot before its 0.2793 rad (16°) roll. The left legs use -3.6 to 0.4 from x -3.0 to
        // reach the other way.
        base_legs.addOrReplaceChild("leg_br_strut_r1", CubeListBuilder.create().texOffs(0, 216).addBox(-0.4F, -0.7F, -1.0F, 4.0F, 1.5F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(3.0F, -2.0F, 3.2F, 0.0F, -0.733F, 0.2793F));
        // Back-left leg: x is negated from back-right while z stays, and every yaw and roll
        // changes sign. Across all four legs the yaw's sign is opposite to the product of the
        // signs of x and z. For example, back-right (+7.7, +6.3) gives -0.7854 and front-right
        // (+7.7, -6.3) gives +0.7854.
        base_legs.addOrReplaceChild("leg_bl_claw_r1", CubeListBuilder.create().texOffs(60, 216).addBox(-0.9F, -0.5F, -0.9F, 1.8F, 1.0F, 1.8F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-7.7F, -0.5F, 6.3F, 0.0F, 0.7854F, 0.0F));
        base_legs.addOrReplaceChild("leg_bl_foot_r1", CubeListBuilder.create().texOffs(16, 227).addBox(-1.5F, -0.85F, -1.5F, 3.0F, 1.7F, 3.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-6.7F, -0.85F, 5.1F, 0.0F, 0.7854F, 0.0F));
        base_legs.addOrReplaceChild("leg_bl_knee_trim_r1", CubeListBuilder.create().texOffs(104, 216).addBox(-0.55F, -0.4F, -0.55F, 1.1F, 0.8F, 1.1F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-4.75F, -2.65F, 3.5F, 0.0F, 0.733F, -0.3142F));
        base_legs.addOrReplaceChild("leg_bl_knee_armor_r1", CubeListBuilder.create().texOffs(34, 216).addBox(-1.3F, -0.55F, -0.95F, 2.6F, 1.1F, 1.9F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-4.8F, -2.4F, 3.45F, 0.0F, 0.733F, -0.3142F));
        base_legs.addOrReplaceChild("leg_bl_strut_r1", CubeListBuilder.create().texOffs(0, 216).addBox(-3.6F, -0.7F, -1.0F, 4.0F, 1.5F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-3.0F, -2.0F, 3.2F, 0.0F, 0.733F, -0.2793F));
        // Front-right leg: same x as back-right with z negated, so its yaw turns positive while
        // its roll keeps the positive sign of x.
        base_legs.addOrReplaceChild("leg_fr_claw_r1", CubeListBuilder.create().texOffs(60, 216).addBox(-0.9F, -0.5F, -0.9F, 1.8F, 1.0F, 1.8F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(7.7F, -0.5F, -6.3F, 0.0F, 0.7854F, 0.0F));
        base_legs.addOrReplaceChild("leg_fr_foot_r1", CubeListBuilder.create().texOffs(16, 227).addBox(-1.5F, -0.85F, -1.5F, 3.0F, 1.7F, 3.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(6.7F, -0.85F, -5.1F, 0.0F, 0.7854F, 0.0F));
        base_legs.addOrReplaceChild("leg_fr_knee_trim_r1", CubeListBuilder.create().texOffs(104, 216).addBox(-0.55F, -0.4F, -0.55F, 1.1F, 0.8F, 1.1F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(4.75F, -2.65F, -3.5F, 0.0F, 0.733F, 0.3142F));
        base_legs.addOrReplaceChild("leg_fr_knee_armor_r1", CubeListBuilder.create().texOffs(34, 216).addBox(-1.3F, -0.55F, -0.95F, 2.6F, 1.1F, 1.9F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(4.8F, -2.4F, -3.45F, 0.0F, 0.733F, 0.3142F));
        base_legs.addOrReplaceChild("leg_fr_strut_r1", CubeListBuilder.create().texOffs(0, 216).addBox(-0.4F, -0.7F, -1.0F, 4.0F, 1.5F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(3.0F, -2.0F, -3.2F, 0.0F, 0.733F, 0.2793F));
        // Front-left leg: both x and z are negated from back-right, so the yaws keep back-right's
        // signs (-0.7854, -0.733) while the rolls follow the negative x.
        base_legs.addOrReplaceChild("leg_fl_claw_r1", CubeListBuilder.create().texOffs(60, 216).addBox(-0.9F, -0.5F, -0.9F, 1.8F, 1.0F, 1.8F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-7.7F, -0.5F, -6.3F, 0.0F, -0.7854F, 0.0F));
        base_legs.addOrReplaceChild("leg_fl_foot_r1", CubeListBuilder.create().texOffs(16, 227).addBox(-1.5F, -0.85F, -1.5F, 3.0F, 1.7F, 3.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-6.7F, -0.85F, -5.1F, 0.0F, -0.7854F, 0.0F));
        base_legs.addOrReplaceChild("leg_fl_knee_trim_r1", CubeListBuilder.create().texOffs(104, 216).addBox(-0.55F, -0.4F, -0.55F, 1.1F, 0.8F, 1.1F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-4.75F, -2.65F, -3.5F, 0.0F, -0.733F, -0.3142F));
        base_legs.addOrReplaceChild("leg_fl_knee_armor_r1", CubeListBuilder.create().texOffs(34, 216).addBox(-1.3F, -0.55F, -0.95F, 2.6F, 1.1F, 1.9F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-4.8F, -2.4F, -3.45F, 0.0F, -0.733F, -0.3142F));
        base_legs.addOrReplaceChild("leg_fl_strut_r1", CubeListBuilder.create().texOffs(0, 216).addBox(-3.6F, -0.7F, -1.0F, 4.0F, 1.5F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-3.0F, -2.0F, -3.2F, 0.0F, -0.733F, -0.2793F));

        // Yoke structure, pivoting 4.2 units above the bone origin. It is parent of turret_head
        // but not of base_legs, so a y rotation here turns the yoke and the whole head while the
        // legs stay put. The bearing housings (1.8×2.8×2.8 at y -6.8 to -4.0) are centred at y
        // -5.4, turret_head's pivot height, and the end caps at x ±5.8 to ±6.4 share that centre.
        PartDefinition turret_yaw = bone.addOrReplaceChild("turret_yaw", CubeListBuilder.create().texOffs(0, 216).addBox(-3.6F, -0.9F, -3.2F, 7.2F, 0.9F, 6.4F, new CubeDeformation(0.0F))
                .texOffs(60, 216).addBox(-1.5F, -2.5F, -1.5F, 3.0F, 1.8F, 3.0F, new CubeDeformation(0.0F))
                .texOffs(46, 227).addBox(-0.9F, -2.2F, -1.7F, 1.8F, 1.2F, 3.4F, new CubeDeformation(0.0F))
                .texOffs(60, 216).addBox(-5.1F, -6.2F, -1.5F, 1.4F, 3.5F, 3.0F, new CubeDeformation(0.0F))
                .texOffs(60, 216).addBox(3.7F, -6.2F, -1.5F, 1.4F, 3.5F, 3.0F, new CubeDeformation(0.0F))
                .texOffs(80, 216).addBox(-5.5F, -6.8F, -1.4F, 1.8F, 2.8F, 2.8F, new CubeDeformation(0.0F))
                .texOffs(46, 227).addBox(-6.4F, -6.0F, -0.6F, 0.6F, 1.2F, 1.2F, new CubeDeformation(0.0F))
                .texOffs(80, 216).addBox(3.7F, -6.8F, -1.4F, 1.8F, 2.8F, 2.8F, new CubeDeformation(0.0F))
                .texOffs(46, 227).addBox(5.8F, -6.0F, -0.6F, 0.6F, 1.2F, 1.2F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -4.2F, 0.0F));
        // One part holds both trunnion ends. With the pivot at x 5.65, boxes at -0.35 and -11.65
        // give caps at x 5.3 to 6.0 and -6.0 to -5.3. Sleeves at -1.85 and -11.05 give 3.8 to 5.4
        // and -5.4 to -3.8, a pair mirrored about x 0. Every box is centred on the pivot in y and
        // z, so the 45° x rotation turns the square sections into diamonds still centred on the
        // head's axis line at y -5.4.
        turret_yaw.addOrReplaceChild("trunnion_R_cap_armor_r1", CubeListBuilder.create().texOffs(34, 216).addBox(-0.35F, -1.0F, -1.0F, 0.7F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(0, 216).addBox(-1.85F, -1.3F, -1.3F, 1.6F, 2.6F, 2.6F, new CubeDeformation(-0.03F))
                .texOffs(34, 216).addBox(-11.65F, -1.0F, -1.0F, 0.7F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(0, 216).addBox(-11.05F, -1.3F, -1.3F, 1.6F, 2.6F, 2.6F, new CubeDeformation(-0.03F)), PartPose.offsetAndRotation(5.65F, -5.4F, 0.0F, -0.7854F, 0.0F, 0.0F));
        // Four hydraulic pairs, each a thin rod above a wider cylinder. The x rotation of 0.384
        // rad (22°) takes the sign of z, positive at the back (z +1.9, +2.3), and the z rotation
        // takes the sign of x. The rod's roll of 0.1396 rad (8°) is smaller than the cylinder's
        // 0.2094 (12°).
        turret_yaw.addOrReplaceChild("hydro_BR_rod_r1", CubeListBuilder.create().texOffs(118, 216).addBox(-0.3F, -1.3F, -0.4F, 0.6F, 2.6F, 0.8F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(4.0F, -3.9F, 1.9F, 0.384F, 0.0F, 0.1396F));
        turret_yaw.addOrReplaceChild("hydro_BR_cyl_r1", CubeListBuilder.create().texOffs(60, 216).addBox(-0.6F, -1.3F, -0.6F, 1.2F, 2.6F, 1.2F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(3.9F, -1.7F, 2.3F, 0.384F, 0.0F, 0.2094F));
        turret_yaw.addOrReplaceChild("hydro_FR_rod_r1", CubeListBuilder.create().texOffs(118, 216).addBox(-0.3F, -1.3F, -0.4F, 0.6F, 2.6F, 0.8F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(4.0F, -3.9F, -1.9F, -0.384F, 0.0F, 0.1396F));
        turret_yaw.addOrReplaceChild("hydro_FR_cyl_r1", CubeListBuilder.create().texOffs(60, 216).addBox(-0.6F, -1.3F, -0.6F, 1.2F, 2.6F, 1.2F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(3.9F, -1.7F, -2.3F, -0.384F, 0.0F, 0.2094F));
        // Right yoke plates are rolled 0.1745 rad (10°) and the lower truss 0.3142 rad (18°). The
        // left side below repeats them with x and roll negated.
        turret_yaw.addOrReplaceChild("yoke_R_crimson_plate_r1", CubeListBuilder.create().texOffs(104, 216).addBox(-0.45F, -1.0F, -1.1F, 0.9F, 2.0F, 2.2F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(5.55F, -3.0F, 0.0F, 0.0F, 0.0F, 0.1745F));
        turret_yaw.addOrReplaceChild("yoke_R_outer_armor_r1", CubeListBuilder.create().texOffs(34, 216).addBox(-0.55F, -1.9F, -1.8F, 1.1F, 3.8F, 3.6F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(5.25F, -3.1F, 0.0F, 0.0F, 0.0F, 0.1745F));
        turret_yaw.addOrReplaceChild("yoke_R_lower_truss_r1", CubeListBuilder.create().texOffs(0, 216).addBox(-0.9F, -1.6F, -1.7F, 1.8F, 3.1F, 3.4F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(3.6F, -1.8F, 0.0F, 0.0F, 0.0F, 0.3142F));
        turret_yaw.addOrReplaceChild("hydro_BL_rod_r1", CubeListBuilder.create().texOffs(118, 216).addBox(-0.3F, -1.3F, -0.4F, 0.6F, 2.6F, 0.8F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-4.0F, -3.9F, 1.9F, 0.384F, 0.0F, -0.1396F));
        turret_yaw.addOrReplaceChild("hydro_BL_cyl_r1", CubeListBuilder.create().texOffs(60, 216).addBox(-0.6F, -1.3F, -0.6F, 1.2F, 2.6F, 1.2F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-3.9F, -1.7F, 2.3F, 0.384F, 0.0F, -0.2094F));
        turret_yaw.addOrReplaceChild("hydro_FL_rod_r1", CubeListBuilder.create().texOffs(118, 216).addBox(-0.3F, -1.3F, -0.4F, 0.6F, 2.6F, 0.8F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-4.0F, -3.9F, -1.9F, -0.384F, 0.0F, -0.1396F));
        turret_yaw.addOrReplaceChild("hydro_FL_cyl_r1", CubeListBuilder.create().texOffs(60, 216).addBox(-0.6F, -1.3F, -0.6F, 1.2F, 2.6F, 1.2F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-3.9F, -1.7F, -2.3F, -0.384F, 0.0F, -0.2094F));
        turret_yaw.addOrReplaceChild("yoke_L_crimson_plate_r1", CubeListBuilder.create().texOffs(104, 216).addBox(-0.45F, -1.0F, -1.1F, 0.9F, 2.0F, 2.2F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-5.55F, -3.0F, 0.0F, 0.0F, 0.0F, -0.1745F));
        turret_yaw.addOrReplaceChild("yoke_L_outer_armor_r1", CubeListBuilder.create().texOffs(34, 216).addBox(-0.55F, -1.9F, -1.8F, 1.1F, 3.8F, 3.6F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-5.25F, -3.1F, 0.0F, 0.0F, 0.0F, -0.1745F));
        turret_yaw.addOrReplaceChild("yoke_L_lower_truss_r1", CubeListBuilder.create().texOffs(0, 216).addBox(-0.9F, -1.6F, -1.7F, 1.8F, 3.1F, 3.4F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-3.6F, -1.8F, 0.0F, 0.0F, 0.0F, -0.3142F));
        // The centre conduits roll opposite to the yoke on their side: the right one at x +2.5
        // uses -0.3142 where the right truss uses +0.3142.
        turret_yaw.addOrReplaceChild("center_conduit_R_r1", CubeListBuilder.create().texOffs(118, 216).addBox(-1.3F, -0.5F, -0.5F, 2.6F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(2.5F, -1.3F, 0.0F, 0.0F, 0.0F, -0.3142F));
        turret_yaw.addOrReplaceChild("center_conduit_L_r1", CubeListBuilder.create().texOffs(118, 216).addBox(-1.3F, -0.5F, -0.5F, 2.6F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-2.5F, -1.3F, 0.0F, 0.0F, 0.0F, 0.3142F));
        // Sloped plates at the back (z +3.4) and front (z -3.4). Here the x rotation of 0.384 rad
        // takes the sign opposite to z, the reverse of the hydraulic rods.
        turret_yaw.addOrReplaceChild("slew_glacis_B_r1", CubeListBuilder.create().texOffs(34, 216).addBox(-2.6F, -0.65F, -0.7F, 5.2F, 1.3F, 1.4F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -0.15F, 3.4F, -0.384F, 0.0F, 0.0F));
        turret_yaw.addOrReplaceChild("slew_glacis_F_r1", CubeListBuilder.create().texOffs(34, 216).addBox(-2.6F, -0.65F, -0.7F, 5.2F, 1.3F, 1.4F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -0.15F, -3.4F, 0.384F, 0.0F, 0.0F));

        // Cubeless pivot 5.4 above turret_yaw, 9.6 above the bone origin, on the line through the
        // bearing centres. Every head part below is its child, so an x rotation here would tilt
        // saddle, core, spine, barrels, wings and rear pieces together about that line while the
        // yoke stays level.
        PartDefinition turret_head = turret_yaw.addOrReplaceChild("turret_head", CubeListBuilder.create(), PartPose.offset(0.0F, -5.4F, 0.0F));

        // Zero offset, so the saddle's boxes sit directly about the head pivot. The two end blocks
        // span x ±2.5 to ±3.5 and y -1.1 to 1.1, centred on the pivot line.
        PartDefinition gimbal_saddle = turret_head.addOrReplaceChild("gimbal_saddle", CubeListBuilder.create().texOffs(80, 216).addBox(-3.5F, -1.1F, -1.1F, 1.0F, 2.2F, 2.2F, new CubeDeformation(0.0F))
                .texOffs(80, 216).addBox(2.5F, -1.1F, -1.1F, 1.0F, 2.2F, 2.2F, new CubeDeformation(0.0F))
                .texOffs(0, 216).addBox(-2.6F, -1.5F, -2.2F, 5.2F, 1.9F, 4.4F, new CubeDeformation(0.0F))
                .texOffs(46, 227).addBox(-1.2F, 0.3F, -0.9F, 2.4F, 0.9F, 1.8F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 0.0F, 0.0F));
        // Clamps at x ±2.7 with roll ±0.2443 rad (14°), the sign following x.
        gimbal_saddle.addOrReplaceChild("saddle_clamp_R_r1", CubeListBuilder.create().texOffs(104, 216).addBox(-0.5F, -0.65F, -1.7F, 1.0F, 1.3F, 3.4F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(2.7F, -1.05F, 0.0F, 0.0F, 0.0F, 0.2443F));
        gimbal_saddle.addOrReplaceChild("saddle_clamp_L_r1", CubeListBuilder.create().texOffs(104, 216).addBox(-0.5F, -0.65F, -1.7F, 1.0F, 1.3F, 3.4F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-2.7F, -1.05F, 0.0F, 0.0F, 0.0F, -0.2443F));
        // Tail and chin armor at z ±2.4, tilted ∓0.4538 rad (26°) about x, the sign opposite to z.
        gimbal_saddle.addOrReplaceChild("saddle_tail_armor_r1", CubeListBuilder.create().texOffs(34, 216).addBox(-2.2F, -0.8F, -0.7F, 4.4F, 1.6F, 1.4F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -0.4F, 2.4F, -0.4538F, 0.0F, 0.0F));
        gimbal_saddle.addOrReplaceChild("saddle_chin_armor_r1", CubeListBuilder.create().texOffs(34, 216).addBox(-2.2F, -0.8F, -0.7F, 4.4F, 1.6F, 1.4F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -0.4F, -2.4F, 0.4538F, 0.0F, 0.0F));
        // The axle box runs x -4 to 4 and is centred on the pivot in y and z, so its 45° x
        // rotation keeps it on the pivot line as a diamond-section bar.
        gimbal_saddle.addOrReplaceChild("saddle_pitch_axle_r1", CubeListBuilder.create().texOffs(118, 216).addBox(-4.0F, -0.75F, -0.75F, 8.0F, 1.5F, 1.5F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, -0.7854F, 0.0F, 0.0F));

        // Core body raised 4 units above the head pivot. Its central 6×4×6 box is drawn 0.05
        // inside each face (5.9×3.9×5.9). Around it sit a 10×1×8 floor at y 2 to 3, an 8×1×6 roof
        // at y -3 to -2, side pods at x ±4 to ±6, a front plate at z -5 to -4 and a rear block at
        // z 4 to 6.
        PartDefinition core = turret_head.addOrReplaceChild("core", CubeListBuilder.create().texOffs(24, 12).addBox(-3.0F, -2.0F, -3.0F, 6.0F, 4.0F, 6.0F, new CubeDeformation(-0.05F))
                .texOffs(0, 24).addBox(-5.0F, 2.0F, -4.0F, 10.0F, 1.0F, 8.0F, new CubeDeformation(0.0F))
                .texOffs(52, 50).addBox(-4.0F, -3.0F, -3.0F, 8.0F, 1.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(28, 50).addBox(-6.0F, -2.0F, -2.0F, 2.0F, 4.0F, 4.0F, new CubeDeformation(0.0F))
                .texOffs(40, 50).addBox(4.0F, -2.0F, -2.0F, 2.0F, 4.0F, 4.0F, new CubeDeformation(0.0F))
                .texOffs(50, 65).addBox(-3.0F, -2.0F, -5.0F, 6.0F, 4.0F, 1.0F, new CubeDeformation(0.0F))
                .texOffs(72, 58).addBox(-2.0F, -2.0F, 4.0F, 4.0F, 4.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -4.0F, 0.0F));
        // Each claw's 2-unit cube lies wholly above its pivot (y -2 to 0), and the pivots sit on
        // the central box's top edges at ±3 in x or z, so the 0.384 rad (22°) tilt turns each claw
        // about its lower end. Roll is positive on the right and negative on the left; the x
        // rotation is negative at the back and positive at the front.
        core.addOrReplaceChild("core_claw_r_r1", CubeListBuilder.create().texOffs(24, 71).addBox(-1.0F, -2.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(3.0F, -2.0F, 0.0F, 0.0F, 0.0F, 0.384F));
        core.addOrReplaceChild("core_claw_l_r1", CubeListBuilder.create().texOffs(16, 71).addBox(-1.0F, -2.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-3.0F, -2.0F, 0.0F, 0.0F, 0.0F, -0.384F));
        core.addOrReplaceChild("core_claw_b_r1", CubeListBuilder.create().texOffs(8, 71).addBox(-1.0F, -2.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -2.0F, 3.0F, -0.384F, 0.0F, 0.0F));
        core.addOrReplaceChild("core_claw_f_r1", CubeListBuilder.create().texOffs(0, 71).addBox(-1.0F, -2.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -2.0F, -3.0F, 0.384F, 0.0F, 0.0F));
        // Crystal cap at the roof's top, y -3. The 45° yaw puts the 4×4 plate's corners about 2.83
        // units out along x and z.
        core.addOrReplaceChild("core_crystal_top_r1", CubeListBuilder.create().texOffs(56, 58).addBox(-2.0F, -1.0F, -2.0F, 4.0F, 1.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -3.0F, 0.0F, 0.0F, -0.7854F, 0.0F));
        // Tail fins combine three rotations: 0.4887 rad (28°) about x, ∓0.1745 (10°) about y and
        // ±0.2793 (16°) about z, with the y and z signs mirrored between right and left. The right
        // fin's box spans x 0 to 1 and the left's -1 to 0, so each grows from its pivot away from
        // the centre line.
        core.addOrReplaceChild("core_tail_fin_R_r1", CubeListBuilder.create().texOffs(116, 58).addBox(0.0F, -3.0F, -1.0F, 1.0F, 3.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(2.0F, -2.0F, 4.0F, 0.4887F, -0.1745F, 0.2793F));
        core.addOrReplaceChild("core_tail_fin_L_r1", CubeListBuilder.create().texOffs(108, 58).addBox(-1.0F, -3.0F, -1.0F, 1.0F, 3.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-2.0F, -2.0F, 4.0F, 0.4887F, 0.1745F, -0.2793F));
        // Rear side pieces are shrunk 0.04 per face and yawed ∓0.3142 rad (18°), mirrored across
        // x.
        core.addOrReplaceChild("core_crimson_R_r1", CubeListBuilder.create().texOffs(72, 65).addBox(-1.0F, -2.0F, 0.0F, 2.0F, 3.0F, 2.0F, new CubeDeformation(-0.04F)), PartPose.offsetAndRotation(3.0F, 0.0F, 4.0F, 0.0F, -0.3142F, 0.0F));
        core.addOrReplaceChild("core_crimson_L_r1", CubeListBuilder.create().texOffs(64, 65).addBox(-1.0F, -2.0F, 0.0F, 2.0F, 3.0F, 2.0F, new CubeDeformation(-0.04F)), PartPose.offsetAndRotation(-3.0F, 0.0F, 4.0F, 0.0F, 0.3142F, 0.0F));
        // Rear hood sloped 0.3491 rad (20°) about x from a pivot on the central box's top back
        // edge (y -2, z 3).
        core.addOrReplaceChild("core_rear_hood_r1", CubeListBuilder.create().texOffs(16, 65).addBox(-3.0F, -1.0F, 0.0F, 6.0F, 2.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -2.0F, 3.0F, 0.3491F, 0.0F, 0.0F));
        // Corner posts are grown 0.04 per face and yawed 45°, following the legs' sign rule
        // (negative when x and z share a sign). The front pair's boxes span z -2 to 1 and the back
        // pair's -1 to 2, so each post's extra depth points away from the core along z before
        // rotation.
        core.addOrReplaceChild("core_diag_br_r1", CubeListBuilder.create().texOffs(30, 58).addBox(-1.0F, -2.0F, -1.0F, 2.0F, 4.0F, 3.0F, new CubeDeformation(0.04F)), PartPose.offsetAndRotation(4.0F, 0.0F, 3.0F, 0.0F, -0.7854F, 0.0F));
        core.addOrReplaceChild("core_diag_bl_r1", CubeListBuilder.create().texOffs(20, 58).addBox(-1.0F, -2.0F, -1.0F, 2.0F, 4.0F, 3.0F, new CubeDeformation(0.04F)), PartPose.offsetAndRotation(-4.0F, 0.0F, 3.0F, 0.0F, 0.7854F, 0.0F));
        core.addOrReplaceChild("core_diag_fr_r1", CubeListBuilder.create().texOffs(10, 58).addBox(-1.0F, -2.0F, -2.0F, 2.0F, 4.0F, 3.0F, new CubeDeformation(0.04F)), PartPose.offsetAndRotation(4.0F, 0.0F, -3.0F, 0.0F, 0.7854F, 0.0F));
        core.addOrReplaceChild("core_diag_fl_r1", CubeListBuilder.create().texOffs(0, 58).addBox(-1.0F, -2.0F, -2.0F, 2.0F, 4.0F, 3.0F, new CubeDeformation(0.04F)), PartPose.offsetAndRotation(-4.0F, 0.0F, -3.0F, 0.0F, -0.7854F, 0.0F));

        // Spine centred on x 0 at y -3, reaching z -12 to -5 in head space. It is a 2×2×5 central
        // bar with four 1×1×5 rails at its corners and a 2×1×7 keel under it that reaches two
        // units further toward negative z.
        PartDefinition spine = turret_head.addOrReplaceChild("spine", CubeListBuilder.create().texOffs(100, 33).addBox(1.0F, -2.0F, -2.0F, 1.0F, 1.0F, 5.0F, new CubeDeformation(0.0F))
                .texOffs(100, 33).addBox(1.0F, 1.0F, -2.0F, 1.0F, 1.0F, 5.0F, new CubeDeformation(0.0F))
                .texOffs(0, 76).addBox(-1.0F, -1.0F, -2.0F, 2.0F, 2.0F, 5.0F, new CubeDeformation(0.0F))
                .texOffs(14, 75).addBox(-2.0F, -2.0F, -2.0F, 1.0F, 1.0F, 5.0F, new CubeDeformation(0.0F))
                .texOffs(14, 75).addBox(-2.0F, 1.0F, -2.0F, 1.0F, 1.0F, 5.0F, new CubeDeformation(0.0F))
                .texOffs(1, 34).addBox(-1.0F, 1.0F, -4.0F, 2.0F, 1.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -3.0F, -8.0F));
        // Spearhead cube at spine z -6 (head z -14), yawed 45°, just past the keel's end at -4.
        spine.addOrReplaceChild("spine_spearhead_r1", CubeListBuilder.create().texOffs(80, 65).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -0.5F, -6.0F, 0.0F, -0.7854F, 0.0F));

        // Left barrel group, pivoting at x -5 and z -14 from the head pivot. Its three 11-long
        // rails run z -9 to 2 (head space -23 to -12), with the 1×1 middle rail between the two
        // 2×1 ones in y. The other boxes form a body around x -1 to 1, a rear block at z 5 to 9
        // and a top strip at y -4 to -3.
        PartDefinition barrel_left = turret_head.addOrReplaceChild("barrel_left", CubeListBuilder.create().texOffs(84, 12).addBox(1.0F, -2.0F, 2.0F, 1.0F, 3.0F, 7.0F, new CubeDeformation(-0.04F))
                .texOffs(48, 12).addBox(-1.0F, -2.0F, -5.0F, 2.0F, 3.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(0, 65).addBox(0.0F, -2.0F, -8.0F, 1.0F, 3.0F, 3.0F, new CubeDeformation(0.0F))
                .texOffs(0, 0).addBox(1.0F, -2.0F, -9.0F, 2.0F, 1.0F, 11.0F, new CubeDeformation(0.0F))
                .texOffs(52, 0).addBox(1.0F, 0.0F, -9.0F, 2.0F, 1.0F, 11.0F, new CubeDeformation(0.0F))
                .texOffs(1, 83).addBox(1.0F, -1.0F, -9.0F, 1.0F, 1.0F, 11.0F, new CubeDeformation(0.0F))
                .texOffs(92, 42).addBox(-2.0F, -3.0F, 5.0F, 3.0F, 4.0F, 4.0F, new CubeDeformation(0.0F))
                .texOffs(84, 58).addBox(-3.0F, -1.0F, -3.0F, 1.0F, 1.0F, 5.0F, new CubeDeformation(0.0F))
                .texOffs(0, 42).addBox(-1.0F, -4.0F, -3.0F, 2.0F, 1.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offset(-5.0F, -3.0F, -14.0F));
        // Ejection port at z 5 over the rear block, rolled -0.2443 rad (14°). The right barrel's
        // port mirrors x and the roll sign.
        barrel_left.addOrReplaceChild("ejection_port_L_r1", CubeListBuilder.create().texOffs(0, 216).addBox(-0.8F, -0.8F, -1.5F, 1.6F, 1.6F, 3.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-2.0F, -2.4F, 5.0F, 0.0F, 0.0F, -0.2443F));
        // Two blades below (y 1) and above (y -2) the rails, both yawed -0.5934 rad (34°) and
        // rolled ±0.2443 in opposite senses. Each box spans z -6 to 1, so it extends from its
        // pivot at z -4 toward negative z.
        barrel_left.addOrReplaceChild("muzzle_blade_lower_L_r1", CubeListBuilder.create().texOffs(60, 33).addBox(0.0F, -1.0F, -6.0F, 3.0F, 2.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-3.0F, 1.0F, -4.0F, 0.0F, -0.5934F, 0.2443F));
        barrel_left.addOrReplaceChild("muzzle_blade_upper_L_r1", CubeListBuilder.create().texOffs(20, 33).addBox(0.0F, -1.0F, -6.0F, 3.0F, 2.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-3.0F, -2.0F, -4.0F, 0.0F, -0.5934F, -0.2443F));
        // Shrouds use the blades' y pivots and opposite rolls, but no yaw.
        barrel_left.addOrReplaceChild("shroud_lower_L_r1", CubeListBuilder.create().texOffs(80, 24).addBox(-2.0F, -1.0F, -4.0F, 4.0F, 2.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-2.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.2443F));
        barrel_left.addOrReplaceChild("shroud_upper_L_r1", CubeListBuilder.create().texOffs(36, 24).addBox(-2.0F, -1.0F, -4.0F, 4.0F, 2.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-2.0F, -2.0F, 0.0F, 0.0F, 0.0F, -0.2443F));
        // Shoulder flare grown 0.04 per face and yawed 0.4189 rad (24°).
        barrel_left.addOrReplaceChild("shoulder_flare_L_r1", CubeListBuilder.create().texOffs(0, 50).addBox(-2.0F, -2.0F, -2.0F, 3.0F, 4.0F, 4.0F, new CubeDeformation(0.04F)), PartPose.offsetAndRotation(-2.0F, -1.0F, 3.0F, 0.0F, 0.4189F, 0.0F));
        // A zero pose adds no transform, so these boxes sit exactly as if on barrel_left. They
        // still form their own part that getChild can reach and that can be posed or hidden
        // separately. The 1×1×1 box at z -9.8, shrunk by 0.04, has its front face at -9.76, ahead
        // of the rails' front at -9.
        barrel_left.addOrReplaceChild("wm_barrel_boost_left", CubeListBuilder.create().texOffs(51, 197).addBox(-0.6F, -5.0F, -5.0F, 1.0F, 1.0F, 7.0F, new CubeDeformation(-0.03F))
                .texOffs(73, 197).addBox(2.0F, -1.0F, -9.8F, 1.0F, 1.0F, 1.0F, new CubeDeformation(-0.04F)), PartPose.offset(0.0F, 0.0F, 0.0F));

        // Right barrel group: the left layout reflected across x. Each box's x range [min,
        // min+width] becomes [-(min+width), -min], so the left rails at x 1 to 3 become -3 to -1
        // and the -1 to 1 centre boxes stay unchanged. The pivot moves to x +5, and the children
        // flip the signs of yaw and roll.
        PartDefinition barrel_right = turret_head.addOrReplaceChild("barrel_right", CubeListBuilder.create().texOffs(100, 12).addBox(-2.0F, -2.0F, 2.0F, 1.0F, 3.0F, 7.0F, new CubeDeformation(-0.04F))
                .texOffs(66, 12).addBox(-1.0F, -2.0F, -5.0F, 2.0F, 3.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(8, 65).addBox(-1.0F, -2.0F, -8.0F, 1.0F, 3.0F, 3.0F, new CubeDeformation(0.0F))
                .texOffs(26, 0).addBox(-3.0F, -2.0F, -9.0F, 2.0F, 1.0F, 11.0F, new CubeDeformation(0.0F))
                .texOffs(78, 0).addBox(-3.0F, 0.0F, -9.0F, 2.0F, 1.0F, 11.0F, new CubeDeformation(0.0F))
                .texOffs(1, 83).addBox(-2.0F, -1.0F, -9.0F, 1.0F, 1.0F, 11.0F, new CubeDeformation(0.0F))
                .texOffs(106, 42).addBox(-1.0F, -3.0F, 5.0F, 3.0F, 4.0F, 4.0F, new CubeDeformation(0.0F))
                .texOffs(96, 58).addBox(2.0F, -1.0F, -3.0F, 1.0F, 1.0F, 5.0F, new CubeDeformation(0.0F))
                .texOffs(18, 42).addBox(-1.0F, -4.0F, -3.0F, 2.0F, 1.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offset(5.0F, -3.0F, -14.0F));
        barrel_right.addOrReplaceChild("ejection_port_R_r1", CubeListBuilder.create().texOffs(0, 216).addBox(-0.8F, -0.8F, -1.5F, 1.6F, 1.6F, 3.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(2.0F, -2.4F, 5.0F, 0.0F, 0.0F, 0.2443F));
        barrel_right.addOrReplaceChild("muzzle_blade_lower_R_r1", CubeListBuilder.create().texOffs(80, 33).addBox(-3.0F, -1.0F, -6.0F, 3.0F, 2.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(3.0F, 1.0F, -4.0F, 0.0F, 0.5934F, -0.2443F));
        barrel_right.addOrReplaceChild("muzzle_blade_upper_R_r1", CubeListBuilder.create().texOffs(40, 33).addBox(-3.0F, -1.0F, -6.0F, 3.0F, 2.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(3.0F, -2.0F, -4.0F, 0.0F, 0.5934F, 0.2443F));
        barrel_right.addOrReplaceChild("shroud_lower_R_r1", CubeListBuilder.create().texOffs(102, 24).addBox(-2.0F, -1.0F, -4.0F, 4.0F, 2.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(2.0F, 1.0F, 0.0F, 0.0F, 0.0F, -0.2443F));
        barrel_right.addOrReplaceChild("shroud_upper_R_r1", CubeListBuilder.create().texOffs(58, 24).addBox(-2.0F, -1.0F, -4.0F, 4.0F, 2.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(2.0F, -2.0F, 0.0F, 0.0F, 0.0F, 0.2443F));
        barrel_right.addOrReplaceChild("shoulder_flare_R_r1", CubeListBuilder.create().texOffs(14, 50).addBox(-1.0F, -2.0F, -2.0F, 3.0F, 4.0F, 4.0F, new CubeDeformation(0.04F)), PartPose.offsetAndRotation(2.0F, -1.0F, 3.0F, 0.0F, -0.4189F, 0.0F));
        // Same zero-pose grouping as on the left; its cube at x -3 to -2 reflects the left one at
        // 2 to 3.
        barrel_right.addOrReplaceChild("wm_barrel_boost_right", CubeListBuilder.create().texOffs(83, 197).addBox(-0.6F, -5.0F, -5.0F, 1.0F, 1.0F, 7.0F, new CubeDeformation(-0.03F))
                .texOffs(105, 197).addBox(-3.0F, -1.0F, -9.8F, 1.0F, 1.0F, 1.0F, new CubeDeformation(-0.04F)), PartPose.offset(0.0F, 0.0F, 0.0F));

        // Left wing pivoting at x -5, y -3 on the head, yawed 0.6981 rad (40°) and rolled 0.0524
        // rad (3°). Its fifteen boxes carry their own deformations, from 0.06 outward to 0.18
        // inward. For example, the 2×2×1 box at (48,155) shrinks by 0.18 per face to
        // 1.64×1.64×0.64.
        PartDefinition wm_wing_left = turret_head.addOrReplaceChild("wm_wing_left", CubeListBuilder.create().texOffs(0, 128).addBox(-3.0F, -2.0F, -3.0F, 2.0F, 3.0F, 4.0F, new CubeDeformation(0.05F))
                .texOffs(13, 128).addBox(-4.0F, -2.0F, -12.0F, 3.0F, 3.0F, 10.0F, new CubeDeformation(-0.06F))
                .texOffs(40, 128).addBox(-5.0F, -3.0F, -12.0F, 5.0F, 1.0F, 11.0F, new CubeDeformation(0.04F))
                .texOffs(73, 128).addBox(-5.0F, 1.0F, -12.0F, 5.0F, 1.0F, 11.0F, new CubeDeformation(0.04F))
                .texOffs(106, 128).addBox(-6.0F, -2.0F, -11.0F, 2.0F, 3.0F, 9.0F, new CubeDeformation(0.06F))
                .texOffs(0, 142).addBox(-1.0F, -1.0F, -12.0F, 1.0F, 1.0F, 9.0F, new CubeDeformation(0.03F))
                .texOffs(21, 142).addBox(-5.0F, -2.0F, -14.0F, 4.0F, 3.0F, 2.0F, new CubeDeformation(0.02F))
                .texOffs(34, 142).addBox(-6.0F, -1.0F, -14.0F, 1.0F, 1.0F, 8.0F, new CubeDeformation(-0.02F))
                .texOffs(53, 142).addBox(-8.0F, -1.0F, -17.0F, 2.0F, 2.0F, 10.0F, new CubeDeformation(0.0F))
                .texOffs(78, 142).addBox(-9.0F, -1.0F, -11.0F, 1.0F, 2.0F, 3.0F, new CubeDeformation(-0.08F))
                .texOffs(105, 142).addBox(-8.0F, -1.0F, -7.0F, 2.0F, 2.0F, 1.0F, new CubeDeformation(-0.16F))
                .texOffs(112, 142).addBox(-4.0F, -1.0F, -15.0F, 1.0F, 1.0F, 3.0F, new CubeDeformation(-0.03F))
                .texOffs(0, 155).addBox(-5.0F, -3.0F, -19.0F, 2.0F, 2.0F, 8.0F, new CubeDeformation(-0.06F))
                .texOffs(21, 155).addBox(-5.0F, -4.0F, -15.0F, 1.0F, 1.0F, 3.0F, new CubeDeformation(-0.05F))
                .texOffs(48, 155).addBox(-5.0F, -3.0F, -11.0F, 2.0F, 2.0F, 1.0F, new CubeDeformation(-0.18F)), PartPose.offsetAndRotation(-5.0F, -3.0F, 0.0F, 0.0F, 0.6981F, 0.0524F));
        // Tip parts turned 90° (1.5708 rad) about z. Each has a 2-unit cube shrunk 0.32 per face
        // to 1.36, and a 2-unit box shrunk 0.06 to 1.88 behind it. This tip's pivot at z -21 puts
        // that second box at z -21 to -19, against the front of the wing box ending at -19. The
        // other tip at (-7, 0, -19) meets the 2×2×10 box ending at -17 the same way.
        wm_wing_left.addOrReplaceChild("wm_m2_tip_L_r1", CubeListBuilder.create().texOffs(39, 155).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(-0.32F))
                .texOffs(30, 155).addBox(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(-0.06F)), PartPose.offsetAndRotation(-4.0F, -2.0F, -21.0F, 0.0F, 0.0F, 1.5708F));
        wm_wing_left.addOrReplaceChild("wm_m1_tip_L_r1", CubeListBuilder.create().texOffs(96, 142).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(-0.32F))
                .texOffs(87, 142).addBox(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(-0.06F)), PartPose.offsetAndRotation(-7.0F, 0.0F, -19.0F, 0.0F, 0.0F, 1.5708F));

        // Right wing: the left wing reflected by the same x rule as the barrels, pivoting at x +5
        // with yaw and roll negated.
        PartDefinition wm_wing_right = turret_head.addOrReplaceChild("wm_wing_right", CubeListBuilder.create().texOffs(55, 155).addBox(1.0F, -2.0F, -3.0F, 2.0F, 3.0F, 4.0F, new CubeDeformation(0.05F))
                .texOffs(68, 155).addBox(1.0F, -2.0F, -12.0F, 3.0F, 3.0F, 10.0F, new CubeDeformation(-0.06F))
                .texOffs(95, 155).addBox(0.0F, -3.0F, -12.0F, 5.0F, 1.0F, 11.0F, new CubeDeformation(0.04F))
                .texOffs(0, 169).addBox(0.0F, 1.0F, -12.0F, 5.0F, 1.0F, 11.0F, new CubeDeformation(0.04F))
                .texOffs(33, 169).addBox(4.0F, -2.0F, -11.0F, 2.0F, 3.0F, 9.0F, new CubeDeformation(0.06F))
                .texOffs(56, 169).addBox(0.0F, -1.0F, -12.0F, 1.0F, 1.0F, 9.0F, new CubeDeformation(0.03F))
                .texOffs(77, 169).addBox(1.0F, -2.0F, -14.0F, 4.0F, 3.0F, 2.0F, new CubeDeformation(0.02F))
                .texOffs(90, 169).addBox(5.0F, -1.0F, -14.0F, 1.0F, 1.0F, 8.0F, new CubeDeformation(-0.02F))
                .texOffs(0, 182).addBox(6.0F, -1.0F, -17.0F, 2.0F, 2.0F, 10.0F, new CubeDeformation(0.0F))
                .texOffs(25, 182).addBox(8.0F, -1.0F, -11.0F, 1.0F, 2.0F, 3.0F, new CubeDeformation(-0.08F))
                .texOffs(52, 182).addBox(6.0F, -1.0F, -7.0F, 2.0F, 2.0F, 1.0F, new CubeDeformation(-0.16F))
                .texOffs(59, 182).addBox(3.0F, -1.0F, -15.0F, 1.0F, 1.0F, 3.0F, new CubeDeformation(-0.03F))
                .texOffs(68, 182).addBox(3.0F, -3.0F, -19.0F, 2.0F, 2.0F, 8.0F, new CubeDeformation(-0.06F))
                .texOffs(89, 182).addBox(4.0F, -4.0F, -15.0F, 1.0F, 1.0F, 3.0F, new CubeDeformation(-0.05F))
                .texOffs(116, 182).addBox(3.0F, -3.0F, -11.0F, 2.0F, 2.0F, 1.0F, new CubeDeformation(-0.18F)), PartPose.offsetAndRotation(5.0F, -3.0F, 0.0F, 0.0F, -0.6981F, -0.0524F));
        // Right tips mirror the left ones at x +4 and +7, with a -90° roll.
        wm_wing_right.addOrReplaceChild("wm_m2_tip_R_r1", CubeListBuilder.create().texOffs(107, 182).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(-0.32F))
                .texOffs(98, 182).addBox(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(-0.06F)), PartPose.offsetAndRotation(4.0F, -2.0F, -21.0F, 0.0F, 0.0F, -1.5708F));
        wm_wing_right.addOrReplaceChild("wm_m1_tip_R_r1", CubeListBuilder.create().texOffs(43, 182).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(-0.32F))
                .texOffs(34, 182).addBox(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(-0.06F)), PartPose.offsetAndRotation(7.0F, 0.0F, -19.0F, 0.0F, 0.0F, -1.5708F));

        // Cubeless pivot for the two left rear pieces at x -5, y -3, z 5, on the side opposite the
        // barrels. Its children add yaws of 0.2443 (14°) and 0.5934 (34°); the second is also
        // rolled -0.1396 (8°).
        PartDefinition wm_rear_left = turret_head.addOrReplaceChild("wm_rear_left", CubeListBuilder.create(), PartPose.offset(-5.0F, -3.0F, 5.0F));
        wm_rear_left.addOrReplaceChild("wm_rear_tip_L_r1", CubeListBuilder.create().texOffs(13, 195).addBox(-2.0F, -2.0F, -1.0F, 3.0F, 4.0F, 2.0F, new CubeDeformation(0.04F)), PartPose.offsetAndRotation(2.0F, -1.0F, 2.0F, 0.0F, 0.2443F, 0.0F));
        wm_rear_left.addOrReplaceChild("wm_rear_arc_L_r1", CubeListBuilder.create().texOffs(0, 195).addBox(-2.0F, -2.0F, -1.0F, 3.0F, 4.0F, 3.0F, new CubeDeformation(0.05F)), PartPose.offsetAndRotation(0.0F, -1.0F, 0.0F, 0.0F, 0.5934F, -0.1396F));

        // Right counterpart: pivot and child x offsets negated, box x ranges reflected, and yaw
        // and roll signs flipped.
        PartDefinition wm_rear_right = turret_head.addOrReplaceChild("wm_rear_right", CubeListBuilder.create(), PartPose.offset(5.0F, -3.0F, 5.0F));
        wm_rear_right.addOrReplaceChild("wm_rear_tip_R_r1", CubeListBuilder.create().texOffs(37, 195).addBox(-1.0F, -2.0F, -1.0F, 3.0F, 4.0F, 2.0F, new CubeDeformation(0.04F)), PartPose.offsetAndRotation(-2.0F, -1.0F, 2.0F, 0.0F, -0.2443F, 0.0F));
        wm_rear_right.addOrReplaceChild("wm_rear_arc_R_r1", CubeListBuilder.create().texOffs(24, 195).addBox(-1.0F, -2.0F, -1.0F, 3.0F, 4.0F, 3.0F, new CubeDeformation(0.05F)), PartPose.offsetAndRotation(0.0F, -1.0F, 0.0F, 0.0F, -0.5934F, 0.1396F));

        // Hung from bone rather than turret_head, so neither yoke nor head transforms move it; its
        // box spans y -0.5 to 0.5 about the bone origin. As a descendant of bone it is drawn with
        // everything else.
        bone.addOrReplaceChild("shell_casing", CubeListBuilder.create().texOffs(32, 227).addBox(-0.6F, -0.5F, -1.3F, 1.2F, 1.0F, 2.6F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 0.0F, 0.0F));

        // Texture size the UVs are divided by: 128 wide, 256 tall. The lowest nets start at v 227,
        // and the 6.4-deep, 0.6-tall box at (46,227) ends at v 234. The box at (106,128), 2×3×9,
        // needs 2×(2+9)=22 texels across and ends exactly at u 128.
        return LayerDefinition.create(meshdefinition, 128, 256);
    }

    /**
     * Left empty: the entity and angle arguments are ignored, and every part keeps the pose from
     * createBodyLayer unless something changes it through getRootPart.
     */
    @Override
    public void setupAnim(TurretConstructEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
    }

    /**
     * Places nothing itself; where the model lands comes entirely from the caller's poseStack.
     */
    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
        // ModelPart.render applies each part's pose on the stack, draws its cubes and recurses
        // into its children. This one call therefore covers base_legs, turret_yaw with the whole
        // head, and shell_casing, with light, overlay and packed colour passed through.
        bone.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
    }
}
