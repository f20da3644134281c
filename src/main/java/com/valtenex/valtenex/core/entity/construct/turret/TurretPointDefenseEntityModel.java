/*
 * Defines a turret entity model's fixed geometry as a tree of parts and draws it. createBodyLayer
 * builds the tree once as a mesh with a 128 by 256 texture. The tree has a root part named bone,
 * which carries the base and legs, a yaw section, a head above that with its guns and armour, and
 * a shell_casing block. The constructor receives the baked root of such a layer and keeps only its
 * bone child. renderToBuffer draws that child, and its children are drawn with it. setupAnim is
 * empty, so every frame draws the poses set in createBodyLayer.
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
 * Typed to TurretConstructEntity, but setupAnim ignores its entity argument, so every such entity
 * renders with the same pose.
 */
public class TurretPointDefenseEntityModel extends EntityModel<TurretConstructEntity> {
	/**
	 * Key for this model layer, with namespace valtenex, path turret_point_defense and layer name
	 * main. The constructor expects a root baked from a definition that has a child named bone, as
	 * the one from createBodyLayer does.
	 */
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("valtenex", "turret_point_defense"), "main");
	/**
	 * The only part kept. Every box in the model hangs below it, so drawing or transforming it
	 * affects the whole turret.
	 */
	private final ModelPart bone;

	public TurretPointDefenseEntityModel(ModelPart root) {
		// Uses entityCutoutNoCull as the render-type factory. Pixels are kept or discarded by
		// their alpha, and back faces are not culled, so thin plates show from both sides.
		super(RenderType::entityCutoutNoCull);
		// getChild looks the part up by name, so this string has to match the bone name used in
		// createBodyLayer. Renaming one without the other breaks construction.
		this.bone = root.getChild("bone");
	}

	/**
	 * Exposes the same part that renderToBuffer draws. Its descendants can be reached from it by
	 * the names given in createBodyLayer, for example
	 * getChild("turret_yaw").getChild("turret_head").
	 */
	public ModelPart getRootPart() {
		return this.bone;
	}

	/**
	 * Builds the part tree. Offsets are in model pixels and relative to the parent part, and Y
	 * grows downward, so a negative Y raises a part. Rotations are radians about the part's own
	 * offset point: 0.7854 is 45 degrees, 0.3142 is 18 degrees and 0.1745 is 10 degrees. Base and
	 * yaw pieces read texture rows from 176 down. Most head pieces read rows 0 to 83, and the
	 * shield, wedge and crown pieces read rows 128 to 159.
	 */
	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		// The mesh root itself holds no boxes. Its only child is bone, which is what the
		// constructor keeps.
		PartDefinition partdefinition = meshdefinition.getRoot();

		// The Y offset of 24 puts the origin of everything below at model Y 24. The feet built
		// below end at Y 0 in this space, so the rest of the turret is stacked upward with
		// negative Y.
		PartDefinition bone = partdefinition.addOrReplaceChild("bone", CubeListBuilder.create(), PartPose.offset(0.0F, 24.0F, 0.0F));

		// Base block made of stacked boxes centred on X and Z. The widest plate is 8.4 square and
		// spans Y -2.8 to -1.1, and a 7.4 plate sits above it. Four small lugs reach ±3.45 to
		// ±4.15 on its four sides, and a 6.4 cap tops it at Y -4.35. The four lugs all use
		// texOffs(80,176), so they sample the same texture patch and repaint together.
		PartDefinition base_legs = bone.addOrReplaceChild("base_legs", CubeListBuilder.create().texOffs(0, 176).addBox(-4.2F, -2.8F, -4.2F, 8.4F, 1.7F, 8.4F, new CubeDeformation(0.0F))
		.texOffs(60, 176).addBox(-3.7F, -3.8F, -3.7F, 7.4F, 1.2F, 7.4F, new CubeDeformation(0.0F))
		.texOffs(80, 176).addBox(-0.9F, -3.75F, -4.15F, 1.8F, 1.1F, 0.7F, new CubeDeformation(0.0F))
		.texOffs(80, 176).addBox(-0.9F, -3.75F, 3.45F, 1.8F, 1.1F, 0.7F, new CubeDeformation(0.0F))
		.texOffs(80, 176).addBox(-4.15F, -3.75F, -0.9F, 0.7F, 1.1F, 1.8F, new CubeDeformation(0.0F))
		.texOffs(80, 176).addBox(3.45F, -3.75F, -0.9F, 0.7F, 1.1F, 1.8F, new CubeDeformation(0.0F))
		.texOffs(46, 187).addBox(-3.2F, -4.35F, -3.2F, 6.4F, 0.6F, 6.4F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 0.0F, 0.0F));

		// A second ring stack turned 45 degrees about Y, so its square plates sit diagonal to the
		// base plates. Its pivot is at Y -4.05 and its boxes extend downward from there. For
		// example, the 7.8 plate spans Y 1.45 to 2.75 locally, which is -2.6 to -1.3 in base_legs
		// space. The -0.04 deformation shrinks that plate by 0.04 on every face.
		base_legs.addOrReplaceChild("slew_energy_ring_diag_r1", CubeListBuilder.create().texOffs(46, 187).addBox(-3.02F, -0.23F, -3.02F, 6.04F, 0.46F, 6.04F, new CubeDeformation(0.0F))
		.texOffs(0, 176).addBox(-3.45F, 0.37F, -3.45F, 6.9F, 0.96F, 6.9F, new CubeDeformation(0.0F))
		.texOffs(60, 176).addBox(-3.9F, 1.45F, -3.9F, 7.8F, 1.3F, 7.8F, new CubeDeformation(-0.04F))
		.texOffs(46, 187).addBox(-2.2F, 2.55F, -2.2F, 4.4F, 1.2F, 4.4F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -4.05F, 0.0F, 0.0F, -0.7854F, 0.0F));

		// Four legs follow, each made of a claw, foot, knee trim, knee armour and strut, with one
		// texture patch per kind. The corner is marked by sign: br at +X +Z, bl at -X +Z, fr at +X
		// -Z and fl at -X -Z. A mirror in either axis flips the Y rotation, and an X mirror also
		// flips the Z roll. The claw box is 1.0 tall at Y -0.5, so it spans -1.0 to 0.
		base_legs.addOrReplaceChild("leg_br_claw_r1", CubeListBuilder.create().texOffs(60, 176).addBox(-0.9F, -0.5F, -0.9F, 1.8F, 1.0F, 1.8F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(7.7F, -0.5F, 6.3F, 0.0F, -0.7854F, 0.0F));

		// The foot box is 1.7 tall and centred on Y -0.85, so its bottom face is at Y 0, level
		// with the bone origin.
		base_legs.addOrReplaceChild("leg_br_foot_r1", CubeListBuilder.create().texOffs(16, 187).addBox(-1.5F, -0.85F, -1.5F, 3.0F, 1.7F, 3.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(6.7F, -0.85F, 5.1F, 0.0F, -0.7854F, 0.0F));

		// Knee trim and armour roll 0.3142 rad (18 degrees) and turn 0.733 rad (42 degrees) about
		// Y. Their pivots nearly match, 4.75,-2.65 against 4.8,-2.4, so the two boxes overlap
		// around the same point.
		base_legs.addOrReplaceChild("leg_br_knee_trim_r1", CubeListBuilder.create().texOffs(104, 176).addBox(-0.55F, -0.4F, -0.55F, 1.1F, 0.8F, 1.1F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(4.75F, -2.65F, 3.5F, 0.0F, -0.733F, 0.3142F));

		base_legs.addOrReplaceChild("leg_br_knee_armor_r1", CubeListBuilder.create().texOffs(34, 176).addBox(-1.3F, -0.55F, -0.95F, 2.6F, 1.1F, 1.9F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(4.8F, -2.4F, 3.45F, 0.0F, -0.733F, 0.3142F));

		// The strut box starts at X -0.4 and is 4.0 long. From its pivot at X 3.0 it covers 2.6 to
		// 6.6, reaching outward toward the foot at 6.7.
		base_legs.addOrReplaceChild("leg_br_strut_r1", CubeListBuilder.create().texOffs(0, 176).addBox(-0.4F, -0.7F, -1.0F, 4.0F, 1.5F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(3.0F, -2.0F, 3.2F, 0.0F, -0.733F, 0.2793F));

		base_legs.addOrReplaceChild("leg_bl_claw_r1", CubeListBuilder.create().texOffs(60, 176).addBox(-0.9F, -0.5F, -0.9F, 1.8F, 1.0F, 1.8F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-7.7F, -0.5F, 6.3F, 0.0F, 0.7854F, 0.0F));

		base_legs.addOrReplaceChild("leg_bl_foot_r1", CubeListBuilder.create().texOffs(16, 187).addBox(-1.5F, -0.85F, -1.5F, 3.0F, 1.7F, 3.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-6.7F, -0.85F, 5.1F, 0.0F, 0.7854F, 0.0F));

		base_legs.addOrReplaceChild("leg_bl_knee_trim_r1", CubeListBuilder.create().texOffs(104, 176).addBox(-0.55F, -0.4F, -0.55F, 1.1F, 0.8F, 1.1F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-4.75F, -2.65F, 3.5F, 0.0F, 0.733F, -0.3142F));

		base_legs.addOrReplaceChild("leg_bl_knee_armor_r1", CubeListBuilder.create().texOffs(34, 176).addBox(-1.3F, -0.55F, -0.95F, 2.6F, 1.1F, 1.9F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-4.8F, -2.4F, 3.45F, 0.0F, 0.733F, -0.3142F));

		// Box origin -3.6 with length 4.0 gives -3.6 to 0.4, the X mirror of the +X struts' -0.4
		// to 3.6, so this strut reaches toward -X.
		base_legs.addOrReplaceChild("leg_bl_strut_r1", CubeListBuilder.create().texOffs(0, 176).addBox(-3.6F, -0.7F, -1.0F, 4.0F, 1.5F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-3.0F, -2.0F, 3.2F, 0.0F, 0.733F, -0.2793F));

		base_legs.addOrReplaceChild("leg_fr_claw_r1", CubeListBuilder.create().texOffs(60, 176).addBox(-0.9F, -0.5F, -0.9F, 1.8F, 1.0F, 1.8F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(7.7F, -0.5F, -6.3F, 0.0F, 0.7854F, 0.0F));

		base_legs.addOrReplaceChild("leg_fr_foot_r1", CubeListBuilder.create().texOffs(16, 187).addBox(-1.5F, -0.85F, -1.5F, 3.0F, 1.7F, 3.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(6.7F, -0.85F, -5.1F, 0.0F, 0.7854F, 0.0F));

		base_legs.addOrReplaceChild("leg_fr_knee_trim_r1", CubeListBuilder.create().texOffs(104, 176).addBox(-0.55F, -0.4F, -0.55F, 1.1F, 0.8F, 1.1F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(4.75F, -2.65F, -3.5F, 0.0F, 0.733F, 0.3142F));

		base_legs.addOrReplaceChild("leg_fr_knee_armor_r1", CubeListBuilder.create().texOffs(34, 176).addBox(-1.3F, -0.55F, -0.95F, 2.6F, 1.1F, 1.9F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(4.8F, -2.4F, -3.45F, 0.0F, 0.733F, 0.3142F));

		// The front-right strut keeps the +X box origin and roll sign of the back-right one. Only
		// the Z offset and the Y rotation change sign.
		base_legs.addOrReplaceChild("leg_fr_strut_r1", CubeListBuilder.create().texOffs(0, 176).addBox(-0.4F, -0.7F, -1.0F, 4.0F, 1.5F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(3.0F, -2.0F, -3.2F, 0.0F, 0.733F, 0.2793F));

		base_legs.addOrReplaceChild("leg_fl_claw_r1", CubeListBuilder.create().texOffs(60, 176).addBox(-0.9F, -0.5F, -0.9F, 1.8F, 1.0F, 1.8F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-7.7F, -0.5F, -6.3F, 0.0F, -0.7854F, 0.0F));

		base_legs.addOrReplaceChild("leg_fl_foot_r1", CubeListBuilder.create().texOffs(16, 187).addBox(-1.5F, -0.85F, -1.5F, 3.0F, 1.7F, 3.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-6.7F, -0.85F, -5.1F, 0.0F, -0.7854F, 0.0F));

		base_legs.addOrReplaceChild("leg_fl_knee_trim_r1", CubeListBuilder.create().texOffs(104, 176).addBox(-0.55F, -0.4F, -0.55F, 1.1F, 0.8F, 1.1F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-4.75F, -2.65F, -3.5F, 0.0F, -0.733F, -0.3142F));

		base_legs.addOrReplaceChild("leg_fl_knee_armor_r1", CubeListBuilder.create().texOffs(34, 176).addBox(-1.3F, -0.55F, -0.95F, 2.6F, 1.1F, 1.9F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-4.8F, -2.4F, -3.45F, 0.0F, -0.733F, -0.3142F));

		base_legs.addOrReplaceChild("leg_fl_strut_r1", CubeListBuilder.create().texOffs(0, 176).addBox(-3.6F, -0.7F, -1.0F, 4.0F, 1.5F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-3.0F, -2.0F, -3.2F, 0.0F, -0.733F, -0.2793F));

		// Upper section pivoting at Y -4.2 above the base. Its own boxes are a 7.2 by 6.4 deck, a
		// central post, and two side pillars at X -5.1 to -3.7 and 3.7 to 5.1 rising to Y -6.2.
		// Each pillar is topped by a 1.8 block and a 0.6 stub at X -6.4 to -5.8 or 5.8 to 6.4.
		// Rotating this part about Y would carry the head and everything under it, but not
		// base_legs.
		PartDefinition turret_yaw = bone.addOrReplaceChild("turret_yaw", CubeListBuilder.create().texOffs(0, 176).addBox(-3.6F, -0.9F, -3.2F, 7.2F, 0.9F, 6.4F, new CubeDeformation(0.0F))
		.texOffs(60, 176).addBox(-1.5F, -2.5F, -1.5F, 3.0F, 1.8F, 3.0F, new CubeDeformation(0.0F))
		.texOffs(46, 187).addBox(-0.9F, -2.2F, -1.7F, 1.8F, 1.2F, 3.4F, new CubeDeformation(0.0F))
		.texOffs(60, 176).addBox(-5.1F, -6.2F, -1.5F, 1.4F, 3.5F, 3.0F, new CubeDeformation(0.0F))
		.texOffs(60, 176).addBox(3.7F, -6.2F, -1.5F, 1.4F, 3.5F, 3.0F, new CubeDeformation(0.0F))
		.texOffs(80, 176).addBox(-5.5F, -6.8F, -1.4F, 1.8F, 2.8F, 2.8F, new CubeDeformation(0.0F))
		.texOffs(46, 187).addBox(-6.4F, -6.0F, -0.6F, 0.6F, 1.2F, 1.2F, new CubeDeformation(0.0F))
		.texOffs(80, 176).addBox(3.7F, -6.8F, -1.4F, 1.8F, 2.8F, 2.8F, new CubeDeformation(0.0F))
		.texOffs(46, 187).addBox(5.8F, -6.0F, -0.6F, 0.6F, 1.2F, 1.2F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -4.2F, 0.0F));

		// One part holds both trunnion caps. With the pivot at X 5.65, the boxes at local X -0.35
		// to 0.35 land at 5.3 to 6.0, and those at -11.65 to -10.95 land at -6.0 to -5.3,
		// symmetric about X 0. The pivot height of -5.4 equals the turret_head offset, so the caps
		// sit on the head's pivot axis. The -45 degree X turn shows their square ends edge-on.
		turret_yaw.addOrReplaceChild("trunnion_R_cap_armor_r1", CubeListBuilder.create().texOffs(34, 176).addBox(-0.35F, -1.0F, -1.0F, 0.7F, 2.0F, 2.0F, new CubeDeformation(0.0F))
		.texOffs(0, 176).addBox(-1.85F, -1.3F, -1.3F, 1.6F, 2.6F, 2.6F, new CubeDeformation(-0.03F))
		.texOffs(34, 176).addBox(-11.65F, -1.0F, -1.0F, 0.7F, 2.0F, 2.0F, new CubeDeformation(0.0F))
		.texOffs(0, 176).addBox(-11.05F, -1.3F, -1.3F, 1.6F, 2.6F, 2.6F, new CubeDeformation(-0.03F)), PartPose.offsetAndRotation(5.65F, -5.4F, 0.0F, -0.7854F, 0.0F, 0.0F));

		// Four hydraulic rod and cylinder pairs. The back ones at +Z pitch +0.384 rad (about 22
		// degrees), the front ones at -Z pitch -0.384, and the side roll changes sign with X. Each
		// cylinder sits below its rod, at Y -1.7 against -3.9, and rolls further, 0.2094 against
		// 0.1396.
		turret_yaw.addOrReplaceChild("hydro_BR_rod_r1", CubeListBuilder.create().texOffs(118, 176).addBox(-0.3F, -1.3F, -0.4F, 0.6F, 2.6F, 0.8F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(4.0F, -3.9F, 1.9F, 0.384F, 0.0F, 0.1396F));

		turret_yaw.addOrReplaceChild("hydro_BR_cyl_r1", CubeListBuilder.create().texOffs(60, 176).addBox(-0.6F, -1.3F, -0.6F, 1.2F, 2.6F, 1.2F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(3.9F, -1.7F, 2.3F, 0.384F, 0.0F, 0.2094F));

		turret_yaw.addOrReplaceChild("hydro_FR_rod_r1", CubeListBuilder.create().texOffs(118, 176).addBox(-0.3F, -1.3F, -0.4F, 0.6F, 2.6F, 0.8F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(4.0F, -3.9F, -1.9F, -0.384F, 0.0F, 0.1396F));

		turret_yaw.addOrReplaceChild("hydro_FR_cyl_r1", CubeListBuilder.create().texOffs(60, 176).addBox(-0.6F, -1.3F, -0.6F, 1.2F, 2.6F, 1.2F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(3.9F, -1.7F, -2.3F, -0.384F, 0.0F, 0.2094F));

		// Yoke plates and outer armour roll 0.1745 rad (10 degrees). The lower truss below them
		// rolls 0.3142 rad (18 degrees), so it leans more than the plates above it.
		turret_yaw.addOrReplaceChild("yoke_R_crimson_plate_r1", CubeListBuilder.create().texOffs(104, 176).addBox(-0.45F, -1.0F, -1.1F, 0.9F, 2.0F, 2.2F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(5.55F, -3.0F, 0.0F, 0.0F, 0.0F, 0.1745F));

		turret_yaw.addOrReplaceChild("yoke_R_outer_armor_r1", CubeListBuilder.create().texOffs(34, 176).addBox(-0.55F, -1.9F, -1.8F, 1.1F, 3.8F, 3.6F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(5.25F, -3.1F, 0.0F, 0.0F, 0.0F, 0.1745F));

		turret_yaw.addOrReplaceChild("yoke_R_lower_truss_r1", CubeListBuilder.create().texOffs(0, 176).addBox(-0.9F, -1.6F, -1.7F, 1.8F, 3.1F, 3.4F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(3.6F, -1.8F, 0.0F, 0.0F, 0.0F, 0.3142F));

		turret_yaw.addOrReplaceChild("hydro_BL_rod_r1", CubeListBuilder.create().texOffs(118, 176).addBox(-0.3F, -1.3F, -0.4F, 0.6F, 2.6F, 0.8F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-4.0F, -3.9F, 1.9F, 0.384F, 0.0F, -0.1396F));

		turret_yaw.addOrReplaceChild("hydro_BL_cyl_r1", CubeListBuilder.create().texOffs(60, 176).addBox(-0.6F, -1.3F, -0.6F, 1.2F, 2.6F, 1.2F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-3.9F, -1.7F, 2.3F, 0.384F, 0.0F, -0.2094F));

		turret_yaw.addOrReplaceChild("hydro_FL_rod_r1", CubeListBuilder.create().texOffs(118, 176).addBox(-0.3F, -1.3F, -0.4F, 0.6F, 2.6F, 0.8F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-4.0F, -3.9F, -1.9F, -0.384F, 0.0F, -0.1396F));

		turret_yaw.addOrReplaceChild("hydro_FL_cyl_r1", CubeListBuilder.create().texOffs(60, 176).addBox(-0.6F, -1.3F, -0.6F, 1.2F, 2.6F, 1.2F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-3.9F, -1.7F, -2.3F, -0.384F, 0.0F, -0.2094F));

		// The left yoke set is the X mirror of the right: the X offsets are negated and the roll
		// signs flipped, with the same boxes and texture patches.
		turret_yaw.addOrReplaceChild("yoke_L_crimson_plate_r1", CubeListBuilder.create().texOffs(104, 176).addBox(-0.45F, -1.0F, -1.1F, 0.9F, 2.0F, 2.2F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-5.55F, -3.0F, 0.0F, 0.0F, 0.0F, -0.1745F));

		turret_yaw.addOrReplaceChild("yoke_L_outer_armor_r1", CubeListBuilder.create().texOffs(34, 176).addBox(-0.55F, -1.9F, -1.8F, 1.1F, 3.8F, 3.6F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-5.25F, -3.1F, 0.0F, 0.0F, 0.0F, -0.1745F));

		turret_yaw.addOrReplaceChild("yoke_L_lower_truss_r1", CubeListBuilder.create().texOffs(0, 176).addBox(-0.9F, -1.6F, -1.7F, 1.8F, 3.1F, 3.4F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-3.6F, -1.8F, 0.0F, 0.0F, 0.0F, -0.3142F));

		// The two conduits mirror each other in X offset and roll sign. Here the +X piece carries
		// the negative roll, the reverse of the yoke pieces above.
		turret_yaw.addOrReplaceChild("center_conduit_R_r1", CubeListBuilder.create().texOffs(118, 176).addBox(-1.3F, -0.5F, -0.5F, 2.6F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(2.5F, -1.3F, 0.0F, 0.0F, 0.0F, -0.3142F));

		turret_yaw.addOrReplaceChild("center_conduit_L_r1", CubeListBuilder.create().texOffs(118, 176).addBox(-1.3F, -0.5F, -0.5F, 2.6F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-2.5F, -1.3F, 0.0F, 0.0F, 0.0F, 0.3142F));

		// Glacis plates at Z ±3.4 pitch in opposite directions by 0.384 rad each, so the front and
		// back plates mirror each other across Z.
		turret_yaw.addOrReplaceChild("slew_glacis_B_r1", CubeListBuilder.create().texOffs(34, 176).addBox(-2.6F, -0.65F, -0.7F, 5.2F, 1.3F, 1.4F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -0.15F, 3.4F, -0.384F, 0.0F, 0.0F));

		turret_yaw.addOrReplaceChild("slew_glacis_F_r1", CubeListBuilder.create().texOffs(34, 176).addBox(-2.6F, -0.65F, -0.7F, 5.2F, 1.3F, 1.4F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -0.15F, -3.4F, 0.384F, 0.0F, 0.0F));

		// Empty pivot 5.4 above turret_yaw, which is 9.6 above the bone origin (4.2 + 5.4). All
		// head parts below are placed relative to this point, so a pitch on this part would swing
		// them around the trunnion axis.
		PartDefinition turret_head = turret_yaw.addOrReplaceChild("turret_head", CubeListBuilder.create(), PartPose.offset(0.0F, -5.4F, 0.0F));

		// The saddle shares the head's pivot, with an offset of 0. Two 1.0 wide blocks at X -3.5
		// to -2.5 and 2.5 to 3.5 flank a 5.2 by 4.4 body.
		PartDefinition gimbal_saddle = turret_head.addOrReplaceChild("gimbal_saddle", CubeListBuilder.create().texOffs(80, 176).addBox(-3.5F, -1.1F, -1.1F, 1.0F, 2.2F, 2.2F, new CubeDeformation(0.0F))
		.texOffs(80, 176).addBox(2.5F, -1.1F, -1.1F, 1.0F, 2.2F, 2.2F, new CubeDeformation(0.0F))
		.texOffs(0, 176).addBox(-2.6F, -1.5F, -2.2F, 5.2F, 1.9F, 4.4F, new CubeDeformation(0.0F))
		.texOffs(46, 187).addBox(-1.2F, 0.3F, -0.9F, 2.4F, 0.9F, 1.8F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 0.0F, 0.0F));

		// The clamps mirror each other in X and roll sign. The tail and chin armour below mirror
		// each other in Z and pitch sign.
		gimbal_saddle.addOrReplaceChild("saddle_clamp_R_r1", CubeListBuilder.create().texOffs(104, 176).addBox(-0.5F, -0.65F, -1.7F, 1.0F, 1.3F, 3.4F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(2.7F, -1.05F, 0.0F, 0.0F, 0.0F, 0.2443F));

		gimbal_saddle.addOrReplaceChild("saddle_clamp_L_r1", CubeListBuilder.create().texOffs(104, 176).addBox(-0.5F, -0.65F, -1.7F, 1.0F, 1.3F, 3.4F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-2.7F, -1.05F, 0.0F, 0.0F, 0.0F, -0.2443F));

		gimbal_saddle.addOrReplaceChild("saddle_tail_armor_r1", CubeListBuilder.create().texOffs(34, 176).addBox(-2.2F, -0.8F, -0.7F, 4.4F, 1.6F, 1.4F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -0.4F, 2.4F, -0.4538F, 0.0F, 0.0F));

		gimbal_saddle.addOrReplaceChild("saddle_chin_armor_r1", CubeListBuilder.create().texOffs(34, 176).addBox(-2.2F, -0.8F, -0.7F, 4.4F, 1.6F, 1.4F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -0.4F, -2.4F, 0.4538F, 0.0F, 0.0F));

		// An 8.0 long axle from X -4 to 4 through the head pivot, turned 45 degrees about X. It
		// lies on the same line as the trunnion caps, at yaw-space Y -5.4 and Z 0.
		gimbal_saddle.addOrReplaceChild("saddle_pitch_axle_r1", CubeListBuilder.create().texOffs(118, 176).addBox(-4.0F, -0.75F, -0.75F, 8.0F, 1.5F, 1.5F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, -0.7854F, 0.0F, 0.0F));

		// Main body, 4 above the head pivot. Its 6 by 4 by 6 centre box uses -0.05 deformation,
		// shrinking each face by 0.05. A 10 by 8 plate spans Y 2 to 3 below it. Side blocks at X
		// -6 to -4 and 4 to 6, a front block at Z -5 to -4 and a back block at Z 4 to 6 surround
		// it. Every box here has its own texture offset.
		PartDefinition core = turret_head.addOrReplaceChild("core", CubeListBuilder.create().texOffs(24, 12).addBox(-3.0F, -2.0F, -3.0F, 6.0F, 4.0F, 6.0F, new CubeDeformation(-0.05F))
		.texOffs(0, 24).addBox(-5.0F, 2.0F, -4.0F, 10.0F, 1.0F, 8.0F, new CubeDeformation(0.0F))
		.texOffs(52, 50).addBox(-4.0F, -3.0F, -3.0F, 8.0F, 1.0F, 6.0F, new CubeDeformation(0.0F))
		.texOffs(28, 50).addBox(-6.0F, -2.0F, -2.0F, 2.0F, 4.0F, 4.0F, new CubeDeformation(0.0F))
		.texOffs(40, 50).addBox(4.0F, -2.0F, -2.0F, 2.0F, 4.0F, 4.0F, new CubeDeformation(0.0F))
		.texOffs(50, 65).addBox(-3.0F, -2.0F, -5.0F, 6.0F, 4.0F, 1.0F, new CubeDeformation(0.0F))
		.texOffs(72, 58).addBox(-2.0F, -2.0F, 4.0F, 4.0F, 4.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -4.0F, 0.0F));

		// Four claws on the body's top edge, one per side, each tilted 0.384 rad. The X-side claws
		// roll and the Z-side claws pitch, with the sign set by the side.
		core.addOrReplaceChild("core_claw_r_r1", CubeListBuilder.create().texOffs(24, 71).addBox(-1.0F, -2.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(3.0F, -2.0F, 0.0F, 0.0F, 0.0F, 0.384F));

		core.addOrReplaceChild("core_claw_l_r1", CubeListBuilder.create().texOffs(16, 71).addBox(-1.0F, -2.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-3.0F, -2.0F, 0.0F, 0.0F, 0.0F, -0.384F));

		core.addOrReplaceChild("core_claw_b_r1", CubeListBuilder.create().texOffs(8, 71).addBox(-1.0F, -2.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -2.0F, 3.0F, -0.384F, 0.0F, 0.0F));

		core.addOrReplaceChild("core_claw_f_r1", CubeListBuilder.create().texOffs(0, 71).addBox(-1.0F, -2.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -2.0F, -3.0F, 0.384F, 0.0F, 0.0F));

		// A 4 by 4 plate turned 45 degrees about Y. At pivot Y -3, its box covers -4 to -3, on top
		// of the 8 by 6 top plate.
		core.addOrReplaceChild("core_crystal_top_r1", CubeListBuilder.create().texOffs(56, 58).addBox(-2.0F, -1.0F, -2.0F, 4.0F, 1.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -3.0F, 0.0F, 0.0F, -0.7854F, 0.0F));

		// The tail fins use all three rotation axes. The left fin mirrors the right by flipping
		// the X offset, the box's X origin (0 against -1) and the Y and Z rotation signs. The X
		// pitch of 0.4887 stays the same.
		core.addOrReplaceChild("core_tail_fin_R_r1", CubeListBuilder.create().texOffs(116, 58).addBox(0.0F, -3.0F, -1.0F, 1.0F, 3.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(2.0F, -2.0F, 4.0F, 0.4887F, -0.1745F, 0.2793F));

		core.addOrReplaceChild("core_tail_fin_L_r1", CubeListBuilder.create().texOffs(108, 58).addBox(-1.0F, -3.0F, -1.0F, 1.0F, 3.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-2.0F, -2.0F, 4.0F, 0.4887F, 0.1745F, -0.2793F));

		// These two and the diagonal blocks below turn only about Y. The crimson pieces shrink by
		// 0.04 per face, and the diagonal blocks grow by 0.04.
		core.addOrReplaceChild("core_crimson_R_r1", CubeListBuilder.create().texOffs(72, 65).addBox(-1.0F, -2.0F, 0.0F, 2.0F, 3.0F, 2.0F, new CubeDeformation(-0.04F)), PartPose.offsetAndRotation(3.0F, 0.0F, 4.0F, 0.0F, -0.3142F, 0.0F));

		core.addOrReplaceChild("core_crimson_L_r1", CubeListBuilder.create().texOffs(64, 65).addBox(-1.0F, -2.0F, 0.0F, 2.0F, 3.0F, 2.0F, new CubeDeformation(-0.04F)), PartPose.offsetAndRotation(-3.0F, 0.0F, 4.0F, 0.0F, 0.3142F, 0.0F));

		core.addOrReplaceChild("core_rear_hood_r1", CubeListBuilder.create().texOffs(16, 65).addBox(-3.0F, -1.0F, 0.0F, 6.0F, 2.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -2.0F, 3.0F, 0.3491F, 0.0F, 0.0F));

		// The back diagonal boxes start at Z -1 and the front ones at Z -2. With depth 3, a back
		// box covers 2 to 5 from its pivot at Z 3, and a front box covers -5 to -2 from its pivot
		// at -3, each reaching away from the body's centre.
		core.addOrReplaceChild("core_diag_br_r1", CubeListBuilder.create().texOffs(30, 58).addBox(-1.0F, -2.0F, -1.0F, 2.0F, 4.0F, 3.0F, new CubeDeformation(0.04F)), PartPose.offsetAndRotation(4.0F, 0.0F, 3.0F, 0.0F, -0.7854F, 0.0F));

		core.addOrReplaceChild("core_diag_bl_r1", CubeListBuilder.create().texOffs(20, 58).addBox(-1.0F, -2.0F, -1.0F, 2.0F, 4.0F, 3.0F, new CubeDeformation(0.04F)), PartPose.offsetAndRotation(-4.0F, 0.0F, 3.0F, 0.0F, 0.7854F, 0.0F));

		core.addOrReplaceChild("core_diag_fr_r1", CubeListBuilder.create().texOffs(10, 58).addBox(-1.0F, -2.0F, -2.0F, 2.0F, 4.0F, 3.0F, new CubeDeformation(0.04F)), PartPose.offsetAndRotation(4.0F, 0.0F, -3.0F, 0.0F, 0.7854F, 0.0F));

		core.addOrReplaceChild("core_diag_fl_r1", CubeListBuilder.create().texOffs(0, 58).addBox(-1.0F, -2.0F, -2.0F, 2.0F, 4.0F, 3.0F, new CubeDeformation(0.04F)), PartPose.offsetAndRotation(-4.0F, 0.0F, -3.0F, 0.0F, -0.7854F, 0.0F));

		// The spine sits 8 toward -Z and 3 above the head pivot. Its 2 by 2 by 5 centre box has
		// four 1 by 1 rails at its corners, at X -2 to -1 or 1 to 2 and Y -2 to -1 or 1 to 2. A 7
		// long plate runs under it between them.
		PartDefinition spine = turret_head.addOrReplaceChild("spine", CubeListBuilder.create().texOffs(100, 33).addBox(1.0F, -2.0F, -2.0F, 1.0F, 1.0F, 5.0F, new CubeDeformation(0.0F))
		.texOffs(100, 33).addBox(1.0F, 1.0F, -2.0F, 1.0F, 1.0F, 5.0F, new CubeDeformation(0.0F))
		.texOffs(0, 76).addBox(-1.0F, -1.0F, -2.0F, 2.0F, 2.0F, 5.0F, new CubeDeformation(0.0F))
		.texOffs(14, 75).addBox(-2.0F, -2.0F, -2.0F, 1.0F, 1.0F, 5.0F, new CubeDeformation(0.0F))
		.texOffs(14, 75).addBox(-2.0F, 1.0F, -2.0F, 1.0F, 1.0F, 5.0F, new CubeDeformation(0.0F))
		.texOffs(1, 34).addBox(-1.0F, 1.0F, -4.0F, 2.0F, 1.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -3.0F, -8.0F));

		// Tip block 6 further toward -Z, at head-space Z -14, the same Z as both gun pivots. It is
		// turned 45 degrees about Y.
		spine.addOrReplaceChild("spine_spearhead_r1", CubeListBuilder.create().texOffs(80, 65).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -0.5F, -6.0F, 0.0F, -0.7854F, 0.0F));

		// Empty group 6 to the -X side of the head pivot. The three blocks under it are placed
		// only by their own offsets and rotations relative to this point.
		PartDefinition cradle_left = turret_head.addOrReplaceChild("cradle_left", CubeListBuilder.create(), PartPose.offset(-6.0F, -3.0F, -2.0F));

		cradle_left.addOrReplaceChild("cradle_outer_arc_L_r1", CubeListBuilder.create().texOffs(96, 50).addBox(-1.0F, -1.0F, -2.0F, 1.0F, 2.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-3.0F, -1.0F, 1.0F, 0.0F, 0.1745F, -0.3142F));

		cradle_left.addOrReplaceChild("cradle_wing_b_L_r1", CubeListBuilder.create().texOffs(64, 42).addBox(-1.0F, -2.0F, -1.0F, 2.0F, 3.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-2.0F, 0.0F, 1.0F, 0.0F, 0.2094F, -0.2443F));

		cradle_left.addOrReplaceChild("cradle_wing_f_L_r1", CubeListBuilder.create().texOffs(36, 42).addBox(-2.0F, -2.0F, -1.0F, 2.0F, 3.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(1.0F, 0.0F, -3.0F, 0.0F, -0.4538F, -0.2094F));

		// Mirror of cradle_left. The X offsets and the Y and Z rotation signs are flipped, and
		// boxes that extended toward -X now start at 0 so they extend toward +X; for example, the
		// outer arc goes from -1 to 0 to 0 to 1.
		PartDefinition cradle_right = turret_head.addOrReplaceChild("cradle_right", CubeListBuilder.create(), PartPose.offset(6.0F, -3.0F, -2.0F));

		cradle_right.addOrReplaceChild("cradle_outer_arc_R_r1", CubeListBuilder.create().texOffs(108, 50).addBox(0.0F, -1.0F, -2.0F, 1.0F, 2.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(3.0F, -1.0F, 1.0F, 0.0F, -0.1745F, 0.3142F));

		cradle_right.addOrReplaceChild("cradle_wing_b_R_r1", CubeListBuilder.create().texOffs(78, 42).addBox(-1.0F, -2.0F, -1.0F, 2.0F, 3.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(2.0F, 0.0F, 1.0F, 0.0F, -0.2094F, 0.2443F));

		cradle_right.addOrReplaceChild("cradle_wing_f_R_r1", CubeListBuilder.create().texOffs(50, 42).addBox(0.0F, -2.0F, -1.0F, 2.0F, 3.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-1.0F, 0.0F, -3.0F, 0.0F, 0.4538F, 0.2094F));

		// Left gun, with its pivot at X -5, 3 above and 14 toward -Z from the head pivot. Its
		// three 11 long rails run from Z -9 to 2 on the local X 1 to 3 side, which is head-space X
		// -4 to -2, toward the centre line. The rear housing spans Z 5 to 9. With the pivot at
		// -14, the rails' front ends reach head-space Z -23.
		PartDefinition barrel_left = turret_head.addOrReplaceChild("barrel_left", CubeListBuilder.create().texOffs(84, 12).addBox(1.0F, -2.0F, 2.0F, 1.0F, 3.0F, 7.0F, new CubeDeformation(-0.04F))
		.texOffs(48, 12).addBox(-1.0F, -2.0F, -5.0F, 2.0F, 3.0F, 7.0F, new CubeDeformation(0.0F))
		.texOffs(0, 65).addBox(0.0F, -2.0F, -8.0F, 1.0F, 3.0F, 3.0F, new CubeDeformation(0.0F))
		.texOffs(0, 0).addBox(1.0F, -2.0F, -9.0F, 2.0F, 1.0F, 11.0F, new CubeDeformation(0.0F))
		.texOffs(52, 0).addBox(1.0F, 0.0F, -9.0F, 2.0F, 1.0F, 11.0F, new CubeDeformation(0.0F))
		.texOffs(1, 83).addBox(1.0F, -1.0F, -9.0F, 1.0F, 1.0F, 11.0F, new CubeDeformation(0.0F))
		.texOffs(92, 42).addBox(-2.0F, -3.0F, 5.0F, 3.0F, 4.0F, 4.0F, new CubeDeformation(0.0F))
		.texOffs(84, 58).addBox(-3.0F, -1.0F, -3.0F, 1.0F, 1.0F, 5.0F, new CubeDeformation(0.0F))
		.texOffs(0, 42).addBox(-1.0F, -4.0F, -3.0F, 2.0F, 1.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offset(-5.0F, -3.0F, -14.0F));

		// The ejection port sits at local X -2, head-space X -7, on the gun's outer side. It rolls
		// -0.2443 rad (14 degrees).
		barrel_left.addOrReplaceChild("ejection_port_L_r1", CubeListBuilder.create().texOffs(0, 176).addBox(-0.8F, -0.8F, -1.5F, 1.6F, 1.6F, 3.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-2.0F, -2.4F, 5.0F, 0.0F, 0.0F, -0.2443F));

		// The muzzle blades turn 0.5934 rad (34 degrees) about Y and ±0.2443 about Z. Their boxes
		// run from Z -6 to 1 from a pivot at local Z -4.
		barrel_left.addOrReplaceChild("muzzle_blade_lower_L_r1", CubeListBuilder.create().texOffs(60, 33).addBox(0.0F, -1.0F, -6.0F, 3.0F, 2.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-3.0F, 1.0F, -4.0F, 0.0F, -0.5934F, 0.2443F));

		barrel_left.addOrReplaceChild("muzzle_blade_upper_L_r1", CubeListBuilder.create().texOffs(20, 33).addBox(0.0F, -1.0F, -6.0F, 3.0F, 2.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-3.0F, -2.0F, -4.0F, 0.0F, -0.5934F, -0.2443F));

		// The upper and lower shrouds differ only in Y (-2 against 1) and roll sign, so each
		// mirrors the other across the gun's middle.
		barrel_left.addOrReplaceChild("shroud_lower_L_r1", CubeListBuilder.create().texOffs(80, 24).addBox(-2.0F, -1.0F, -4.0F, 4.0F, 2.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-2.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.2443F));

		barrel_left.addOrReplaceChild("shroud_upper_L_r1", CubeListBuilder.create().texOffs(36, 24).addBox(-2.0F, -1.0F, -4.0F, 4.0F, 2.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-2.0F, -2.0F, 0.0F, 0.0F, 0.0F, -0.2443F));

		barrel_left.addOrReplaceChild("shoulder_flare_L_r1", CubeListBuilder.create().texOffs(0, 50).addBox(-2.0F, -2.0F, -2.0F, 3.0F, 4.0F, 4.0F, new CubeDeformation(0.04F)), PartPose.offsetAndRotation(-2.0F, -1.0F, 3.0F, 0.0F, 0.4189F, 0.0F));

		// Right gun, the X mirror of barrel_left, with its pivot at X 5 and rails at local X -3 to
		// -1, so they again face the centre line. Among the two guns' own boxes, only the middle
		// rail shares a patch, texOffs(1,83). Their ejection ports also both use (0,176), as do
		// several base boxes.
		PartDefinition barrel_right = turret_head.addOrReplaceChild("barrel_right", CubeListBuilder.create().texOffs(100, 12).addBox(-2.0F, -2.0F, 2.0F, 1.0F, 3.0F, 7.0F, new CubeDeformation(-0.04F))
		.texOffs(66, 12).addBox(-1.0F, -2.0F, -5.0F, 2.0F, 3.0F, 7.0F, new CubeDeformation(0.0F))
		.texOffs(8, 65).addBox(-1.0F, -2.0F, -8.0F, 1.0F, 3.0F, 3.0F, new CubeDeformation(0.0F))
		.texOffs(26, 0).addBox(-3.0F, -2.0F, -9.0F, 2.0F, 1.0F, 11.0F, new CubeDeformation(0.0F))
		.texOffs(78, 0).addBox(-3.0F, 0.0F, -9.0F, 2.0F, 1.0F, 11.0F, new CubeDeformation(0.0F))
		.texOffs(1, 83).addBox(-2.0F, -1.0F, -9.0F, 1.0F, 1.0F, 11.0F, new CubeDeformation(0.0F))
		.texOffs(106, 42).addBox(-1.0F, -3.0F, 5.0F, 3.0F, 4.0F, 4.0F, new CubeDeformation(0.0F))
		.texOffs(96, 58).addBox(2.0F, -1.0F, -3.0F, 1.0F, 1.0F, 5.0F, new CubeDeformation(0.0F))
		.texOffs(18, 42).addBox(-1.0F, -4.0F, -3.0F, 2.0F, 1.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offset(5.0F, -3.0F, -14.0F));

		barrel_right.addOrReplaceChild("ejection_port_R_r1", CubeListBuilder.create().texOffs(0, 176).addBox(-0.8F, -0.8F, -1.5F, 1.6F, 1.6F, 3.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(2.0F, -2.4F, 5.0F, 0.0F, 0.0F, 0.2443F));

		barrel_right.addOrReplaceChild("muzzle_blade_lower_R_r1", CubeListBuilder.create().texOffs(80, 33).addBox(-3.0F, -1.0F, -6.0F, 3.0F, 2.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(3.0F, 1.0F, -4.0F, 0.0F, 0.5934F, -0.2443F));

		barrel_right.addOrReplaceChild("muzzle_blade_upper_R_r1", CubeListBuilder.create().texOffs(40, 33).addBox(-3.0F, -1.0F, -6.0F, 3.0F, 2.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(3.0F, -2.0F, -4.0F, 0.0F, 0.5934F, 0.2443F));

		barrel_right.addOrReplaceChild("shroud_lower_R_r1", CubeListBuilder.create().texOffs(102, 24).addBox(-2.0F, -1.0F, -4.0F, 4.0F, 2.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(2.0F, 1.0F, 0.0F, 0.0F, 0.0F, -0.2443F));

		barrel_right.addOrReplaceChild("shroud_upper_R_r1", CubeListBuilder.create().texOffs(58, 24).addBox(-2.0F, -1.0F, -4.0F, 4.0F, 2.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(2.0F, -2.0F, 0.0F, 0.0F, 0.0F, 0.2443F));

		barrel_right.addOrReplaceChild("shoulder_flare_R_r1", CubeListBuilder.create().texOffs(14, 50).addBox(-1.0F, -2.0F, -2.0F, 3.0F, 4.0F, 4.0F, new CubeDeformation(0.04F)), PartPose.offsetAndRotation(2.0F, -1.0F, 3.0F, 0.0F, -0.4189F, 0.0F));

		// Left shield group, 6 to the -X side of the head pivot and 4 toward +Z. Each of its
		// twelve plates carries its own deformation, from -0.04 to 0.05, so overlapping plates are
		// drawn at slightly different sizes.
		PartDefinition pd_shield_left = turret_head.addOrReplaceChild("pd_shield_left", CubeListBuilder.create(), PartPose.offset(-6.0F, -3.0F, 4.0F));

		// The anchor leg hangs 4 below the group pivot, at head-space Y 1, lower than any other
		// shield plate.
		pd_shield_left.addOrReplaceChild("pd_anchor_leg_L_r1", CubeListBuilder.create().texOffs(20, 139).addBox(-2.0F, -1.0F, -1.0F, 3.0F, 2.0F, 2.0F, new CubeDeformation(0.02F)), PartPose.offsetAndRotation(0.0F, 4.0F, 2.0F, 0.0F, 0.5934F, -0.2793F));

		pd_shield_left.addOrReplaceChild("pd_rim_strut_b_L_r1", CubeListBuilder.create().texOffs(11, 139).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 1.0F, 2.0F, new CubeDeformation(-0.04F)), PartPose.offsetAndRotation(-1.0F, 0.0F, 3.0F, 0.0F, 0.6981F, -0.1047F));

		pd_shield_left.addOrReplaceChild("pd_rim_tail_L_r1", CubeListBuilder.create().texOffs(0, 139).addBox(-2.0F, -2.0F, 0.0F, 4.0F, 3.0F, 1.0F, new CubeDeformation(-0.02F)), PartPose.offsetAndRotation(1.0F, 0.0F, 5.0F, 0.0F, 0.4538F, -0.0698F));

		pd_shield_left.addOrReplaceChild("pd_rim_rear_L_r1", CubeListBuilder.create().texOffs(112, 128).addBox(-1.0F, -2.0F, -2.0F, 1.0F, 3.0F, 5.0F, new CubeDeformation(0.02F)), PartPose.offsetAndRotation(-2.0F, 0.0F, 2.0F, 0.0F, 0.7679F, -0.1745F));

		pd_shield_left.addOrReplaceChild("pd_rim_strut_f_L_r1", CubeListBuilder.create().texOffs(105, 128).addBox(-1.0F, -1.0F, 0.0F, 2.0F, 1.0F, 1.0F, new CubeDeformation(-0.04F)), PartPose.offsetAndRotation(-4.0F, 0.0F, -3.0F, 0.0F, 0.1745F, -0.1745F));

		pd_shield_left.addOrReplaceChild("pd_rim_mid_L_r1", CubeListBuilder.create().texOffs(92, 128).addBox(-1.0F, -2.0F, -2.0F, 1.0F, 3.0F, 5.0F, new CubeDeformation(0.02F)), PartPose.offsetAndRotation(-5.0F, 0.0F, -3.0F, 0.0F, 0.2094F, -0.2094F));

		pd_shield_left.addOrReplaceChild("pd_tail_claw_L_r1", CubeListBuilder.create().texOffs(81, 128).addBox(-2.0F, -2.0F, -1.0F, 3.0F, 4.0F, 2.0F, new CubeDeformation(0.04F)), PartPose.offsetAndRotation(3.0F, -1.0F, 4.0F, 0.0F, 0.4189F, 0.0F));

		pd_shield_left.addOrReplaceChild("pd_rear_arc_L_r1", CubeListBuilder.create().texOffs(64, 128).addBox(-2.0F, -3.0F, -2.0F, 4.0F, 5.0F, 4.0F, new CubeDeformation(0.03F)), PartPose.offsetAndRotation(0.0F, 0.0F, 3.0F, 0.0F, 0.8378F, -0.1047F));

		pd_shield_left.addOrReplaceChild("pd_rear_flank_L_r1", CubeListBuilder.create().texOffs(47, 128).addBox(-2.0F, -3.0F, -2.0F, 4.0F, 5.0F, 4.0F, new CubeDeformation(0.05F)), PartPose.offsetAndRotation(-2.0F, 0.0F, 1.0F, 0.0F, 0.6632F, -0.1396F));

		pd_shield_left.addOrReplaceChild("pd_mid_arc_L_r1", CubeListBuilder.create().texOffs(30, 128).addBox(-2.0F, -3.0F, -2.0F, 3.0F, 5.0F, 5.0F, new CubeDeformation(0.04F)), PartPose.offsetAndRotation(-3.0F, 0.0F, -3.0F, 0.0F, 0.1745F, -0.1745F));

		// The shoulder cap and guard sit furthest toward -Z, at local Z -6 and -7. They turn
		// -0.4538 about Y, against the positive Y turns of all the other plates in this group.
		pd_shield_left.addOrReplaceChild("pd_shoulder_cap_L_r1", CubeListBuilder.create().texOffs(15, 128).addBox(-2.0F, -1.0F, -2.0F, 3.0F, 1.0F, 4.0F, new CubeDeformation(0.03F)), PartPose.offsetAndRotation(-2.0F, -3.0F, -6.0F, 0.0F, -0.4538F, -0.2443F));

		pd_shield_left.addOrReplaceChild("pd_shoulder_guard_L_r1", CubeListBuilder.create().texOffs(0, 128).addBox(-2.0F, -3.0F, -2.0F, 3.0F, 5.0F, 4.0F, new CubeDeformation(0.05F)), PartPose.offsetAndRotation(-2.0F, 0.0F, -7.0F, 0.0F, -0.4538F, -0.1396F));

		// The right shield mirrors the left. X offsets and the Y and Z rotation signs are flipped,
		// and boxes that sat on the -X side now sit on the +X side; for example, the anchor leg's
		// -2 to 1 becomes -1 to 2. None of its texture offsets repeats one of the left's.
		PartDefinition pd_shield_right = turret_head.addOrReplaceChild("pd_shield_right", CubeListBuilder.create(), PartPose.offset(6.0F, -3.0F, 4.0F));

		pd_shield_right.addOrReplaceChild("pd_anchor_leg_R_r1", CubeListBuilder.create().texOffs(53, 150).addBox(-1.0F, -1.0F, -1.0F, 3.0F, 2.0F, 2.0F, new CubeDeformation(0.02F)), PartPose.offsetAndRotation(0.0F, 4.0F, 2.0F, 0.0F, -0.5934F, 0.2793F));

		pd_shield_right.addOrReplaceChild("pd_rim_strut_b_R_r1", CubeListBuilder.create().texOffs(44, 150).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 1.0F, 2.0F, new CubeDeformation(-0.04F)), PartPose.offsetAndRotation(1.0F, 0.0F, 3.0F, 0.0F, -0.6981F, 0.1047F));

		pd_shield_right.addOrReplaceChild("pd_rim_tail_R_r1", CubeListBuilder.create().texOffs(33, 150).addBox(-2.0F, -2.0F, 0.0F, 4.0F, 3.0F, 1.0F, new CubeDeformation(-0.02F)), PartPose.offsetAndRotation(-1.0F, 0.0F, 5.0F, 0.0F, -0.4538F, 0.0698F));

		pd_shield_right.addOrReplaceChild("pd_rim_rear_R_r1", CubeListBuilder.create().texOffs(20, 150).addBox(0.0F, -2.0F, -2.0F, 1.0F, 3.0F, 5.0F, new CubeDeformation(0.02F)), PartPose.offsetAndRotation(2.0F, 0.0F, 2.0F, 0.0F, -0.7679F, 0.1745F));

		pd_shield_right.addOrReplaceChild("pd_rim_strut_f_R_r1", CubeListBuilder.create().texOffs(13, 150).addBox(-1.0F, -1.0F, 0.0F, 2.0F, 1.0F, 1.0F, new CubeDeformation(-0.04F)), PartPose.offsetAndRotation(4.0F, 0.0F, -3.0F, 0.0F, -0.1745F, 0.1745F));

		pd_shield_right.addOrReplaceChild("pd_rim_mid_R_r1", CubeListBuilder.create().texOffs(0, 150).addBox(0.0F, -2.0F, -2.0F, 1.0F, 3.0F, 5.0F, new CubeDeformation(0.02F)), PartPose.offsetAndRotation(5.0F, 0.0F, -3.0F, 0.0F, -0.2094F, 0.2094F));

		pd_shield_right.addOrReplaceChild("pd_tail_claw_R_r1", CubeListBuilder.create().texOffs(112, 139).addBox(-1.0F, -2.0F, -1.0F, 3.0F, 4.0F, 2.0F, new CubeDeformation(0.04F)), PartPose.offsetAndRotation(-3.0F, -1.0F, 4.0F, 0.0F, -0.4189F, 0.0F));

		pd_shield_right.addOrReplaceChild("pd_rear_arc_R_r1", CubeListBuilder.create().texOffs(95, 139).addBox(-2.0F, -3.0F, -2.0F, 4.0F, 5.0F, 4.0F, new CubeDeformation(0.03F)), PartPose.offsetAndRotation(0.0F, 0.0F, 3.0F, 0.0F, -0.8378F, 0.1047F));

		pd_shield_right.addOrReplaceChild("pd_rear_flank_R_r1", CubeListBuilder.create().texOffs(78, 139).addBox(-2.0F, -3.0F, -2.0F, 4.0F, 5.0F, 4.0F, new CubeDeformation(0.05F)), PartPose.offsetAndRotation(2.0F, 0.0F, 1.0F, 0.0F, -0.6632F, 0.1396F));

		pd_shield_right.addOrReplaceChild("pd_mid_arc_R_r1", CubeListBuilder.create().texOffs(61, 139).addBox(-1.0F, -3.0F, -2.0F, 3.0F, 5.0F, 5.0F, new CubeDeformation(0.04F)), PartPose.offsetAndRotation(3.0F, 0.0F, -3.0F, 0.0F, -0.1745F, 0.1745F));

		pd_shield_right.addOrReplaceChild("pd_shoulder_cap_R_r1", CubeListBuilder.create().texOffs(46, 139).addBox(-1.0F, -1.0F, -2.0F, 3.0F, 1.0F, 4.0F, new CubeDeformation(0.03F)), PartPose.offsetAndRotation(2.0F, -3.0F, -6.0F, 0.0F, 0.4538F, 0.2443F));

		pd_shield_right.addOrReplaceChild("pd_shoulder_guard_R_r1", CubeListBuilder.create().texOffs(31, 139).addBox(-1.0F, -3.0F, -2.0F, 3.0F, 5.0F, 4.0F, new CubeDeformation(0.05F)), PartPose.offsetAndRotation(2.0F, 0.0F, -7.0F, 0.0F, 0.4538F, 0.1396F));

		// The wedge groups sit 8 to the side and 9 toward -Z, beside the gun pivots. Each holds
		// three plates that share a roll of 0.1396 rad (8 degrees), negative on the left and
		// positive on the right.
		PartDefinition pd_wedge_left = turret_head.addOrReplaceChild("pd_wedge_left", CubeListBuilder.create(), PartPose.offset(-8.0F, -3.0F, -9.0F));

		pd_wedge_left.addOrReplaceChild("pd_wedge_bevel_b_L_r1", CubeListBuilder.create().texOffs(86, 150).addBox(-1.0F, -2.0F, 0.0F, 2.0F, 3.0F, 2.0F, new CubeDeformation(-0.05F)), PartPose.offsetAndRotation(-1.0F, 0.0F, 3.0F, 0.0F, -0.4538F, -0.1396F));

		pd_wedge_left.addOrReplaceChild("pd_wedge_bevel_f_L_r1", CubeListBuilder.create().texOffs(77, 150).addBox(-1.0F, -2.0F, -2.0F, 2.0F, 3.0F, 2.0F, new CubeDeformation(-0.04F)), PartPose.offsetAndRotation(0.0F, 0.0F, -1.0F, 0.0F, 0.5585F, -0.1396F));

		pd_wedge_left.addOrReplaceChild("pd_wedge_core_L_r1", CubeListBuilder.create().texOffs(64, 150).addBox(-1.0F, -2.0F, -2.0F, 2.0F, 3.0F, 4.0F, new CubeDeformation(0.04F)), PartPose.offsetAndRotation(-1.0F, 0.0F, 1.0F, 0.0F, 0.1047F, -0.1396F));

		// The right wedge mirrors the left in X offset and in the sign of every Y and Z rotation.
		PartDefinition pd_wedge_right = turret_head.addOrReplaceChild("pd_wedge_right", CubeListBuilder.create(), PartPose.offset(8.0F, -3.0F, -9.0F));

		pd_wedge_right.addOrReplaceChild("pd_wedge_bevel_b_R_r1", CubeListBuilder.create().texOffs(117, 150).addBox(-1.0F, -2.0F, 0.0F, 2.0F, 3.0F, 2.0F, new CubeDeformation(-0.05F)), PartPose.offsetAndRotation(1.0F, 0.0F, 3.0F, 0.0F, 0.4538F, 0.1396F));

		pd_wedge_right.addOrReplaceChild("pd_wedge_bevel_f_R_r1", CubeListBuilder.create().texOffs(108, 150).addBox(-1.0F, -2.0F, -2.0F, 2.0F, 3.0F, 2.0F, new CubeDeformation(-0.04F)), PartPose.offsetAndRotation(0.0F, 0.0F, -1.0F, 0.0F, -0.5585F, 0.1396F));

		pd_wedge_right.addOrReplaceChild("pd_wedge_core_R_r1", CubeListBuilder.create().texOffs(95, 150).addBox(-1.0F, -2.0F, -2.0F, 2.0F, 3.0F, 4.0F, new CubeDeformation(0.04F)), PartPose.offsetAndRotation(1.0F, 0.0F, 1.0F, 0.0F, -0.1047F, 0.1396F));

		// Crown group 6 above the head pivot, with two blocks at X ±4 rolled ±0.4887 rad (28
		// degrees).
		PartDefinition pd_crown = turret_head.addOrReplaceChild("pd_crown", CubeListBuilder.create(), PartPose.offset(0.0F, -6.0F, 0.0F));

		pd_crown.addOrReplaceChild("pd_crown_R_r1", CubeListBuilder.create().texOffs(13, 159).addBox(-1.0F, -2.0F, -2.0F, 2.0F, 2.0F, 4.0F, new CubeDeformation(0.03F)), PartPose.offsetAndRotation(4.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.4887F));

		pd_crown.addOrReplaceChild("pd_crown_L_r1", CubeListBuilder.create().texOffs(0, 159).addBox(-1.0F, -2.0F, -2.0F, 2.0F, 2.0F, 4.0F, new CubeDeformation(0.03F)), PartPose.offsetAndRotation(-4.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.4887F));

		// Small block attached straight to bone at its origin, not under turret_head. It is
		// centred on Y 0, so half its 1.0 height lies below the feet' bottom. Because setupAnim
		// does nothing, it is drawn at that spot on every frame.
		bone.addOrReplaceChild("shell_casing", CubeListBuilder.create().texOffs(32, 187).addBox(-0.6F, -0.5F, -1.3F, 1.2F, 1.0F, 2.6F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 0.0F, 0.0F));

		// Texture size of 128 by 256, which every texOffs above has to fit inside. The lowest
		// patches start at V 187 and end by V 194; for example, the 6.4 by 0.6 by 6.4 box needs
		// 6.4 + 0.6 rows.
		return LayerDefinition.create(meshdefinition, 128, 256);
	}

	/**
	 * Nothing is moved per frame, so the entity, its age and head angles passed here have no
	 * effect on the drawn pose.
	 */
	@Override
	public void setupAnim(TurretConstructEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
	}

	/**
	 * Draws everything through the single bone part. Each child is rendered under its own offset
	 * and rotation pushed onto poseStack, and light, overlay and color are passed through
	 * unchanged.
	 */
	@Override
	public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
		bone.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
	}
}
