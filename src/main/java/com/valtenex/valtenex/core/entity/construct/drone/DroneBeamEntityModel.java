package com.valtenex.valtenex.core.entity.construct.drone;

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
 * Drone beam entity model: a single long thin cube.
 */
public class DroneBeamEntityModel extends EntityModel<DroneBeamProjectile> {

    /**
     * Registered under the valtenex namespace as drone_beam with the main layer. The renderer and
     * layer registration must use the same location.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("valtenex", "drone_beam"), "main");

    private final ModelPart bone;

    public DroneBeamEntityModel(ModelPart root) {
        // All rendering goes through the single render type given here.
        super(RenderType::m_110473_);
        // The child name must match the part name "bone" used in createBodyLayer.
        this.bone = root.m_171324_("bone");
    }

    public ModelPart getRootPart() {
        return this.bone;
    }

    /**
     * Creates the layer definition for this model: one 2x2x320 cube
     * on a 1024x512 texture.
     *
     * @return The layerdefinition for the model
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.m_171576_();

        // The cube runs from z=-320 to 0, and the part is offset 160 along z. That puts the beam
        // in local z -160 to 160, centered on the origin. The y offset is 23.
        partdefinition.m_171599_("bone", CubeListBuilder.m_171558_()
            .m_171514_(0, 0).m_171488_(-
                1.0F, -1.0F, -320.0F, 2.0F, 2.0F, 320.0F, new CubeDeformation(0.0F)),
            PartPose.m_171423_(0.0F, 23.0F, 160.0F, 0.0F, 0.0F, 0.0F));

        // The texture size must match the beam texture the renderer binds, or UVs will stretch.
        return LayerDefinition.m_171565_(meshdefinition, 1024, 512);
    }

    @Override
    public void m_6973_(DroneBeamProjectile entity, float limbSwing, float limbSwingAmount,
            float ageInTicks, float netHeadYaw, float headPitch) {
        // No animation; the model stays static.
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer,
            int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        bone.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
