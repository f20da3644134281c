package com.valtenex.valtenex.core.entity.meteor.client;

import com.valtenex.valtenex.core.entity.meteor.MeteorEntities;
import com.valtenex.valtenex.core.entity.meteor.MeteorEntity;
import com.valtenex.valtenex.core.entity.meteor.MeteorShape;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Draws a meteor as its baked shape: one block model per shell cell, scaled to the cell size and
 * centred on the meteor's visual centre, turned with the meteor's yaw and pitch.
 */
@EventBusSubscriber(modid = "valtenex", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class MeteorRenderer extends EntityRenderer<MeteorEntity> {
    /**
     * Cells are drawn as ordinary block models through this dispatcher.
     */
    private final BlockRenderDispatcher blockRenderer;

    public MeteorRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.blockRenderer = context.getBlockRenderDispatcher();
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // All four sizes share one renderer; the shape comes from each entity's own data.
        event.registerEntityRenderer(MeteorEntities.METEOR_SMALL.get(), MeteorRenderer::new);
        event.registerEntityRenderer(MeteorEntities.METEOR_MEDIUM.get(), MeteorRenderer::new);
        event.registerEntityRenderer(MeteorEntities.METEOR_LARGE.get(), MeteorRenderer::new);
        event.registerEntityRenderer(MeteorEntities.METEOR_HUGE.get(), MeteorRenderer::new);
    }

    @Override
    public void render(MeteorEntity meteor, float entityYaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int packedLight) {
        // The shape depends only on the seed, the size and the fragment flag.
        MeteorShape shape = MeteorShapeCache.get(meteor.getShapeSeed(), meteor.getSize(), meteor.isFragment());
        // visualScale brings the shape's real outer radius back to the size's nominal radius.
        float cell = shape.cellSize() * shape.visualScale();

        pose.pushPose();
        // The entity position is the bottom of the hitbox; the shape is centred one hitbox radius up.
        pose.translate(0.0F, meteor.getSize().hitboxRadius(), 0.0F);
        // Yaw is negated and pitch applied after it. rotLerp blends across the 360-degree wrap
        // between ticks.
        pose.mulPose(Axis.YP.rotationDegrees(-Mth.rotLerp(partialTick, meteor.yRotO, meteor.getYRot())));
        pose.mulPose(Axis.XP.rotationDegrees(Mth.lerp(partialTick, meteor.xRotO, meteor.getXRot())));
        for (MeteorShape.RenderCell c : shape.cells()) {
            // Each cell gets its own push and pop, so translations and scales do not pile up from
            // cell to cell.
            pose.pushPose();
            // Cell coordinates are cell centres; a block model spans 0..1, so it starts half a cell lower.
            pose.translate((c.x() - 0.5F) * cell, (c.y() - 0.5F) * cell, (c.z() - 0.5F) * cell);
            // Example: a cellSize of 0.5 and a visualScale of 0.9 scale each block to 0.45.
            pose.scale(cell, cell, cell);
            blockRenderer.renderSingleBlock(c.state(), pose, buffers, packedLight, OverlayTexture.NO_OVERLAY);
            pose.popPose();
        }
        pose.popPose();
        // Called after the final pop, so the base renderer sees the entity's unrotated pose.
        super.render(meteor, entityYaw, partialTick, pose, buffers, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(MeteorEntity meteor) {
        // Cells are block models, so their textures live in the block atlas.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
