// Stand-in for net.minecraft.client.renderer.entity.ThrownItemRenderer (Minecraft 1.21.1), not the game's code: draws a thrown item (a fireball's fire charge) as one camera-facing sprite quad of the given size.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ItemSupplier;
import org.joml.Matrix4f;

/**
 * Draws one flat quad textured from textures/item/<name>.png, where vanilla draws the item model
 * through the item renderer, gives the block atlas as the texture, and skips the first two ticks
 * near the camera.
 */
public class ThrownItemRenderer<T extends Entity & ItemSupplier> extends EntityRenderer<T> {
    private final float scale;
    private final boolean fullBright;

    public ThrownItemRenderer(EntityRendererProvider.Context context, float scale, boolean fullBright) {
        super(context);
        this.scale = scale;
        this.fullBright = fullBright;
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight) {
        pose.pushPose();
        pose.scale(scale, scale, scale);
        pose.mulPose(entityRenderDispatcher.cameraOrientation());
        Matrix4f m = pose.last().pose();
        int light = fullBright ? 15 << 4 | 15 << 20 : packedLight;
        VertexConsumer buffer = buffers.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(entity)));
        float[][] corners = {{-0.5F, -0.5F, 0, 1}, {0.5F, -0.5F, 1, 1}, {0.5F, 0.5F, 1, 0}, {-0.5F, 0.5F, 0, 0}};
        for (float[] c : corners) {
            buffer.addVertex(m, c[0], c[1], 0.0F).setColor(-1).setUv(c[2], c[3]).setLight(light).setNormal(0.0F, 0.0F, 1.0F);
        }
        pose.popPose();
        super.render(entity, entityYaw, partialTick, pose, buffers, packedLight);
    }

    /** The item's sprite. */
    @Override
    public ResourceLocation getTextureLocation(T entity) {
        ResourceLocation item = BuiltInRegistries.ITEM.getKey(entity.getItem().getItem());
        return ResourceLocation.fromNamespaceAndPath(item.getNamespace(), "textures/item/" + item.getPath() + ".png");
    }
}
