/*
 * Builds and draws the box mesh for a turret construct entity. createBodyLayer describes a tree of
 * named parts, each with textured boxes and a pivot pose, and returns it together with the texture
 * size. The constructor receives the baked root of that tree and keeps only its single top part,
 * "bone". Every part is placed in its parent's space, so moving a group such as turret_yaw or
 * turret_head carries all of its children with it. renderToBuffer draws that one stored part and
 * with it the whole tree, and setupAnim changes nothing, so the stored part is the only state the
 * methods share.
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
 * Typed to TurretConstructEntity, so setupAnim receives that entity; the base model class keeps
 * the render-type function passed to super and uses it to turn a texture location into the
 * RenderType this mesh is drawn with.
 */
public class TurretMaxEntityModel extends EntityModel<TurretConstructEntity> {

	/**
	 * Key made of namespace "valtenex", path "turret_max" and layer name "main". The mesh from
	 * createBodyLayer and the root part later handed to the constructor are linked only through
	 * this key, so the code that registers the layer and the code that bakes it must use the same
	 * key.
	 */
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("valtenex", "turret_max"), "main");
	/**
	 * Top of the part tree; every drawn box hangs somewhere below it, and it is the only part this
	 * class holds a reference to.
	 */
	private final ModelPart bone;

	/**
	 * The root must be baked from the mesh built by createBodyLayer, since that is where "bone" is
	 * added; ModelPart.getChild throws when no child has the requested name, so a mismatched layer
	 * fails here at construction rather than later at draw time.
	 */
	public TurretMaxEntityModel(ModelPart root) {
		// entityCutoutNoCull makes a render type that discards transparent texels and draws back
		// faces as well as front faces, so thin plates and shrunken boxes in this mesh stay
		// visible from either side.
		super(RenderType::entityCutoutNoCull);
		// The name lookup happens once here; renderToBuffer then uses the stored part directly
		// each frame.
		this.bone = root.getChild("bone");
	}

	/**
	 * Returns the same part object that renderToBuffer draws, not a copy, so changing its pose or
	 * the poses of children reached with getChild by the names used in createBodyLayer changes
	 * what is rendered.
	 */
	public ModelPart getRootPart() {
		return bone;
	}

	/**
	 * Coordinates are model pixels, sixteen to a block, with negative Y pointing up. Each addBox
	 * takes a corner, then width, height and depth, relative to the part's pivot. Each PartPose
	 * gives the pivot's offset from the parent's pivot, plus rotations in radians about that
	 * pivot. addOrReplaceChild replaces any child that already has the same name under the same
	 * parent, so names under one parent must stay unique or an earlier part is lost.
	 */
	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		// Only children of this root are filled in; the root itself gets no boxes, and the
		// constructor later reads its child "bone" back out of the baked result.
		PartDefinition partdefinition = meshdefinition.getRoot();

		// Offset 24 puts bone's pivot on the bottom edge of the usual 24-pixel entity frame, so a
		// box whose lower face is at y 0 inside bone rests on the ground line, and every height
		// below is counted upward, as a negative number, from there.
		PartDefinition bone = partdefinition.addOrReplaceChild("bone", CubeListBuilder.create(), PartPose.offset(0.0F, 24.0F, 0.0F));

		// The base platform is a stack of square slabs that narrow upward: 8.4 wide from y -2.8 to
		// -1.1, then 7.4 wide from -3.8 to -2.6, then 6.4 wide from -4.35 to -3.75. Four small
		// tabs, one per side, are placed by swapping and negating x and z, for example z
		// -4.15..-3.45 and 3.45..4.15. The part has zero offset and no rotation, so its children's
		// poses are effectively relative to bone.
		PartDefinition base_legs = bone.addOrReplaceChild("base_legs", CubeListBuilder.create().texOffs(0, 234).addBox(-4.2F, -2.8F, -4.2F, 8.4F, 1.7F, 8.4F, new CubeDeformation(0.0F))
		.texOffs(60, 234).addBox(-3.7F, -3.8F, -3.7F, 7.4F, 1.2F, 7.4F, new CubeDeformation(0.0F))
		.texOffs(80, 234).addBox(-0.9F, -3.75F, -4.15F, 1.8F, 1.1F, 0.7F, new CubeDeformation(0.0F))
		.texOffs(80, 234).addBox(-0.9F, -3.75F, 3.45F, 1.8F, 1.1F, 0.7F, new CubeDeformation(0.0F))
		.texOffs(80, 234).addBox(-4.15F, -3.75F, -0.9F, 0.7F, 1.1F, 1.8F, new CubeDeformation(0.0F))
		.texOffs(80, 234).addBox(3.45F, -3.75F, -0.9F, 0.7F, 1.1F, 1.8F, new CubeDeformation(0.0F))
		.texOffs(46, 245).addBox(-3.2F, -4.35F, -3.2F, 6.4F, 0.6F, 6.4F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 0.0F, 0.0F));

		// Yawed -0.7854 rad, about -45 degrees, so its square layers sit diagonally on the square
		// slabs beneath. Its pivot is at y -4.05 and its boxes run from local -0.23 down to 3.75,
		// which is about y -4.28 to -0.3 relative to bone; a rotation about Y leaves those heights
		// unchanged.
		PartDefinition slew_energy_ring_diag_r1 = base_legs.addOrReplaceChild("slew_energy_ring_diag_r1", CubeListBuilder.create().texOffs(46, 245).addBox(-3.02F, -0.23F, -3.02F, 6.04F, 0.46F, 6.04F, new CubeDeformation(0.0F))
		.texOffs(0, 234).addBox(-3.45F, 0.37F, -3.45F, 6.9F, 0.96F, 6.9F, new CubeDeformation(0.0F))
		.texOffs(60, 234).addBox(-3.9F, 1.45F, -3.9F, 7.8F, 1.3F, 7.8F, new CubeDeformation(-0.04F))
		.texOffs(46, 245).addBox(-2.2F, 2.55F, -2.2F, 4.4F, 1.2F, 4.4F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -4.05F, 0.0F, 0.0F, -0.7854F, 0.0F));

		// The legs are four mirrored sets of claw, foot, knee trim, knee armor and strut, named
		// br, bl, fr and fl. The sets differ only in the signs of x and z in their offsets and the
		// signs of their Y and Z rotations. For example, the br claw sits at (7.7, -0.5, 6.3) with
		// yaw -0.7854, and the bl claw sits at (-7.7, -0.5, 6.3) with yaw +0.7854.
		PartDefinition leg_br_claw_r1 = base_legs.addOrReplaceChild("leg_br_claw_r1", CubeListBuilder.create().texOffs(60, 234).addBox(-0.9F, -0.5F, -0.9F, 1.8F, 1.0F, 1.8F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(7.7F, -0.5F, 6.3F, 0.0F, -0.7854F, 0.0F));

		// The foot box spans -0.85..0.85 around a pivot at y -0.85, so its lower face lands
		// exactly at y 0 relative to bone. That is the lowest point of the legs and level with
		// bone's pivot.
		PartDefinition leg_br_foot_r1 = base_legs.addOrReplaceChild("leg_br_foot_r1", CubeListBuilder.create().texOffs(16, 245).addBox(-1.5F, -0.85F, -1.5F, 3.0F, 1.7F, 3.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(6.7F, -0.85F, 5.1F, 0.0F, -0.7854F, 0.0F));

		// Knee trim and knee armor share the same rotations: yaw -0.733 rad (about 42 degrees) and
		// roll 0.3142 rad (about 18 degrees). The trim's pivot is 0.25 higher, at y -2.65 against
		// -2.4, and its 1.1-wide cube sits on top of the 2.6 by 1.9 armor plate, spanning y
		// -3.05..-2.25 against the armor's -2.95..-1.85.
		PartDefinition leg_br_knee_trim_r1 = base_legs.addOrReplaceChild("leg_br_knee_trim_r1", CubeListBuilder.create().texOffs(104, 234).addBox(-0.55F, -0.4F, -0.55F, 1.1F, 0.8F, 1.1F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(4.75F, -2.65F, 3.5F, 0.0F, -0.733F, 0.3142F));

		PartDefinition leg_br_knee_armor_r1 = base_legs.addOrReplaceChild("leg_br_knee_armor_r1", CubeListBuilder.create().texOffs(34, 234).addBox(-1.3F, -0.55F, -0.95F, 2.6F, 1.1F, 1.9F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(4.8F, -2.4F, 3.45F, 0.0F, -0.733F, 0.3142F));

		// The strut box runs from x -0.4 to 3.6, so it extends from its pivot toward positive x.
		// The bl and fl struts use -3.6..-0.4 instead, which reflects the box across the pivot so
		// those legs reach outward on the negative-x side once their yaw and roll signs are
		// flipped. The roll of 0.2793 rad is about 16 degrees, slightly less than the knee parts'
		// 18.
		PartDefinition leg_br_strut_r1 = base_legs.addOrReplaceChild("leg_br_strut_r1", CubeListBuilder.create().texOffs(0, 234).addBox(-0.4F, -0.7F, -1.0F, 4.0F, 1.5F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(3.0F, -2.0F, 3.2F, 0.0F, -0.733F, 0.2793F));

		// The bl set repeats br with x offsets, yaw and roll negated while z keeps its positive
		// values, so both sets sit on the positive-z side.
		PartDefinition leg_bl_claw_r1 = base_legs.addOrReplaceChild("leg_bl_claw_r1", CubeListBuilder.create().texOffs(60, 234).addBox(-0.9F, -0.5F, -0.9F, 1.8F, 1.0F, 1.8F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-7.7F, -0.5F, 6.3F, 0.0F, 0.7854F, 0.0F));

		PartDefinition leg_bl_foot_r1 = base_legs.addOrReplaceChild("leg_bl_foot_r1", CubeListBuilder.create().texOffs(16, 245).addBox(-1.5F, -0.85F, -1.5F, 3.0F, 1.7F, 3.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-6.7F, -0.85F, 5.1F, 0.0F, 0.7854F, 0.0F));

		PartDefinition leg_bl_knee_trim_r1 = base_legs.addOrReplaceChild("leg_bl_knee_trim_r1", CubeListBuilder.create().texOffs(104, 234).addBox(-0.55F, -0.4F, -0.55F, 1.1F, 0.8F, 1.1F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-4.75F, -2.65F, 3.5F, 0.0F, 0.733F, -0.3142F));

		PartDefinition leg_bl_knee_armor_r1 = base_legs.addOrReplaceChild("leg_bl_knee_armor_r1", CubeListBuilder.create().texOffs(34, 234).addBox(-1.3F, -0.55F, -0.95F, 2.6F, 1.1F, 1.9F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-4.8F, -2.4F, 3.45F, 0.0F, 0.733F, -0.3142F));

		PartDefinition leg_bl_strut_r1 = base_legs.addOrReplaceChild("leg_bl_strut_r1", CubeListBuilder.create().texOffs(0, 234).addBox(-3.6F, -0.7F, -1.0F, 4.0F, 1.5F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-3.0F, -2.0F, 3.2F, 0.0F, 0.733F, -0.2793F));

		// The fr set repeats br with z negated and yaw negated, but keeps the positive roll, since
		// mirroring across z leaves the roll unchanged.
		PartDefinition leg_fr_claw_r1 = base_legs.addOrReplaceChild("leg_fr_claw_r1", CubeListBuilder.create().texOffs(60, 234).addBox(-0.9F, -0.5F, -0.9F, 1.8F, 1.0F, 1.8F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(7.7F, -0.5F, -6.3F, 0.0F, 0.7854F, 0.0F));

		PartDefinition leg_fr_foot_r1 = base_legs.addOrReplaceChild("leg_fr_foot_r1", CubeListBuilder.create().texOffs(16, 245).addBox(-1.5F, -0.85F, -1.5F, 3.0F, 1.7F, 3.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(6.7F, -0.85F, -5.1F, 0.0F, 0.7854F, 0.0F));

		PartDefinition leg_fr_knee_trim_r1 = base_legs.addOrReplaceChild("leg_fr_knee_trim_r1", CubeListBuilder.create().texOffs(104, 234).addBox(-0.55F, -0.4F, -0.55F, 1.1F, 0.8F, 1.1F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(4.75F, -2.65F, -3.5F, 0.0F, 0.733F, 0.3142F));

		PartDefinition leg_fr_knee_armor_r1 = base_legs.addOrReplaceChild("leg_fr_knee_armor_r1", CubeListBuilder.create().texOffs(34, 234).addBox(-1.3F, -0.55F, -0.95F, 2.6F, 1.1F, 1.9F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(4.8F, -2.4F, -3.45F, 0.0F, 0.733F, 0.3142F));

		PartDefinition leg_fr_strut_r1 = base_legs.addOrReplaceChild("leg_fr_strut_r1", CubeListBuilder.create().texOffs(0, 234).addBox(-0.4F, -0.7F, -1.0F, 4.0F, 1.5F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(3.0F, -2.0F, -3.2F, 0.0F, 0.733F, 0.2793F));

		// The fl set negates both x and z relative to br. Its yaw matches br again (-0.7854,
		// -0.733) while its roll is negated, because two reflections cancel for yaw but not for
		// roll.
		PartDefinition leg_fl_claw_r1 = base_legs.addOrReplaceChild("leg_fl_claw_r1", CubeListBuilder.create().texOffs(60, 234).addBox(-0.9F, -0.5F, -0.9F, 1.8F, 1.0F, 1.8F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-7.7F, -0.5F, -6.3F, 0.0F, -0.7854F, 0.0F));

		PartDefinition leg_fl_foot_r1 = base_legs.addOrReplaceChild("leg_fl_foot_r1", CubeListBuilder.create().texOffs(16, 245).addBox(-1.5F, -0.85F, -1.5F, 3.0F, 1.7F, 3.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-6.7F, -0.85F, -5.1F, 0.0F, -0.7854F, 0.0F));

		PartDefinition leg_fl_knee_trim_r1 = base_legs.addOrReplaceChild("leg_fl_knee_trim_r1", CubeListBuilder.create().texOffs(104, 234).addBox(-0.55F, -0.4F, -0.55F, 1.1F, 0.8F, 1.1F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-4.75F, -2.65F, -3.5F, 0.0F, -0.733F, -0.3142F));

		PartDefinition leg_fl_knee_armor_r1 = base_legs.addOrReplaceChild("leg_fl_knee_armor_r1", CubeListBuilder.create().texOffs(34, 234).addBox(-1.3F, -0.55F, -0.95F, 2.6F, 1.1F, 1.9F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-4.8F, -2.4F, -3.45F, 0.0F, -0.733F, -0.3142F));

		PartDefinition leg_fl_strut_r1 = base_legs.addOrReplaceChild("leg_fl_strut_r1", CubeListBuilder.create().texOffs(0, 234).addBox(-3.6F, -0.7F, -1.0F, 4.0F, 1.5F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-3.0F, -2.0F, -3.2F, 0.0F, -0.733F, -0.2793F));

		// The upper assembly starts here, 4.2 above bone's pivot; its flat plate spans y -5.1 to
		// -4.2 relative to bone. Uprights at x -5.1..-3.7 and 3.7..5.1 rise from y -6.2 to -2.7
		// locally, capped by blocks with small pins reaching out to x -6.4 and 6.4. base_legs is a
		// sibling under bone rather than a child, so any pose applied to this part turns
		// everything above it, including turret_head, while the base stays still.
		PartDefinition turret_yaw = bone.addOrReplaceChild("turret_yaw", CubeListBuilder.create().texOffs(0, 234).addBox(-3.6F, -0.9F, -3.2F, 7.2F, 0.9F, 6.4F, new CubeDeformation(0.0F))
		.texOffs(60, 234).addBox(-1.5F, -2.5F, -1.5F, 3.0F, 1.8F, 3.0F, new CubeDeformation(0.0F))
		.texOffs(46, 245).addBox(-0.9F, -2.2F, -1.7F, 1.8F, 1.2F, 3.4F, new CubeDeformation(0.0F))
		.texOffs(60, 234).addBox(-5.1F, -6.2F, -1.5F, 1.4F, 3.5F, 3.0F, new CubeDeformation(0.0F))
		.texOffs(60, 234).addBox(3.7F, -6.2F, -1.5F, 1.4F, 3.5F, 3.0F, new CubeDeformation(0.0F))
		.texOffs(80, 234).addBox(-5.5F, -6.8F, -1.4F, 1.8F, 2.8F, 2.8F, new CubeDeformation(0.0F))
		.texOffs(46, 245).addBox(-6.4F, -6.0F, -0.6F, 0.6F, 1.2F, 1.2F, new CubeDeformation(0.0F))
		.texOffs(80, 234).addBox(3.7F, -6.8F, -1.4F, 1.8F, 2.8F, 2.8F, new CubeDeformation(0.0F))
		.texOffs(46, 245).addBox(5.8F, -6.0F, -0.6F, 0.6F, 1.2F, 1.2F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -4.2F, 0.0F));

		// One part holds the caps for both sides. With the pivot at x 5.65, the boxes at local
		// -0.35..0.35 and -1.85..-0.25 land at x 5.3..6.0 and 3.8..5.4. The boxes at
		// -11.65..-10.95 and -11.05..-9.45 land at -6.0..-5.3 and -5.4..-3.8, mirroring the first
		// pair. The -0.7854 pitch spins them about the X axis through the pivot, so their square
		// faces show as diamonds without moving along X.
		PartDefinition trunnion_R_cap_armor_r1 = turret_yaw.addOrReplaceChild("trunnion_R_cap_armor_r1", CubeListBuilder.create().texOffs(34, 234).addBox(-0.35F, -1.0F, -1.0F, 0.7F, 2.0F, 2.0F, new CubeDeformation(0.0F))
		.texOffs(0, 234).addBox(-1.85F, -1.3F, -1.3F, 1.6F, 2.6F, 2.6F, new CubeDeformation(-0.03F))
		.texOffs(34, 234).addBox(-11.65F, -1.0F, -1.0F, 0.7F, 2.0F, 2.0F, new CubeDeformation(0.0F))
		.texOffs(0, 234).addBox(-11.05F, -1.3F, -1.3F, 1.6F, 2.6F, 2.6F, new CubeDeformation(-0.03F)), PartPose.offsetAndRotation(5.65F, -5.4F, 0.0F, -0.7854F, 0.0F, 0.0F));

		// Rod and cyl parts come in four sets named BR, FR, BL and FL. The z sign picks front or
		// back (±1.9 for rods, ±2.3 for cyl parts) and flips the 0.384 rad (about 22 degrees)
		// pitch, while the x sign flips the roll. Rods sit higher (y -3.9 against -1.7), are
		// thinner, and lean less, with a roll of 0.1396 rad (about 8 degrees) against 0.2094
		// (about 12).
		PartDefinition hydro_BR_rod_r1 = turret_yaw.addOrReplaceChild("hydro_BR_rod_r1", CubeListBuilder.create().texOffs(118, 234).addBox(-0.3F, -1.3F, -0.4F, 0.6F, 2.6F, 0.8F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(4.0F, -3.9F, 1.9F, 0.384F, 0.0F, 0.1396F));

		PartDefinition hydro_BR_cyl_r1 = turret_yaw.addOrReplaceChild("hydro_BR_cyl_r1", CubeListBuilder.create().texOffs(60, 234).addBox(-0.6F, -1.3F, -0.6F, 1.2F, 2.6F, 1.2F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(3.9F, -1.7F, 2.3F, 0.384F, 0.0F, 0.2094F));

		PartDefinition hydro_FR_rod_r1 = turret_yaw.addOrReplaceChild("hydro_FR_rod_r1", CubeListBuilder.create().texOffs(118, 234).addBox(-0.3F, -1.3F, -0.4F, 0.6F, 2.6F, 0.8F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(4.0F, -3.9F, -1.9F, -0.384F, 0.0F, 0.1396F));

		PartDefinition hydro_FR_cyl_r1 = turret_yaw.addOrReplaceChild("hydro_FR_cyl_r1", CubeListBuilder.create().texOffs(60, 234).addBox(-0.6F, -1.3F, -0.6F, 1.2F, 2.6F, 1.2F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(3.9F, -1.7F, -2.3F, -0.384F, 0.0F, 0.2094F));

		// Each side has a plate, an outer armor block and a lower truss. The plate and armor share
		// a roll of 0.1745 rad (about 10 degrees), and the plate's pivot is 0.3 further out, so
		// its box spans x 5.1..6.0 beyond the armor's 4.7..5.8. The truss sits lower and further
		// in, at x 3.6, with a steeper roll of 0.3142; the L set negates x and roll.
		PartDefinition yoke_R_crimson_plate_r1 = turret_yaw.addOrReplaceChild("yoke_R_crimson_plate_r1", CubeListBuilder.create().texOffs(104, 234).addBox(-0.45F, -1.0F, -1.1F, 0.9F, 2.0F, 2.2F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(5.55F, -3.0F, 0.0F, 0.0F, 0.0F, 0.1745F));

		PartDefinition yoke_R_outer_armor_r1 = turret_yaw.addOrReplaceChild("yoke_R_outer_armor_r1", CubeListBuilder.create().texOffs(34, 234).addBox(-0.55F, -1.9F, -1.8F, 1.1F, 3.8F, 3.6F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(5.25F, -3.1F, 0.0F, 0.0F, 0.0F, 0.1745F));

		PartDefinition yoke_R_lower_truss_r1 = turret_yaw.addOrReplaceChild("yoke_R_lower_truss_r1", CubeListBuilder.create().texOffs(0, 234).addBox(-0.9F, -1.6F, -1.7F, 1.8F, 3.1F, 3.4F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(3.6F, -1.8F, 0.0F, 0.0F, 0.0F, 0.3142F));

		PartDefinition hydro_BL_rod_r1 = turret_yaw.addOrReplaceChild("hydro_BL_rod_r1", CubeListBuilder.create().texOffs(118, 234).addBox(-0.3F, -1.3F, -0.4F, 0.6F, 2.6F, 0.8F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-4.0F, -3.9F, 1.9F, 0.384F, 0.0F, -0.1396F));

		PartDefinition hydro_BL_cyl_r1 = turret_yaw.addOrReplaceChild("hydro_BL_cyl_r1", CubeListBuilder.create().texOffs(60, 234).addBox(-0.6F, -1.3F, -0.6F, 1.2F, 2.6F, 1.2F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-3.9F, -1.7F, 2.3F, 0.384F, 0.0F, -0.2094F));

		PartDefinition hydro_FL_rod_r1 = turret_yaw.addOrReplaceChild("hydro_FL_rod_r1", CubeListBuilder.create().texOffs(118, 234).addBox(-0.3F, -1.3F, -0.4F, 0.6F, 2.6F, 0.8F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-4.0F, -3.9F, -1.9F, -0.384F, 0.0F, -0.1396F));

		PartDefinition hydro_FL_cyl_r1 = turret_yaw.addOrReplaceChild("hydro_FL_cyl_r1", CubeListBuilder.create().texOffs(60, 234).addBox(-0.6F, -1.3F, -0.6F, 1.2F, 2.6F, 1.2F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-3.9F, -1.7F, -2.3F, -0.384F, 0.0F, -0.2094F));

		PartDefinition yoke_L_crimson_plate_r1 = turret_yaw.addOrReplaceChild("yoke_L_crimson_plate_r1", CubeListBuilder.create().texOffs(104, 234).addBox(-0.45F, -1.0F, -1.1F, 0.9F, 2.0F, 2.2F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-5.55F, -3.0F, 0.0F, 0.0F, 0.0F, -0.1745F));

		PartDefinition yoke_L_outer_armor_r1 = turret_yaw.addOrReplaceChild("yoke_L_outer_armor_r1", CubeListBuilder.create().texOffs(34, 234).addBox(-0.55F, -1.9F, -1.8F, 1.1F, 3.8F, 3.6F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-5.25F, -3.1F, 0.0F, 0.0F, 0.0F, -0.1745F));

		PartDefinition yoke_L_lower_truss_r1 = turret_yaw.addOrReplaceChild("yoke_L_lower_truss_r1", CubeListBuilder.create().texOffs(0, 234).addBox(-0.9F, -1.6F, -1.7F, 1.8F, 3.1F, 3.4F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-3.6F, -1.8F, 0.0F, 0.0F, 0.0F, -0.3142F));

		// The two bars start at x ±2.5 and y -1.3 with opposite rolls of ∓0.3142, so they mirror
		// each other across the center line.
		PartDefinition center_conduit_R_r1 = turret_yaw.addOrReplaceChild("center_conduit_R_r1", CubeListBuilder.create().texOffs(118, 234).addBox(-1.3F, -0.5F, -0.5F, 2.6F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(2.5F, -1.3F, 0.0F, 0.0F, 0.0F, -0.3142F));

		PartDefinition center_conduit_L_r1 = turret_yaw.addOrReplaceChild("center_conduit_L_r1", CubeListBuilder.create().texOffs(118, 234).addBox(-1.3F, -0.5F, -0.5F, 2.6F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-2.5F, -1.3F, 0.0F, 0.0F, 0.0F, 0.3142F));

		// Back and front plates use the same 5.2-wide box at z 3.4 and -3.4 with pitches of -0.384
		// and +0.384, which mirrors them across the z midplane.
		PartDefinition slew_glacis_B_r1 = turret_yaw.addOrReplaceChild("slew_glacis_B_r1", CubeListBuilder.create().texOffs(34, 234).addBox(-2.6F, -0.65F, -0.7F, 5.2F, 1.3F, 1.4F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -0.15F, 3.4F, -0.384F, 0.0F, 0.0F));

		PartDefinition slew_glacis_F_r1 = turret_yaw.addOrReplaceChild("slew_glacis_F_r1", CubeListBuilder.create().texOffs(34, 234).addBox(-2.6F, -0.65F, -0.7F, 5.2F, 1.3F, 1.4F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -0.15F, -3.4F, 0.384F, 0.0F, 0.0F));

		// turret_head has no boxes; it is only a pivot 5.4 above turret_yaw, so its y is 24 - 4.2
		// - 5.4 = 14.4 in model space, 9.6 pixels above bone's pivot. Every head part below hangs
		// from it, so posing it moves the core, spine, barrels, wings, shields, wedges and crown
		// together.
		PartDefinition turret_head = turret_yaw.addOrReplaceChild("turret_head", CubeListBuilder.create(), PartPose.offset(0.0F, -5.4F, 0.0F));

		// Zero offset puts the saddle's pivot on turret_head's. Two 1-wide side blocks at x
		// -3.5..-2.5 and 2.5..3.5 flank a 5.2-wide body from y -1.5 to 0.4, with a smaller block
		// hanging under it.
		PartDefinition gimbal_saddle = turret_head.addOrReplaceChild("gimbal_saddle", CubeListBuilder.create().texOffs(80, 234).addBox(-3.5F, -1.1F, -1.1F, 1.0F, 2.2F, 2.2F, new CubeDeformation(0.0F))
		.texOffs(80, 234).addBox(2.5F, -1.1F, -1.1F, 1.0F, 2.2F, 2.2F, new CubeDeformation(0.0F))
		.texOffs(0, 234).addBox(-2.6F, -1.5F, -2.2F, 5.2F, 1.9F, 4.4F, new CubeDeformation(0.0F))
		.texOffs(46, 245).addBox(-1.2F, 0.3F, -0.9F, 2.4F, 0.9F, 1.8F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 0.0F, 0.0F));

		// The clamps mirror each other at x ±2.7 with rolls of ±0.2443 rad, about 14 degrees.
		PartDefinition saddle_clamp_R_r1 = gimbal_saddle.addOrReplaceChild("saddle_clamp_R_r1", CubeListBuilder.create().texOffs(104, 234).addBox(-0.5F, -0.65F, -1.7F, 1.0F, 1.3F, 3.4F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(2.7F, -1.05F, 0.0F, 0.0F, 0.0F, 0.2443F));

		PartDefinition saddle_clamp_L_r1 = gimbal_saddle.addOrReplaceChild("saddle_clamp_L_r1", CubeListBuilder.create().texOffs(104, 234).addBox(-0.5F, -0.65F, -1.7F, 1.0F, 1.3F, 3.4F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-2.7F, -1.05F, 0.0F, 0.0F, 0.0F, -0.2443F));

		// The tail and chin plates use one box shape at z 2.4 and -2.4, with pitches of -0.4538
		// and +0.4538 (about 26 degrees).
		PartDefinition saddle_tail_armor_r1 = gimbal_saddle.addOrReplaceChild("saddle_tail_armor_r1", CubeListBuilder.create().texOffs(34, 234).addBox(-2.2F, -0.8F, -0.7F, 4.4F, 1.6F, 1.4F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -0.4F, 2.4F, -0.4538F, 0.0F, 0.0F));

		PartDefinition saddle_chin_armor_r1 = gimbal_saddle.addOrReplaceChild("saddle_chin_armor_r1", CubeListBuilder.create().texOffs(34, 234).addBox(-2.2F, -0.8F, -0.7F, 4.4F, 1.6F, 1.4F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -0.4F, -2.4F, 0.4538F, 0.0F, 0.0F));

		// The 8-long bar spans x -4..4 through the pivot. Its -45 degree pitch turns it about its
		// own long axis, so it keeps that span and only presents its square section as a diamond.
		PartDefinition saddle_pitch_axle_r1 = gimbal_saddle.addOrReplaceChild("saddle_pitch_axle_r1", CubeListBuilder.create().texOffs(118, 234).addBox(-4.0F, -0.75F, -0.75F, 8.0F, 1.5F, 1.5F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, -0.7854F, 0.0F, 0.0F));

		// The core sits 4 above turret_head. Its 6×4×6 center cube spans y -2..2 and shares faces
		// with the top plate (y -3..-2) and the bottom plate (y 2..3). The -0.05 deformation pulls
		// its faces in to -1.95 and 1.95 so they no longer coincide with the plates. Texture
		// offsets here use the upper rows of the image, while the base and yaw parts use rows 234
		// and up.
		PartDefinition core = turret_head.addOrReplaceChild("core", CubeListBuilder.create().texOffs(24, 12).addBox(-3.0F, -2.0F, -3.0F, 6.0F, 4.0F, 6.0F, new CubeDeformation(-0.05F))
		.texOffs(0, 24).addBox(-5.0F, 2.0F, -4.0F, 10.0F, 1.0F, 8.0F, new CubeDeformation(0.0F))
		.texOffs(52, 50).addBox(-4.0F, -3.0F, -3.0F, 8.0F, 1.0F, 6.0F, new CubeDeformation(0.0F))
		.texOffs(28, 50).addBox(-6.0F, -2.0F, -2.0F, 2.0F, 4.0F, 4.0F, new CubeDeformation(0.0F))
		.texOffs(40, 50).addBox(4.0F, -2.0F, -2.0F, 2.0F, 4.0F, 4.0F, new CubeDeformation(0.0F))
		.texOffs(50, 65).addBox(-3.0F, -2.0F, -5.0F, 6.0F, 4.0F, 1.0F, new CubeDeformation(0.0F))
		.texOffs(72, 58).addBox(-2.0F, -2.0F, 4.0F, 4.0F, 4.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -4.0F, 0.0F));

		// There are four claws, one per side at the core's top edge (y -2): r and l at x ±3 roll
		// by ±0.384, and b and f at z ±3 pitch by ∓0.384. Each box runs from y -2 to 0, so the
		// pivot is at its lower face and the tilt swings only its upper end.
		PartDefinition core_claw_r_r1 = core.addOrReplaceChild("core_claw_r_r1", CubeListBuilder.create().texOffs(24, 71).addBox(-1.0F, -2.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(3.0F, -2.0F, 0.0F, 0.0F, 0.0F, 0.384F));

		PartDefinition core_claw_l_r1 = core.addOrReplaceChild("core_claw_l_r1", CubeListBuilder.create().texOffs(16, 71).addBox(-1.0F, -2.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-3.0F, -2.0F, 0.0F, 0.0F, 0.0F, -0.384F));

		PartDefinition core_claw_b_r1 = core.addOrReplaceChild("core_claw_b_r1", CubeListBuilder.create().texOffs(8, 71).addBox(-1.0F, -2.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -2.0F, 3.0F, -0.384F, 0.0F, 0.0F));

		PartDefinition core_claw_f_r1 = core.addOrReplaceChild("core_claw_f_r1", CubeListBuilder.create().texOffs(0, 71).addBox(-1.0F, -2.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -2.0F, -3.0F, 0.384F, 0.0F, 0.0F));

		// The pivot is at y -3 and the box runs -1..0 locally, so this 4×4 slab covers y -4..-3,
		// directly on top of the core's upper plate. The 45 degree yaw turns the slab into a
		// diamond over that square plate.
		PartDefinition core_crystal_top_r1 = core.addOrReplaceChild("core_crystal_top_r1", CubeListBuilder.create().texOffs(56, 58).addBox(-2.0F, -1.0F, -2.0F, 4.0F, 1.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -3.0F, 0.0F, 0.0F, -0.7854F, 0.0F));

		// Each fin has all three rotations: R uses pitch 0.4887 (about 28 degrees), yaw -0.1745
		// and roll 0.2793. L keeps the pitch and negates yaw and roll. R's box starts at x 0 and
		// L's ends at 0, so each fin grows outward from its pivot at the rear corners.
		PartDefinition core_tail_fin_R_r1 = core.addOrReplaceChild("core_tail_fin_R_r1", CubeListBuilder.create().texOffs(116, 58).addBox(0.0F, -3.0F, -1.0F, 1.0F, 3.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(2.0F, -2.0F, 4.0F, 0.4887F, -0.1745F, 0.2793F));

		PartDefinition core_tail_fin_L_r1 = core.addOrReplaceChild("core_tail_fin_L_r1", CubeListBuilder.create().texOffs(108, 58).addBox(-1.0F, -3.0F, -1.0F, 1.0F, 3.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-2.0F, -2.0F, 4.0F, 0.4887F, 0.1745F, -0.2793F));

		// These pieces sit at the rear corners (x ±3, z 4) with yaw ∓0.3142. They are shrunk by
		// 0.04 so their faces stand apart from the rear block they overlap.
		PartDefinition core_crimson_R_r1 = core.addOrReplaceChild("core_crimson_R_r1", CubeListBuilder.create().texOffs(72, 65).addBox(-1.0F, -2.0F, 0.0F, 2.0F, 3.0F, 2.0F, new CubeDeformation(-0.04F)), PartPose.offsetAndRotation(3.0F, 0.0F, 4.0F, 0.0F, -0.3142F, 0.0F));

		PartDefinition core_crimson_L_r1 = core.addOrReplaceChild("core_crimson_L_r1", CubeListBuilder.create().texOffs(64, 65).addBox(-1.0F, -2.0F, 0.0F, 2.0F, 3.0F, 2.0F, new CubeDeformation(-0.04F)), PartPose.offsetAndRotation(-3.0F, 0.0F, 4.0F, 0.0F, 0.3142F, 0.0F));

		// Hinged at the core's upper rear edge (y -2, z 3), with its box extending 3 further back
		// and pitched 0.3491 rad, about 20 degrees.
		PartDefinition core_rear_hood_r1 = core.addOrReplaceChild("core_rear_hood_r1", CubeListBuilder.create().texOffs(16, 65).addBox(-3.0F, -1.0F, 0.0F, 6.0F, 2.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -2.0F, 3.0F, 0.3491F, 0.0F, 0.0F));

		// The four corner blocks sit at (±4, 0, ±3), are yawed ±45 degrees and inflated by 0.04.
		// The b boxes run z -1..2 and the f boxes -2..1, so in each case the longer part of the
		// box points away from the core's center.
		PartDefinition core_diag_br_r1 = core.addOrReplaceChild("core_diag_br_r1", CubeListBuilder.create().texOffs(30, 58).addBox(-1.0F, -2.0F, -1.0F, 2.0F, 4.0F, 3.0F, new CubeDeformation(0.04F)), PartPose.offsetAndRotation(4.0F, 0.0F, 3.0F, 0.0F, -0.7854F, 0.0F));

		PartDefinition core_diag_bl_r1 = core.addOrReplaceChild("core_diag_bl_r1", CubeListBuilder.create().texOffs(20, 58).addBox(-1.0F, -2.0F, -1.0F, 2.0F, 4.0F, 3.0F, new CubeDeformation(0.04F)), PartPose.offsetAndRotation(-4.0F, 0.0F, 3.0F, 0.0F, 0.7854F, 0.0F));

		PartDefinition core_diag_fr_r1 = core.addOrReplaceChild("core_diag_fr_r1", CubeListBuilder.create().texOffs(10, 58).addBox(-1.0F, -2.0F, -2.0F, 2.0F, 4.0F, 3.0F, new CubeDeformation(0.04F)), PartPose.offsetAndRotation(4.0F, 0.0F, -3.0F, 0.0F, 0.7854F, 0.0F));

		PartDefinition core_diag_fl_r1 = core.addOrReplaceChild("core_diag_fl_r1", CubeListBuilder.create().texOffs(0, 58).addBox(-1.0F, -2.0F, -2.0F, 2.0F, 4.0F, 3.0F, new CubeDeformation(0.04F)), PartPose.offsetAndRotation(-4.0F, 0.0F, -3.0F, 0.0F, -0.7854F, 0.0F));

		// The spine pivots 3 above and 8 toward negative z from turret_head, the same direction
		// the barrels extend. It has four 1×1×5 corner rails at x -2..-1 and 1..2, each at y
		// -2..-1 and 1..2, around a 2×2×5 center bar. A 2×1×7 keel reaches on to local z -4.
		PartDefinition spine = turret_head.addOrReplaceChild("spine", CubeListBuilder.create().texOffs(100, 33).addBox(1.0F, -2.0F, -2.0F, 1.0F, 1.0F, 5.0F, new CubeDeformation(0.0F))
		.texOffs(100, 33).addBox(1.0F, 1.0F, -2.0F, 1.0F, 1.0F, 5.0F, new CubeDeformation(0.0F))
		.texOffs(0, 76).addBox(-1.0F, -1.0F, -2.0F, 2.0F, 2.0F, 5.0F, new CubeDeformation(0.0F))
		.texOffs(14, 75).addBox(-2.0F, -2.0F, -2.0F, 1.0F, 1.0F, 5.0F, new CubeDeformation(0.0F))
		.texOffs(14, 75).addBox(-2.0F, 1.0F, -2.0F, 1.0F, 1.0F, 5.0F, new CubeDeformation(0.0F))
		.texOffs(1, 34).addBox(-1.0F, 1.0F, -4.0F, 2.0F, 1.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -3.0F, -8.0F));

		// A 2-pixel cube 6 further along negative z from the spine pivot, yawed 45 degrees so it
		// shows an edge in that direction.
		PartDefinition spine_spearhead_r1 = spine.addOrReplaceChild("spine_spearhead_r1", CubeListBuilder.create().texOffs(80, 65).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -0.5F, -6.0F, 0.0F, -0.7854F, 0.0F));

		// The left barrel pivots at (-5, -3, -14) from turret_head. Its three 11-deep rails run
		// from local z -9 to 2, which reaches z -23 relative to the head. The rails lie at local x
		// 1..3, head x -4..-2, so they sit on the side of the pivot nearer the center line. The
		// first box is shrunk by 0.04 where it overlaps the 2-wide block beside it.
		PartDefinition barrel_left = turret_head.addOrReplaceChild("barrel_left", CubeListBuilder.create().texOffs(84, 12).addBox(1.0F, -2.0F, 2.0F, 1.0F, 3.0F, 7.0F, new CubeDeformation(-0.04F))
		.texOffs(48, 12).addBox(-1.0F, -2.0F, -5.0F, 2.0F, 3.0F, 7.0F, new CubeDeformation(0.0F))
		.texOffs(0, 65).addBox(0.0F, -2.0F, -8.0F, 1.0F, 3.0F, 3.0F, new CubeDeformation(0.0F))
		.texOffs(0, 0).addBox(1.0F, -2.0F, -9.0F, 2.0F, 1.0F, 11.0F, new CubeDeformation(0.0F))
		.texOffs(52, 0).addBox(1.0F, 0.0F, -9.0F, 2.0F, 1.0F, 11.0F, new CubeDeformation(0.0F))
		.texOffs(1, 83).addBox(1.0F, -1.0F, -9.0F, 1.0F, 1.0F, 11.0F, new CubeDeformation(0.0F))
		.texOffs(92, 42).addBox(-2.0F, -3.0F, 5.0F, 3.0F, 4.0F, 4.0F, new CubeDeformation(0.0F))
		.texOffs(84, 58).addBox(-3.0F, -1.0F, -3.0F, 1.0F, 1.0F, 5.0F, new CubeDeformation(0.0F))
		.texOffs(0, 42).addBox(-1.0F, -4.0F, -3.0F, 2.0F, 1.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offset(-5.0F, -3.0F, -14.0F));

		// The ejection port sits on the barrel's outer side at local x -2 (head x -7), rolled
		// -0.2443 rad.
		PartDefinition ejection_port_L_r1 = barrel_left.addOrReplaceChild("ejection_port_L_r1", CubeListBuilder.create().texOffs(0, 234).addBox(-0.8F, -0.8F, -1.5F, 1.6F, 1.6F, 3.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-2.0F, -2.4F, 5.0F, 0.0F, 0.0F, -0.2443F));

		// The upper and lower blades sit at y -2 and 1, share yaw -0.5934 (about 34 degrees) and
		// take opposite rolls of ∓0.2443. Their boxes run x 0..3 and z -6..1 from a pivot at (-3,
		// ·, -4), so they angle out past the shroud toward negative z.
		PartDefinition muzzle_blade_lower_L_r1 = barrel_left.addOrReplaceChild("muzzle_blade_lower_L_r1", CubeListBuilder.create().texOffs(60, 33).addBox(0.0F, -1.0F, -6.0F, 3.0F, 2.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-3.0F, 1.0F, -4.0F, 0.0F, -0.5934F, 0.2443F));

		PartDefinition muzzle_blade_upper_L_r1 = barrel_left.addOrReplaceChild("muzzle_blade_upper_L_r1", CubeListBuilder.create().texOffs(20, 33).addBox(0.0F, -1.0F, -6.0F, 3.0F, 2.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-3.0F, -2.0F, -4.0F, 0.0F, -0.5934F, -0.2443F));

		// The lower and upper shrouds use one 4×2×7 box at y 1 and -2, with opposite rolls of
		// ±0.2443.
		PartDefinition shroud_lower_L_r1 = barrel_left.addOrReplaceChild("shroud_lower_L_r1", CubeListBuilder.create().texOffs(80, 24).addBox(-2.0F, -1.0F, -4.0F, 4.0F, 2.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-2.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.2443F));

		PartDefinition shroud_upper_L_r1 = barrel_left.addOrReplaceChild("shroud_upper_L_r1", CubeListBuilder.create().texOffs(36, 24).addBox(-2.0F, -1.0F, -4.0F, 4.0F, 2.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-2.0F, -2.0F, 0.0F, 0.0F, 0.0F, -0.2443F));

		// Yawed 0.4189 rad (about 24 degrees) and inflated by 0.04, so it stands slightly proud of
		// the rear block it overlaps.
		PartDefinition shoulder_flare_L_r1 = barrel_left.addOrReplaceChild("shoulder_flare_L_r1", CubeListBuilder.create().texOffs(0, 50).addBox(-2.0F, -2.0F, -2.0F, 3.0F, 4.0F, 4.0F, new CubeDeformation(0.04F)), PartPose.offsetAndRotation(-2.0F, -1.0F, 3.0F, 0.0F, 0.4189F, 0.0F));

		// Zero offset places these boxes directly in barrel_left's space: a 1×1×7 strip at y
		// -5..-4 above the top plate (-4..-3), and a 1-pixel block at z -9.9, 0.9 past the rails'
		// front face at -9. Because it is its own part, toggling ModelPart.visible or its pose
		// affects only these two boxes.
		PartDefinition wm_barrel_boost_left = barrel_left.addOrReplaceChild("wm_barrel_boost_left", CubeListBuilder.create().texOffs(52, 219).addBox(-0.5F, -5.0F, -5.0F, 1.0F, 1.0F, 7.0F, new CubeDeformation(-0.03F))
		.texOffs(74, 219).addBox(2.0F, -1.0F, -9.9F, 1.0F, 1.0F, 1.0F, new CubeDeformation(-0.04F)), PartPose.offset(0.0F, 0.0F, 0.0F));

		// This mirrors barrel_left across x. The offset is +5 and each box's x range is reflected,
		// for example 1..2 becomes -2..-1 and the rails' 1..3 becomes -3..-1, which puts them at
		// head x 2..4, again toward the center. The rails' center box shares texOffs(1, 83) with
		// the left barrel, so both draw the same texels there.
		PartDefinition barrel_right = turret_head.addOrReplaceChild("barrel_right", CubeListBuilder.create().texOffs(100, 12).addBox(-2.0F, -2.0F, 2.0F, 1.0F, 3.0F, 7.0F, new CubeDeformation(-0.04F))
		.texOffs(66, 12).addBox(-1.0F, -2.0F, -5.0F, 2.0F, 3.0F, 7.0F, new CubeDeformation(0.0F))
		.texOffs(8, 65).addBox(-1.0F, -2.0F, -8.0F, 1.0F, 3.0F, 3.0F, new CubeDeformation(0.0F))
		.texOffs(26, 0).addBox(-3.0F, -2.0F, -9.0F, 2.0F, 1.0F, 11.0F, new CubeDeformation(0.0F))
		.texOffs(78, 0).addBox(-3.0F, 0.0F, -9.0F, 2.0F, 1.0F, 11.0F, new CubeDeformation(0.0F))
		.texOffs(1, 83).addBox(-2.0F, -1.0F, -9.0F, 1.0F, 1.0F, 11.0F, new CubeDeformation(0.0F))
		.texOffs(106, 42).addBox(-1.0F, -3.0F, 5.0F, 3.0F, 4.0F, 4.0F, new CubeDeformation(0.0F))
		.texOffs(96, 58).addBox(2.0F, -1.0F, -3.0F, 1.0F, 1.0F, 5.0F, new CubeDeformation(0.0F))
		.texOffs(18, 42).addBox(-1.0F, -4.0F, -3.0F, 2.0F, 1.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offset(5.0F, -3.0F, -14.0F));

		PartDefinition ejection_port_R_r1 = barrel_right.addOrReplaceChild("ejection_port_R_r1", CubeListBuilder.create().texOffs(0, 234).addBox(-0.8F, -0.8F, -1.5F, 1.6F, 1.6F, 3.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(2.0F, -2.4F, 5.0F, 0.0F, 0.0F, 0.2443F));

		// The mirrored blades negate the yaw to +0.5934 and the rolls, and use box x -3..0 instead
		// of 0..3.
		PartDefinition muzzle_blade_lower_R_r1 = barrel_right.addOrReplaceChild("muzzle_blade_lower_R_r1", CubeListBuilder.create().texOffs(80, 33).addBox(-3.0F, -1.0F, -6.0F, 3.0F, 2.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(3.0F, 1.0F, -4.0F, 0.0F, 0.5934F, -0.2443F));

		PartDefinition muzzle_blade_upper_R_r1 = barrel_right.addOrReplaceChild("muzzle_blade_upper_R_r1", CubeListBuilder.create().texOffs(40, 33).addBox(-3.0F, -1.0F, -6.0F, 3.0F, 2.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(3.0F, -2.0F, -4.0F, 0.0F, 0.5934F, 0.2443F));

		PartDefinition shroud_lower_R_r1 = barrel_right.addOrReplaceChild("shroud_lower_R_r1", CubeListBuilder.create().texOffs(102, 24).addBox(-2.0F, -1.0F, -4.0F, 4.0F, 2.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(2.0F, 1.0F, 0.0F, 0.0F, 0.0F, -0.2443F));

		PartDefinition shroud_upper_R_r1 = barrel_right.addOrReplaceChild("shroud_upper_R_r1", CubeListBuilder.create().texOffs(58, 24).addBox(-2.0F, -1.0F, -4.0F, 4.0F, 2.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(2.0F, -2.0F, 0.0F, 0.0F, 0.0F, 0.2443F));

		PartDefinition shoulder_flare_R_r1 = barrel_right.addOrReplaceChild("shoulder_flare_R_r1", CubeListBuilder.create().texOffs(14, 50).addBox(-1.0F, -2.0F, -2.0F, 3.0F, 4.0F, 4.0F, new CubeDeformation(0.04F)), PartPose.offsetAndRotation(2.0F, -1.0F, 3.0F, 0.0F, -0.4189F, 0.0F));

		// The 1-pixel block spans x -3..-2, reflecting the left one's 2..3 so it stays in line
		// with this barrel's rails.
		PartDefinition wm_barrel_boost_right = barrel_right.addOrReplaceChild("wm_barrel_boost_right", CubeListBuilder.create().texOffs(84, 219).addBox(-0.5F, -5.0F, -5.0F, 1.0F, 1.0F, 7.0F, new CubeDeformation(-0.03F))
		.texOffs(106, 219).addBox(-3.0F, -1.0F, -9.9F, 1.0F, 1.0F, 1.0F, new CubeDeformation(-0.04F)), PartPose.offset(0.0F, 0.0F, 0.0F));

		// The left wing pivots at (-5, -3, 0) with yaw 0.6981 rad (about 40 degrees) and a small
		// roll of 0.0524 (about 3 degrees), so its 20 boxes, running toward negative z down to
		// -22, splay outward. The last four pairs taper in steps; a -0.32 deformation on a 2-pixel
		// cube leaves 2 - 2×0.32 = 1.36 per side against 1.88 for -0.06.
		PartDefinition wm_wing_left = turret_head.addOrReplaceChild("wm_wing_left", CubeListBuilder.create().texOffs(0, 128).addBox(-3.0F, -2.0F, -3.0F, 2.0F, 3.0F, 4.0F, new CubeDeformation(0.05F))
		.texOffs(13, 128).addBox(-4.0F, -2.0F, -12.0F, 3.0F, 3.0F, 10.0F, new CubeDeformation(-0.06F))
		.texOffs(40, 128).addBox(-5.0F, -3.0F, -12.0F, 5.0F, 1.0F, 11.0F, new CubeDeformation(0.04F))
		.texOffs(73, 128).addBox(-5.0F, 1.0F, -12.0F, 5.0F, 1.0F, 11.0F, new CubeDeformation(0.04F))
		.texOffs(106, 128).addBox(-6.0F, -2.0F, -11.0F, 2.0F, 3.0F, 9.0F, new CubeDeformation(0.06F))
		.texOffs(0, 142).addBox(-1.0F, -1.0F, -12.0F, 1.0F, 1.0F, 9.0F, new CubeDeformation(0.03F))
		.texOffs(21, 142).addBox(-5.0F, -2.0F, -14.0F, 4.0F, 3.0F, 2.0F, new CubeDeformation(0.02F))
		.texOffs(34, 142).addBox(-4.0F, -4.0F, -10.0F, 3.0F, 1.0F, 8.0F, new CubeDeformation(0.02F))
		.texOffs(57, 142).addBox(-6.0F, -1.0F, -14.0F, 1.0F, 1.0F, 8.0F, new CubeDeformation(-0.02F))
		.texOffs(76, 142).addBox(-8.0F, -1.0F, -17.0F, 2.0F, 2.0F, 10.0F, new CubeDeformation(0.0F))
		.texOffs(101, 142).addBox(-9.0F, -1.0F, -11.0F, 1.0F, 2.0F, 3.0F, new CubeDeformation(-0.08F))
		.texOffs(110, 142).addBox(-8.0F, -1.0F, -19.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(-0.06F))
		.texOffs(119, 142).addBox(-8.0F, -1.0F, -20.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(-0.32F))
		.texOffs(0, 155).addBox(-8.0F, -1.0F, -7.0F, 2.0F, 2.0F, 1.0F, new CubeDeformation(-0.16F))
		.texOffs(7, 155).addBox(-4.0F, -1.0F, -15.0F, 1.0F, 1.0F, 3.0F, new CubeDeformation(-0.03F))
		.texOffs(16, 155).addBox(-5.0F, -3.0F, -19.0F, 2.0F, 2.0F, 8.0F, new CubeDeformation(-0.06F))
		.texOffs(37, 155).addBox(-5.0F, -4.0F, -15.0F, 1.0F, 1.0F, 3.0F, new CubeDeformation(-0.05F))
		.texOffs(46, 155).addBox(-5.0F, -3.0F, -21.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(-0.06F))
		.texOffs(55, 155).addBox(-5.0F, -3.0F, -22.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(-0.32F))
		.texOffs(64, 155).addBox(-5.0F, -3.0F, -11.0F, 2.0F, 2.0F, 1.0F, new CubeDeformation(-0.18F)), PartPose.offsetAndRotation(-5.0F, -3.0F, 0.0F, 0.0F, 0.6981F, 0.0524F));

		// This mirrors the left wing with offset x +5, yaw -0.6981 and roll -0.0524, and holds 16
		// boxes. The four tip boxes that the left wing carries inline are held here by the two
		// children below.
		PartDefinition wm_wing_right = turret_head.addOrReplaceChild("wm_wing_right", CubeListBuilder.create().texOffs(71, 155).addBox(1.0F, -2.0F, -3.0F, 2.0F, 3.0F, 4.0F, new CubeDeformation(0.05F))
		.texOffs(84, 155).addBox(1.0F, -2.0F, -12.0F, 3.0F, 3.0F, 10.0F, new CubeDeformation(-0.06F))
		.texOffs(0, 169).addBox(0.0F, -3.0F, -12.0F, 5.0F, 1.0F, 11.0F, new CubeDeformation(0.04F))
		.texOffs(33, 169).addBox(0.0F, 1.0F, -12.0F, 5.0F, 1.0F, 11.0F, new CubeDeformation(0.04F))
		.texOffs(66, 169).addBox(4.0F, -2.0F, -11.0F, 2.0F, 3.0F, 9.0F, new CubeDeformation(0.06F))
		.texOffs(89, 169).addBox(0.0F, -1.0F, -12.0F, 1.0F, 1.0F, 9.0F, new CubeDeformation(0.03F))
		.texOffs(110, 169).addBox(1.0F, -2.0F, -14.0F, 4.0F, 3.0F, 2.0F, new CubeDeformation(0.02F))
		.texOffs(0, 182).addBox(1.0F, -4.0F, -10.0F, 3.0F, 1.0F, 8.0F, new CubeDeformation(0.02F))
		.texOffs(23, 182).addBox(5.0F, -1.0F, -14.0F, 1.0F, 1.0F, 8.0F, new CubeDeformation(-0.02F))
		.texOffs(42, 182).addBox(6.0F, -1.0F, -17.0F, 2.0F, 2.0F, 10.0F, new CubeDeformation(0.0F))
		.texOffs(67, 182).addBox(8.0F, -1.0F, -11.0F, 1.0F, 2.0F, 3.0F, new CubeDeformation(-0.08F))
		.texOffs(94, 182).addBox(6.0F, -1.0F, -7.0F, 2.0F, 2.0F, 1.0F, new CubeDeformation(-0.16F))
		.texOffs(101, 182).addBox(3.0F, -1.0F, -15.0F, 1.0F, 1.0F, 3.0F, new CubeDeformation(-0.03F))
		.texOffs(0, 195).addBox(3.0F, -3.0F, -19.0F, 2.0F, 2.0F, 8.0F, new CubeDeformation(-0.06F))
		.texOffs(21, 195).addBox(4.0F, -4.0F, -15.0F, 1.0F, 1.0F, 3.0F, new CubeDeformation(-0.05F))
		.texOffs(48, 195).addBox(3.0F, -3.0F, -11.0F, 2.0F, 2.0F, 1.0F, new CubeDeformation(-0.18F)), PartPose.offsetAndRotation(5.0F, -3.0F, 0.0F, 0.0F, -0.6981F, -0.0524F));

		// The pivot (4, -2, -21) with box x and y -1..1 reproduces x 3..5, y -3..-1, z -22..-20
		// and -21..-19. That is the reflection of the left wing's inline tip boxes at x -5..-3,
		// with the same -0.32 and -0.06 shrink. The -90 degree roll leaves these centered cubes'
		// footprint unchanged and only turns which texture faces point where.
		PartDefinition wm_m2_tip_R_r1 = wm_wing_right.addOrReplaceChild("wm_m2_tip_R_r1", CubeListBuilder.create().texOffs(39, 195).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(-0.32F))
		.texOffs(30, 195).addBox(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(-0.06F)), PartPose.offsetAndRotation(4.0F, -2.0F, -21.0F, 0.0F, 0.0F, -1.5708F));

		// The same scheme at pivot (7, 0, -19) reproduces x 6..8, y -1..1, z -20..-18 and
		// -19..-17, reflecting the left wing's boxes at x -8..-6.
		PartDefinition wm_m1_tip_R_r1 = wm_wing_right.addOrReplaceChild("wm_m1_tip_R_r1", CubeListBuilder.create().texOffs(85, 182).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(-0.32F))
		.texOffs(76, 182).addBox(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(-0.06F)), PartPose.offsetAndRotation(7.0F, 0.0F, -19.0F, 0.0F, 0.0F, -1.5708F));

		// An empty pivot at (-6, -3, 4); posing it moves all six shield pieces below as one group.
		PartDefinition pd_shield_left = turret_head.addOrReplaceChild("pd_shield_left", CubeListBuilder.create(), PartPose.offset(-6.0F, -3.0F, 4.0F));

		// The anchor's pivot is 4 below the group, at y 1 relative to the head, with yaw 0.5934
		// and roll -0.2793.
		PartDefinition pd_anchor_leg_L_r1 = pd_shield_left.addOrReplaceChild("pd_anchor_leg_L_r1", CubeListBuilder.create().texOffs(9, 206).addBox(-2.0F, -1.0F, -1.0F, 3.0F, 2.0F, 2.0F, new CubeDeformation(0.02F)), PartPose.offsetAndRotation(0.0F, 4.0F, 2.0F, 0.0F, 0.5934F, -0.2793F));

		PartDefinition pd_rim_strut_b_L_r1 = pd_shield_left.addOrReplaceChild("pd_rim_strut_b_L_r1", CubeListBuilder.create().texOffs(0, 206).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 1.0F, 2.0F, new CubeDeformation(-0.04F)), PartPose.offsetAndRotation(-1.0F, 0.0F, 3.0F, 0.0F, 0.6981F, -0.1047F));

		PartDefinition pd_rim_tail_L_r1 = pd_shield_left.addOrReplaceChild("pd_rim_tail_L_r1", CubeListBuilder.create().texOffs(115, 195).addBox(-2.0F, -2.0F, 0.0F, 4.0F, 3.0F, 1.0F, new CubeDeformation(-0.02F)), PartPose.offsetAndRotation(1.0F, 0.0F, 5.0F, 0.0F, 0.4538F, -0.0698F));

		PartDefinition pd_rim_rear_L_r1 = pd_shield_left.addOrReplaceChild("pd_rim_rear_L_r1", CubeListBuilder.create().texOffs(102, 195).addBox(-1.0F, -2.0F, -2.0F, 1.0F, 3.0F, 5.0F, new CubeDeformation(0.02F)), PartPose.offsetAndRotation(-2.0F, 0.0F, 2.0F, 0.0F, 0.7679F, -0.1745F));

		PartDefinition pd_tail_claw_L_r1 = pd_shield_left.addOrReplaceChild("pd_tail_claw_L_r1", CubeListBuilder.create().texOffs(91, 195).addBox(-2.0F, -2.0F, -1.0F, 3.0F, 4.0F, 2.0F, new CubeDeformation(0.04F)), PartPose.offsetAndRotation(3.0F, -1.0F, 3.0F, 0.0F, 0.4189F, 0.0F));

		// The rim and rear pieces each take their own yaw, from 0.4189 to 0.8378 rad (about 24 to
		// 48 degrees), mostly with small negative rolls, so no two of them face quite the same
		// way.
		PartDefinition pd_rear_arc_L_r1 = pd_shield_left.addOrReplaceChild("pd_rear_arc_L_r1", CubeListBuilder.create().texOffs(74, 195).addBox(-2.0F, -3.0F, -2.0F, 4.0F, 5.0F, 4.0F, new CubeDeformation(0.03F)), PartPose.offsetAndRotation(0.0F, 0.0F, 3.0F, 0.0F, 0.8378F, -0.1047F));

		PartDefinition pd_rear_flank_L_r1 = pd_shield_left.addOrReplaceChild("pd_rear_flank_L_r1", CubeListBuilder.create().texOffs(55, 195).addBox(-2.0F, -3.0F, -2.0F, 4.0F, 5.0F, 5.0F, new CubeDeformation(0.05F)), PartPose.offsetAndRotation(-2.0F, 0.0F, -1.0F, 0.0F, 0.5934F, -0.1396F));

		// This mirrors pd_shield_left: the group offset x becomes +6, and each child negates its x
		// offset, yaw and roll. Off-center boxes are also reflected, for example anchor -2..1
		// becomes -1..2 and rim rear -1..0 becomes 0..1.
		PartDefinition pd_shield_right = turret_head.addOrReplaceChild("pd_shield_right", CubeListBuilder.create(), PartPose.offset(6.0F, -3.0F, 4.0F));

		PartDefinition pd_anchor_leg_R_r1 = pd_shield_right.addOrReplaceChild("pd_anchor_leg_R_r1", CubeListBuilder.create().texOffs(100, 206).addBox(-1.0F, -1.0F, -1.0F, 3.0F, 2.0F, 2.0F, new CubeDeformation(0.02F)), PartPose.offsetAndRotation(0.0F, 4.0F, 2.0F, 0.0F, -0.5934F, 0.2793F));

		PartDefinition pd_rim_strut_b_R_r1 = pd_shield_right.addOrReplaceChild("pd_rim_strut_b_R_r1", CubeListBuilder.create().texOffs(91, 206).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 1.0F, 2.0F, new CubeDeformation(-0.04F)), PartPose.offsetAndRotation(1.0F, 0.0F, 3.0F, 0.0F, -0.6981F, 0.1047F));

		PartDefinition pd_rim_tail_R_r1 = pd_shield_right.addOrReplaceChild("pd_rim_tail_R_r1", CubeListBuilder.create().texOffs(80, 206).addBox(-2.0F, -2.0F, 0.0F, 4.0F, 3.0F, 1.0F, new CubeDeformation(-0.02F)), PartPose.offsetAndRotation(-1.0F, 0.0F, 5.0F, 0.0F, -0.4538F, 0.0698F));

		PartDefinition pd_rim_rear_R_r1 = pd_shield_right.addOrReplaceChild("pd_rim_rear_R_r1", CubeListBuilder.create().texOffs(67, 206).addBox(0.0F, -2.0F, -2.0F, 1.0F, 3.0F, 5.0F, new CubeDeformation(0.02F)), PartPose.offsetAndRotation(2.0F, 0.0F, 2.0F, 0.0F, -0.7679F, 0.1745F));

		PartDefinition pd_tail_claw_R_r1 = pd_shield_right.addOrReplaceChild("pd_tail_claw_R_r1", CubeListBuilder.create().texOffs(56, 206).addBox(-1.0F, -2.0F, -1.0F, 3.0F, 4.0F, 2.0F, new CubeDeformation(0.04F)), PartPose.offsetAndRotation(-3.0F, -1.0F, 3.0F, 0.0F, -0.4189F, 0.0F));

		PartDefinition pd_rear_arc_R_r1 = pd_shield_right.addOrReplaceChild("pd_rear_arc_R_r1", CubeListBuilder.create().texOffs(39, 206).addBox(-2.0F, -3.0F, -2.0F, 4.0F, 5.0F, 4.0F, new CubeDeformation(0.03F)), PartPose.offsetAndRotation(0.0F, 0.0F, 3.0F, 0.0F, -0.8378F, 0.1047F));

		PartDefinition pd_rear_flank_R_r1 = pd_shield_right.addOrReplaceChild("pd_rear_flank_R_r1", CubeListBuilder.create().texOffs(20, 206).addBox(-2.0F, -3.0F, -2.0F, 4.0F, 5.0F, 5.0F, new CubeDeformation(0.05F)), PartPose.offsetAndRotation(2.0F, 0.0F, -1.0F, 0.0F, -0.5934F, 0.1396F));

		// Empty pivots at x ±7, z -2 hold each side's bevel and core. Bevels sit at z -6 (head z
		// -8) with yaw ±0.5934, cores at z -4 with yaw ±0.2443, and both roll ∓0.1745 to mirror
		// the sides.
		PartDefinition pd_wedge_left = turret_head.addOrReplaceChild("pd_wedge_left", CubeListBuilder.create(), PartPose.offset(-7.0F, -3.0F, -2.0F));

		PartDefinition pd_wedge_bevel_f_L_r1 = pd_wedge_left.addOrReplaceChild("pd_wedge_bevel_f_L_r1", CubeListBuilder.create().texOffs(0, 217).addBox(-1.0F, -2.0F, -2.0F, 2.0F, 3.0F, 2.0F, new CubeDeformation(-0.04F)), PartPose.offsetAndRotation(-1.0F, 0.0F, -6.0F, 0.0F, 0.5934F, -0.1745F));

		PartDefinition pd_wedge_core_L_r1 = pd_wedge_left.addOrReplaceChild("pd_wedge_core_L_r1", CubeListBuilder.create().texOffs(111, 206).addBox(-1.0F, -2.0F, -2.0F, 2.0F, 3.0F, 4.0F, new CubeDeformation(0.04F)), PartPose.offsetAndRotation(-1.0F, 0.0F, -4.0F, 0.0F, 0.2443F, -0.1745F));

		PartDefinition pd_wedge_right = turret_head.addOrReplaceChild("pd_wedge_right", CubeListBuilder.create(), PartPose.offset(7.0F, -3.0F, -2.0F));

		PartDefinition pd_wedge_bevel_f_R_r1 = pd_wedge_right.addOrReplaceChild("pd_wedge_bevel_f_R_r1", CubeListBuilder.create().texOffs(31, 217).addBox(-1.0F, -2.0F, -2.0F, 2.0F, 3.0F, 2.0F, new CubeDeformation(-0.04F)), PartPose.offsetAndRotation(1.0F, 0.0F, -6.0F, 0.0F, -0.5934F, 0.1745F));

		PartDefinition pd_wedge_core_R_r1 = pd_wedge_right.addOrReplaceChild("pd_wedge_core_R_r1", CubeListBuilder.create().texOffs(18, 217).addBox(-1.0F, -2.0F, -2.0F, 2.0F, 3.0F, 4.0F, new CubeDeformation(0.04F)), PartPose.offsetAndRotation(1.0F, 0.0F, -4.0F, 0.0F, -0.2443F, 0.1745F));

		// An empty pivot 6 above turret_head; its two 2×2×4 blocks sit at x ±4 with rolls of
		// ±0.4887 rad, about 28 degrees.
		PartDefinition pd_crown = turret_head.addOrReplaceChild("pd_crown", CubeListBuilder.create(), PartPose.offset(0.0F, -6.0F, 0.0F));

		PartDefinition pd_crown_R_r1 = pd_crown.addOrReplaceChild("pd_crown_R_r1", CubeListBuilder.create().texOffs(0, 228).addBox(-1.0F, -2.0F, -2.0F, 2.0F, 2.0F, 4.0F, new CubeDeformation(0.03F)), PartPose.offsetAndRotation(4.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.4887F));

		PartDefinition pd_crown_L_r1 = pd_crown.addOrReplaceChild("pd_crown_L_r1", CubeListBuilder.create().texOffs(113, 217).addBox(-1.0F, -2.0F, -2.0F, 2.0F, 2.0F, 4.0F, new CubeDeformation(0.03F)), PartPose.offsetAndRotation(-4.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.4887F));

		// This part hangs from bone, not from turret_head, so posing the head or the yaw group
		// does not move it. Its 1.2×1.0×2.6 box is centered on bone's pivot and is drawn with
		// everything else.
		PartDefinition shell_casing = bone.addOrReplaceChild("shell_casing", CubeListBuilder.create().texOffs(32, 245).addBox(-0.6F, -0.5F, -1.3F, 1.2F, 1.0F, 2.6F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 0.0F, 0.0F));
		// UVs are divided by 128 and 256, so every texOffs is a pixel position in an image of that
		// size. For example, texOffs(46, 245) on a 6.4×0.6×6.4 box needs a net 6.4 + 0.6 = 7 rows
		// tall, reaching row 252 inside the 256. A texture of another size is sampled by the same
		// fractions, so pixel positions only line up at 128 by 256.
		return LayerDefinition.create(meshdefinition, 128, 256);
	}

	/**
	 * The body is empty, so the entity, age and head angles passed in are not used, and every part
	 * keeps the pose set in createBodyLayer unless it is changed through getRootPart.
	 */
	@Override
	public void setupAnim(TurretConstructEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
	}

	@Override
	public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
		// bone.render pushes the pose stack, applies each part's offset and rotation, draws its
		// boxes and recurses into visible children, then pops, so the caller's stack comes back as
		// it was passed. The same light, overlay and packed color reach every box, and since the
		// baked root has only this one child, the whole mesh is drawn.
		bone.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
	}
}
