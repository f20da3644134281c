// Stand-in for net.minecraft.client.renderer.LevelRenderer (Minecraft 1.21.1), not the game's code: draws the client level's entities through the entity render dispatcher (blocks are not drawn).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.PoseStack;
import host.client.Frame;
import java.util.Map;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.client.Camera;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

public class LevelRenderer {
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    /** Makes each registered renderer with the registered model layers (what a resource reload does). */
    public void createRenderers(Map<EntityType<?>, EntityRendererProvider<?>> providers, Map<ModelLayerLocation, Supplier<LayerDefinition>> layers) {
        entityRenderDispatcher.createRenderers(providers, layers);
    }

    /** The translucent-particles target exists only with shader transparency (fabulous graphics), which is off. */
    @Nullable
    public RenderTarget getParticlesTarget() {
        return null;
    }

    /** Draws each visible entity that has a renderer (the camera's own entity only when seen from outside), one batch set per entity. */
    public void renderEntities(ClientLevel level, Camera camera, Frustum frustum, float partialTick) {
        int drawn = 0, without = 0;
        Vec3 cam = camera.getPosition();
        entityRenderDispatcher.prepare(camera);
        for (Entity entity : level.getAllEntities()) {
            if (entity == camera.getEntity() || !frustum.isVisible(entity.getBoundingBox().inflate(0.5))) continue;
            if (entityRenderDispatcher.getRenderer(entity) == null) {
                without++;
                continue;
            }
            entityRenderDispatcher.render(entity, Mth.lerp(partialTick, entity.xOld, entity.getX()) - cam.x, Mth.lerp(partialTick, entity.yOld, entity.getY()) - cam.y,
                    Mth.lerp(partialTick, entity.zOld, entity.getZ()) - cam.z, Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot()), partialTick,
                    new PoseStack(), bufferSource, entityRenderDispatcher.getPackedLightCoords(entity, partialTick));
            // Batches end after each entity here; the game ends them once, after all entities, so
            // draws of one render type share a batch.
            bufferSource.endBatch("entity " + BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()) + " #" + entity.getId());
            drawn++;
        }
        Frame.note(drawn + " entities drawn" + (without > 0 ? ", " + without + " without a renderer" : ""));
    }
}
