/*
 * Draws short-lived explosion effects as camera-relative boxes shaded by a volumetric shader
 * during level rendering. addEffect queues an effect whose lifetime grows with its radius, and
 * each handled RenderLevelStageEvent first drops expired effects. Without a shader pack, effects
 * are drawn at AFTER_WEATHER. With a shader pack, the matrices are captured at AFTER_PARTICLES and
 * replayed at AFTER_LEVEL against the pack's depth texture. Both paths share frustum culling,
 * far-to-near sorting, GL state setup and teardown, and per-effect uniform upload, all backed by
 * static state that clear resets.
 */
package com.valtenex.valtenex.client.explosion;

import com.valtenex.valtenex.client.compat.ShaderModCompat;
import com.valtenex.valtenex.client.effect.VolumetricBox;
import com.valtenex.valtenex.client.effect.VolumetricDepthHelper;
import com.valtenex.valtenex.client.effect.reflectshield.ReflectShieldVolumetricRenderer;
import com.valtenex.valtenex.client.shader.ModShaders;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.lwjgl.opengl.GL11;

@EventBusSubscriber(modid = "valtenex", value = Dist.CLIENT)
public class SimulatedExplosionFXRenderer {
    /**
     * Lifetime is 240 ms plus 12 ms per unit of radius, with the radius capped at 8. For example,
     * radius 5 gives 240 + 60 = 300 ms, and radius 20 is capped to 240 + 96 = 336 ms.
     */
    private static final double BASE_DURATION_NANOS = 240_000_000.0;
    private static final double DURATION_PER_RADIUS_NANOS = 12_000_000.0;
    private static final double MAX_RADIUS_FOR_DURATION = 8.0;
    /**
     * Each effect's box and culling bounds use a half-size of radius × 1.2, so the drawn cube
     * reaches 20% past the blast radius.
     */
    private static final float EXTENT_MULTIPLIER = 1.20f;

    private static final Vec3 AXIS_X = new Vec3(1.0, 0.0, 0.0);
    private static final Vec3 AXIS_Y = new Vec3(0.0, 1.0, 0.0);
    private static final Vec3 AXIS_Z = new Vec3(0.0, 0.0, 1.0);

    /**
     * Effects are appended by addEffect and removed once expired in the event handler. Their order
     * here does not matter because visibleExplosions re-sorts them each draw.
     */
    private static final List<ExplosionEffect> EFFECTS = new ArrayList<>();

    // Shader 兼容：保存粒子阶段的矩阵，用于在后续正确 pass 重新渲染
    private static Matrix4f savedProjectionMatrix = null;
    /**
     * These stay null until the first AFTER_PARTICLES stage with a shader pack active. While any
     * of them is null, renderExplosionsIris draws nothing. They keep their last values across
     * frames until overwritten or cleared.
     */
    private static Matrix4f savedModelViewMatrix = null;
    private static Matrix4f savedPoseStackMatrix = null;

    private SimulatedExplosionFXRenderer() {
    }

    /**
     * Drops every pending effect and the captured matrices, so the shader-pack path cannot replay
     * matrices from an earlier session.
     */
    public static void clear() {
        EFFECTS.clear();
        savedProjectionMatrix = null;
        savedModelViewMatrix = null;
        savedPoseStackMatrix = null;
    }

    /**
     * Non-positive, NaN and infinite radii are ignored. The start time uses System.nanoTime, the
     * same clock the render handler compares against, and the seed in [0, 1) is forwarded as the
     * Seed uniform.
     */
    public static void addEffect(double x, double y, double z, double radius) {
        if (radius <= 0.0 || !Double.isFinite(radius)) {
            return;
        }
        double durationNanos = BASE_DURATION_NANOS + Math.min(radius, MAX_RADIUS_FOR_DURATION) * DURATION_PER_RADIUS_NANOS;
        float seed = ThreadLocalRandom.current().nextFloat();
        EFFECTS.add(new ExplosionEffect(x, y, z, radius, System.nanoTime(), durationNanos, seed));
    }

