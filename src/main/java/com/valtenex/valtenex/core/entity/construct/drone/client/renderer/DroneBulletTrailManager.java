/*
 * Keeps camera-facing trails on the client. Renderers call registerTrail every frame, and it
 * appends a position sample to the front of a per-entity-id deque only when the entity has moved.
 * At the AFTER_WEATHER stage, samples older than their type's lifetime are dropped first, then
 * emptied trails. Every consecutive pair of remaining samples becomes one quad in a single shared
 * buffer, drawn once with additive blending. clear() drops every trail at once.
 */
package com.valtenex.valtenex.core.entity.construct.drone.client.renderer;

import com.valtenex.valtenex.client.compat.ShaderModCompat;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Trails behind projectiles, keyed by entity id. A renderer registers its entity's trail every
 * frame, which samples the position; once the entity stops registering, its samples age out and
 * the trail is dropped.
 */
@EventBusSubscriber(modid = "valtenex", value = Dist.CLIENT)
public final class DroneBulletTrailManager {
    /**
     * A plain HashMap, so registerTrail, clear and the render handler must all run on the same
     * thread.
     */
    private static final Map<Integer, Trail> TRAILS = new HashMap<>();

    /**
     * time is level game time in ticks, so fading advances per tick, not per frame.
     */
    private record Sample(Vec3 pos, long time) {
    }

    /** Samples newest first. */
    private record Trail(TrailType type, ArrayDeque<Sample> samples) {
    }

    private DroneBulletTrailManager() {
    }

    public static void registerTrail(Entity entity, TrailType type) {
        Minecraft mc = Minecraft.getInstance();
        // Without a level there is no game time to stamp the sample with.
        if (mc.level == null) {
            return;
        }
        // The trail type is fixed by the first call for an id; later calls with another type keep
        // the first.
        Trail trail = TRAILS.computeIfAbsent(entity.getId(), id -> new Trail(type, new ArrayDeque<>()));
        Vec3 pos = entity.position();
        // A sample is added only once the entity has moved, so repeated calls in one tick add nothing.
        if (trail.samples.isEmpty() || trail.samples.peekFirst().pos().distanceToSqr(pos) > 1.0E-4) {
            trail.samples.addFirst(new Sample(pos, mc.level.getGameTime()));
        }
    }

    public static void clear() {
        TRAILS.clear();
    }

    /** Draws every trail after the weather as additive ribbons facing the camera. */
    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.getInstance();
        // Skipping the shader-mod shadow pass keeps trails out of shadow maps.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER || mc.level == null
                || ShaderModCompat.isRenderingShadows()) {
            return;
        }
        long now = mc.level.getGameTime();
        // A sample is removed once its age exceeds the lifetime. With lifetime 12, a sample
        // stamped at 100 survives at now 112 (age 12) and goes at 113.
        TRAILS.values().removeIf(trail -> {
            trail.samples.removeIf(s -> now - s.time() > trail.type.lifetime);
            return trail.samples.isEmpty();
        });
        if (TRAILS.isEmpty()) {
            return;
        }
        Vec3 camera = event.getCamera().getPosition();
        Matrix4f pose = event.getPoseStack().last().pose();
        // One buffer collects the quads of all trails, so they are drawn in a single call.
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        for (Trail trail : TRAILS.values()) {
            Sample head = null;
            // Walks newest to oldest, pairing each sample with the one before it.
            for (Sample tail : trail.samples) {
                if (head != null) {
                    segment(buffer, pose, camera, trail.type, head, tail, now);
                }
                head = tail;
            }
        }
        // A trail with a single sample has no segment yet.
        MeshData mesh = buffer.build();
        // When no quad was added, build yields null and nothing is drawn.
        if (mesh == null) {
            return;
        }
        RenderSystem.enableBlend();
        // Additive blend: colour is added to the scene, scaled by alpha. Depth writes are off so
        // overlapping trails do not hide each other, while the depth test still lets terrain hide
        // them. Culling is off because the quad's winding depends on the side vector. All of this
        // state is restored afterwards.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        BufferUploader.drawWithShader(mesh);
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    /** One quad between two samples, narrowing and fading with each sample's age. */
    private static void segment(BufferBuilder buffer, Matrix4f pose, Vec3 camera, TrailType type,
                                Sample head, Sample tail, long now) {
        // Positions are made relative to the camera, which keeps float precision far from the
        // origin.
        Vec3 h = head.pos().subtract(camera);
        Vec3 t = tail.pos().subtract(camera);
        // Across the segment and the view ray, so the ribbon faces the camera.
        Vec3 side = t.subtract(h).cross(h).normalize();
        // Fade is 1 minus age over lifetime. With lifetime 12 and age 3, fade is 0.75, giving a
        // half-width of 0.09 × 0.75 = 0.0675 and an alpha of round(0.75 × 255) = 191.
        float fadeHead = 1.0F - (now - head.time()) / (float) type.lifetime;
        float fadeTail = 1.0F - (now - tail.time()) / (float) type.lifetime;
        Vec3 sh = side.scale(type.halfWidth * fadeHead);
        Vec3 st = side.scale(type.halfWidth * fadeTail);
        // Alpha goes in the top byte over the 24-bit RGB, giving ARGB.
        int colorHead = Math.round(Math.max(0.0F, fadeHead) * 255.0F) << 24 | type.rgb;
        int colorTail = Math.round(Math.max(0.0F, fadeTail) * 255.0F) << 24 | type.rgb;
        // The vertex order head+, head−, tail−, tail+ traces the quad's outline without crossing
        // itself.
        buffer.addVertex(pose, (float) (h.x + sh.x), (float) (h.y + sh.y), (float) (h.z + sh.z)).setColor(colorHead);
        buffer.addVertex(pose, (float) (h.x - sh.x), (float) (h.y - sh.y), (float) (h.z - sh.z)).setColor(colorHead);
        buffer.addVertex(pose, (float) (t.x - st.x), (float) (t.y - st.y), (float) (t.z - st.z)).setColor(colorTail);
        buffer.addVertex(pose, (float) (t.x + st.x), (float) (t.y + st.y), (float) (t.z + st.z)).setColor(colorTail);
    }
}