    @SubscribeEvent
    public static void onRenderLevelLast(RenderLevelStageEvent event) {
        RenderLevelStageEvent.Stage stage = event.getStage();
        // Only these three stages do any work; every other stage returns before touching the
        // effect list.
        if (stage != RenderLevelStageEvent.Stage.AFTER_PARTICLES
            && stage != RenderLevelStageEvent.Stage.AFTER_WEATHER
            && stage != RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        // Nothing is drawn or pruned while a shader pack renders its shadow pass.
        if (ShaderModCompat.isRenderingShadows()) {
            return;
        }

        long nowNanos = System.nanoTime();
        // Pruning runs at each handled stage. An effect started at time t with a 300 ms duration
        // is removed at the first handled stage at or after t + 300 ms.
        EFFECTS.removeIf(effect -> nowNanos - effect.startNanos >= effect.durationNanos);
        if (EFFECTS.isEmpty()) {
            return;
        }

        boolean shaderActive = ShaderModCompat.isShaderPackInUse();

        if (shaderActive) {
            // Iris 模式：保存粒子阶段矩阵，在 AFTER_LEVEL 重新渲染
            if (stage == RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
                // The matrices are copied because the live projection, model-view stack and pose
                // stack keep changing after this stage.
                savedProjectionMatrix = new Matrix4f(RenderSystem.getProjectionMatrix());
                savedModelViewMatrix = new Matrix4f(RenderSystem.getModelViewStack());
                savedPoseStackMatrix = new Matrix4f(event.getPoseStack().last().pose());
            } else if (stage == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
                renderExplosionsIris(event, nowNanos);
            }
        } else {
            // 普通模式：在 AFTER_WEATHER 渲染
            if (stage == RenderLevelStageEvent.Stage.AFTER_WEATHER) {
                renderExplosionsVanilla(event, nowNanos);
            }
        }
    }

    // ==================== 渲染方法 ====================

    private static void renderExplosionsVanilla(RenderLevelStageEvent event, long nowNanos) {
        ShaderInstance shader = ModShaders.getExplosionVolShader();
        if (shader == null) {
            return;
        }

        List<ExplosionEffect> visible = visibleExplosions(event);
        if (visible.isEmpty()) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        RenderTarget main = mc.getMainRenderTarget();
        int sceneDepthTex = VolumetricDepthHelper.getSceneDepth(event, main);

        // The pose matrix transforms the box vertices. The inverse of model-view × pose and the
        // inverse projection are sent to the shader as InvModelViewMat and InvProjMat.
        Matrix4f invProj = new Matrix4f(RenderSystem.getProjectionMatrix()).invert();
        Matrix4f vertexMatrix = new Matrix4f(event.getPoseStack().last().pose());
        Matrix4f invModelView = new Matrix4f(RenderSystem.getModelViewStack()).mul(vertexMatrix).invert();
        Vec3 camPos = event.getCamera().getPosition();

        // The finally block restores GL state even if drawing throws.
        setupVolumetricState(shader, main.width, main.height, sceneDepthTex, invProj, invModelView);
        try {
            drawExplosions(shader, vertexMatrix, camPos, nowNanos, visible);
        } finally {
            restoreVolumetricState();
        }
    }

    private static void renderExplosionsIris(RenderLevelStageEvent event, long nowNanos) {
        if (savedProjectionMatrix == null || savedModelViewMatrix == null || savedPoseStackMatrix == null) {
            return;
        }

        ShaderInstance shader = ModShaders.getExplosionVolShader();
        if (shader == null) {
            return;
        }

        List<ExplosionEffect> visible = visibleExplosions(event);
        if (visible.isEmpty()) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        RenderTarget main = mc.getMainRenderTarget();
        // Prefers the pack's depth texture without the hand and falls back to its general depth
        // texture. If both are 0 or less, setupVolumetricState sets UseSceneDepth to 0.
        int irisDepth = ShaderModCompat.getIrisNoHandDepthTexture();
        if (irisDepth <= 0) {
            irisDepth = ShaderModCompat.getIrisDepthTexture();
        }

        // The current projection is kept so it can be put back after drawing with the captured
        // one.
        Matrix4f irisProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
        Matrix4fStack mvStack = RenderSystem.getModelViewStack();
        mvStack.pushMatrix();
        try {
            // Uses the captured projection and an identity model-view, so the captured model-view
            // × pose is baked into the vertices instead. This keeps the vertex transform
            // consistent with the inverse matrices built from the same captured values.
            RenderSystem.setProjectionMatrix(savedProjectionMatrix, VertexSorting.DISTANCE_TO_ORIGIN);
            mvStack.identity();
            RenderSystem.applyModelViewMatrix();

            Matrix4f vertexMatrix = new Matrix4f(savedModelViewMatrix).mul(savedPoseStackMatrix);
            Matrix4f invModelView = new Matrix4f(vertexMatrix).invert();
            Matrix4f invProj = new Matrix4f(savedProjectionMatrix).invert();
            Vec3 camPos = event.getCamera().getPosition();

            setupVolumetricState(shader, main.width, main.height, irisDepth, invProj, invModelView);
            drawExplosions(shader, vertexMatrix, camPos, nowNanos, visible);
        } finally {
            // Teardown runs in reverse of setup: GL state first, then the model-view stack is
            // popped and re-applied, then the projection is restored.
            restoreVolumetricState();
            mvStack.popMatrix();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.setProjectionMatrix(irisProjection, VertexSorting.DISTANCE_TO_ORIGIN);
        }
    }

    // ==================== 共享逻辑 ====================

    private static List<ExplosionEffect> visibleExplosions(RenderLevelStageEvent event) {
        Frustum frustum = event.getFrustum();
        Vec3 camera = event.getCamera().getPosition();
        // Culls against each effect's inflated bounds and sorts the visible ones farthest first.
        // With the blending set in setupVolumetricState, nearer effects are then composited over
        // farther ones.
        return EFFECTS.stream()
            .filter(effect -> VolumetricBox.isVisible(frustum, effect.bounds))
            .sorted(Comparator.<ExplosionEffect>comparingDouble(effect -> effect.center.distanceToSqr(camera)).reversed())
            .toList();
    }

    private static void drawExplosions(ShaderInstance shader, Matrix4f vertexMatrix, Vec3 camPos,
                                        long nowNanos, List<ExplosionEffect> visible) {
        for (ExplosionEffect effect : visible) {
            // Progress is elapsed time divided by duration. For example, 150 ms into a 300 ms
            // effect gives 0.5. Values outside [0, 1) are skipped, which covers an effect that
            // expired between pruning and drawing.
            float progress = (float) ((nowNanos - effect.startNanos) / effect.durationNanos);
            if (progress < 0.0f || progress >= 1.0f) {
                continue;
            }

            // The center is made camera-relative so the vertices and the ExplosionCenter uniform
            // share the same origin.
            Vec3 relCenter = effect.center.subtract(camPos);
            float maxExtent = effect.extent;

            setUniformSafe(shader, "ExplosionCenter", (float) relCenter.x, (float) relCenter.y, (float) relCenter.z);
            setUniformSafe(shader, "MaxExtent", maxExtent);
            setUniformSafe(shader, "BlastRadius", effect.radius);
            setUniformSafe(shader, "DetailScale", VolumetricBox.detailScale(effect.bounds, camPos));
            setUniformSafe(shader, "Progress", progress);
            setUniformSafe(shader, "Seed", effect.seed);

            // Each effect gets its own buffer and draw call, because its uniforms differ from
            // every other effect's.
            BufferBuilder buffer = Tesselator.getInstance()
                .begin(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION_TEX);
            // Emits an axis-aligned cube with the same half-size on all three world axes.
            ReflectShieldVolumetricRenderer.emitRightHandedBox(
                vertexMatrix, buffer, relCenter,
                AXIS_X, AXIS_Y, AXIS_Z,
                maxExtent, maxExtent, maxExtent);
            RenderSystem.setShader(() -> shader);
            BufferUploader.drawWithShader(buffer.buildOrThrow());
        }
    }

    private static void setupVolumetricState(ShaderInstance shader, int width, int height, int depthTexId,
                                              Matrix4f invProj, Matrix4f invModelView) {
        RenderSystem.enableBlend();
        // Color uses ONE / ONE_MINUS_SRC_ALPHA, which suits premultiplied output from the shader.
        // Alpha uses ZERO / ONE, which leaves the target's alpha unchanged.
        RenderSystem.blendFuncSeparate(
            GlStateManager.SourceFactor.ONE,
            GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
            GlStateManager.SourceFactor.ZERO,
            GlStateManager.DestFactor.ONE
        );
        // The box neither tests nor writes depth. Scene depth reaches the shader only through the
        // SceneDepth sampler when a texture id is available.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableCull();
        // Culling front faces draws only the back faces, so the cube still renders when the camera
        // is inside it.
        GL11.glCullFace(GL11.GL_FRONT);

        if (shader.getUniform("InvModelViewMat") != null) {
            shader.getUniform("InvModelViewMat").set(invModelView);
        }
        if (shader.getUniform("InvProjMat") != null) {
            shader.getUniform("InvProjMat").set(invProj);
        }
        // Clamped to at least 1 so the shader never receives a zero viewport size.
        setUniformSafe(shader, "ViewportSize", Math.max(width, 1), Math.max(height, 1));

        if (depthTexId > 0) {
            shader.setSampler("SceneDepth", depthTexId);
            setUniformSafe(shader, "UseSceneDepth", 1.0f);
        } else {
            setUniformSafe(shader, "UseSceneDepth", 0.0f);
        }
    }

    private static void restoreVolumetricState() {
        // Resets to fixed defaults (back-face culling, depth test and writes on, default blend
        // function, blending off) rather than to whatever state was active before setup.
        GL11.glCullFace(GL11.GL_BACK);
        RenderSystem.enableCull();
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    /**
     * These overloads skip any uniform the loaded shader does not declare, instead of failing on a
     * null lookup.
     */
    private static void setUniformSafe(ShaderInstance shader, String name, float value) {
        Uniform u = shader.getUniform(name);
        if (u != null) u.set(value);
    }

    private static void setUniformSafe(ShaderInstance shader, String name, float v0, float v1) {
        Uniform u = shader.getUniform(name);
        if (u != null) u.set(v0, v1);
    }

    private static void setUniformSafe(ShaderInstance shader, String name, float v0, float v1, float v2) {
        Uniform u = shader.getUniform(name);
        if (u != null) u.set(v0, v1, v2);
    }

    /**
     * An immutable record of one explosion, holding its geometry, culling bounds, timing and
     * random seed.
     */
    private static final class ExplosionEffect {
        private final Vec3 center;
        private final AABB bounds;
        private final float radius;
        private final float extent;
        private final long startNanos;
        private final double durationNanos;
        private final float seed;

        private ExplosionEffect(double x, double y, double z, double radius, long startNanos, double durationNanos, float seed) {
            this.center = new Vec3(x, y, z);
            // The radius is floored at 0.25, so radius 0.1 becomes 0.25 with extent 0.3, giving
            // bounds of 0.6 per side. The duration passed in was computed from the unfloored
            // radius.
            this.radius = (float) Math.max(radius, 0.25);
            this.extent = this.radius * EXTENT_MULTIPLIER;
            this.bounds = new AABB(center, center).inflate(this.extent);
            this.startNanos = startNanos;
            this.durationNanos = durationNanos;
            this.seed = seed;
        }
    }
}
