package com.valtenex.valtenex.client.effect.particle;

import com.valtenex.valtenex.client.compat.ShaderModCompat;
import com.valtenex.valtenex.client.shader.ModShaders;
import com.valtenex.valtenex.config.ClientConfig;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;

@EventBusSubscriber(modid = "valtenex", value = Dist.CLIENT)
public class ShieldParticleRenderer {

    static final ResourceLocation[] LEGACY_TEXTURES = {
        ResourceLocation.fromNamespaceAndPath("valtenex", "textures/particle/shield_particle_legacy_1_1.png"),
        ResourceLocation.fromNamespaceAndPath("valtenex", "textures/particle/shield_particle_legacy_1_2.png"),
        ResourceLocation.fromNamespaceAndPath("valtenex", "textures/particle/shield_particle_legacy_1_3.png"),
        ResourceLocation.fromNamespaceAndPath("valtenex", "textures/particle/shield_particle_legacy_1_4.png"),
        ResourceLocation.fromNamespaceAndPath("valtenex", "textures/particle/shield_particle_legacy_1_5.png"),
    };

    private static final float LEGACY_HALF_SIZE = 0.17F;
    private static final float LEGACY_ALPHA_DECAY = 0.8F;

    // reusable center scratch (avoids a per-particle float[] allocation on the render thread)
    static final ThreadLocal<float[]> CENTER = ThreadLocal.withInitial(() -> new float[3]);
    // scratch for the per-particle rotated shard direction (avoids allocating a vector per particle)
    private static final ThreadLocal<Vector3f> TUMBLE = ThreadLocal.withInitial(Vector3f::new);

    // impact-particle style (ClientConfig.SHIELD_PARTICLE_STYLE)
    public static final int STYLE_CRYSTAL = 1;
    public static final int STYLE_GEM = 2;
    public static final int STYLE_FLAT = 3;

    // base size of a volumetric shard
    private static final float SHARD_MAX_SIZE = 0.16F;
    // overshoot factor of the ease-out-back pop-in curve
    private static final float POP_OVERSHOOT = 1.15F;

    // shader-pack frame: matrices saved at AFTER_PARTICLES, replayed at AFTER_LEVEL
    private static Matrix4f savedProjection, savedModelView, savedPoseStack;

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        RenderLevelStageEvent.Stage stage = event.getStage();
        float partialTicks = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        if (!ShaderModCompat.isShaderPackInUse()) {
            if (stage == RenderLevelStageEvent.Stage.AFTER_PARTICLES) render(event.getPoseStack(), null, event.getCamera(), partialTicks);
        } else if (ShaderModCompat.isRenderingShadows()) {
            return;
        } else if (stage == RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            savedProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
            savedModelView = new Matrix4f(RenderSystem.getModelViewStack());
            savedPoseStack = new Matrix4f(event.getPoseStack().last().pose());
        } else if (stage == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            renderWithSavedMatrices(event.getPoseStack(), null, event.getCamera(), partialTicks, savedProjection, savedModelView, savedPoseStack);
        }
    }

    public static void render(PoseStack poseStack, MultiBufferSource bufferSource, Camera camera, float partialTicks) {
        // never draw into shader-mod shadow maps
        if (ShaderModCompat.isRenderingShadows()) {
            return;
        }

        int style = ClientConfig.SHIELD_PARTICLE_STYLE.get();
        switch (style) {
            case STYLE_GEM -> ShieldParticleTexturedRenderer.renderStyle(poseStack, camera, partialTicks);
            case STYLE_FLAT -> renderVanilla(poseStack, camera, partialTicks);
            // Unknown style values fall through to the volumetric crystal look.
            default -> renderVolumetric(poseStack, camera, partialTicks); // STYLE_CRYSTAL + fallback
        }
    }

    // lifetime alpha for the volumetric and textured styles
    static float particleAlpha(ShieldParticleData p, float partialTicks) {
        // Alpha is zero before spawn. Age plus partialTicks can be negative for delayed particles.
        float a = p.age + partialTicks;
        if (a < 0) return 0.0F;

        // break shards follow their own lifecycle; the global opacity is multiplied in here
        if (p.isBreak()) {
            return globalOpacity() * ShieldBreakAnim.alpha(p, a);
        }

        float t = a / p.lifetime;
        // Lifetime is treated as positive. A negative t clamps to 0, so alpha starts at 0 instead
        // of going negative.
        if (t < 0) t = 0;
        // timing: 0-14% appear / 14-50% full / 50-100% fade
        float appear = (float)Math.min(1.0, t / 0.14f);
        // Smoothstep over the appear window. At t=0.07, appear is 0.5 and alphaMul is 0.5.
        float alphaMul = appear * appear * (3.0f - 2.0f * appear);           // smooth appear
        // At t<=0.5 the input clamps to 0, so decay is 1. At t=1 decay is 0.
        float decay = 1.0f - smoothstep((t - 0.50f) / 0.50f);                // smooth fade

        float ageFade = 1.0F;
        if (p.yielding) {
            float yieldAge = p.age + partialTicks;
            // The fade start is never earlier than age 3. A particle marked yielding during its
            // first ticks still shows briefly.
            float markAge = Math.max(p.yieldMarkAge, ShieldParticleRenderManager.APPEAR_TICKS);
            // The yield fade runs over 2 ticks from the mark. Example: mark 5, age 6 gives yp 0.5
            // and half alpha.
            float yp = (yieldAge - markAge) / ShieldParticleRenderManager.FADE_TICKS;
            yp = yp < 0.0F ? 0.0F : (yp > 1.0F ? 1.0F : yp);
            ageFade = 1.0F - yp;
        }
        return globalOpacity() * 0.95F * alphaMul * decay * ageFade;
    }

    // world-space center for one particle (anchored override vs entity-follow); writes x,y,z
    static void particleCenter(ShieldParticleData p, @Nullable Entity e, float partialTicks, float[] out) {
        float a = p.age + partialTicks;
        if (p.anchored) {
            // anchor + outward direction * (radius + puff), then the break offsets:
            //   tangent*spread    -> sideways spread in the plane perpendicular to the axis
            //   scatter*scatter   -> per-particle scatter offset
            //   -axis*recoil      -> kick back along the shield axis
            //   -droop            -> downward sag
            float dx = (float)p.offsetX, dy = (float)p.offsetY, dz = (float)p.offsetZ;
            float r = (float)Math.sqrt(dx * dx + dy * dy + dz * dz);
            // A zero offset has no outward direction, so the particle falls back to straight up
            // with radius 0. It then sits on the anchor plus the break offsets.
            if (r > 0.0001F) { dx /= r; dy /= r; dz /= r; } else { dx = 0; dy = 1; dz = 0; r = 0; }

            float ax = (float)p.axisX, ay = (float)p.axisY, az = (float)p.axisZ, al = (float)Math.sqrt(ax*ax + ay*ay + az*az);
            // A degenerate axis falls back to the flight direction. The tangent then comes out
            // zero, and the scatter fallback below is taken.
            if (al > 0.0001F) { ax /= al; ay /= al; az /= al; } else { ax = dx; ay = dy; az = dz; }

            // tangent = flight dir with the axis component removed (renormalize); fallback = scatter
            float dt = dx*ax + dy*ay + dz*az;
            float tx = dx - dt*ax, ty = dy - dt*ay, tz = dz - dt*az;
            float tl = (float)Math.sqrt(tx*tx + ty*ty + tz*tz);
            // When the flight direction is parallel to the axis, projecting out the axis leaves
            // nothing. The scatter vector is used instead, and then +Y if that is zero too.
            if (tl > 0.001F) { tx /= tl; ty /= tl; tz /= tl; }
            else {
                tx = p.scatterX; ty = p.scatterY; tz = p.scatterZ;
                float sl = (float)Math.sqrt(tx*tx + ty*ty + tz*tz);
                if (sl > 0.001F) { tx /= sl; ty /= sl; tz /= sl; } else { tx = 0; ty = 1; tz = 0; }
            }

            float puff = ShieldBreakAnim.puff(p, a);
            float spread = ShieldBreakAnim.spread(p, a);
            float scatter = ShieldBreakAnim.scatter(p, a);
            float recoil = ShieldBreakAnim.recoil(p, a);
            float droop = ShieldBreakAnim.droop(p, a);

            float radial = r + puff;
            // Example: offset (0,2,0), puff 0.5, no other terms. The center lands 2.5 above the
            // anchor.
            out[0] = (float)p.anchorX + dx * radial + tx * spread + p.scatterX * scatter - ax * recoil;
            out[1] = (float)p.anchorY + dy * radial + ty * spread + p.scatterY * scatter - ay * recoil - droop;
            out[2] = (float)p.anchorZ + dz * radial + tz * spread + p.scatterZ * scatter - az * recoil;
            return;
        }
        // A non-anchored particle whose entity is gone has no reference point. It gets the origin;
        // callers skip such particles before reaching here.
        if (e == null) { out[0] = out[1] = out[2] = 0; return; }
        // Interpolate between last tick and this tick so particles follow the entity smoothly
        // between ticks.
        double ex = e.xOld + (e.getX() - e.xOld) * partialTicks;
        double ey = e.yOld + (e.getY() - e.yOld) * partialTicks;
        double ez = e.zOld + (e.getZ() - e.zOld) * partialTicks;
        out[0] = (float)(ex + p.originOffsetX + p.offsetX);
        out[1] = (float)(ey + p.originOffsetY + p.offsetY);
        out[2] = (float)(ez + p.originOffsetZ + p.offsetZ);
    }

    // break fragments scale over their lifecycle; normal particles return identity.
    static float breakSizeMul(ShieldParticleData p, float partialTicks) {
        if (!p.isBreak()) return 1.0f;
        return ShieldBreakAnim.sizeMul(p, p.age + partialTicks);
    }

    static float breakHeat(ShieldParticleData p, float partialTicks) {
        if (!p.isBreak()) return 0.0f;
        return ShieldBreakAnim.heat(p, p.age + partialTicks);
    }

    // shared shard rotation: the rotated main axis used by the volumetric pose and the flat quad.
    static void tumbleDirection(ShieldParticleData p, float age, float dirX, float dirY, float dirZ, Vector3f out) {
        out.set(dirX, dirY, dirZ);
        rotateShard(p, age, dirX, dirY, dirZ, out);
    }

    // per-cell in-plane basis, rotated in lockstep with the shard
    static Vector3f cellRight(ShieldParticleData p, float age, Vector3f out) {
        Vec3 r = p.cellRight;
        out.set((float)r.x, (float)r.y, (float)r.z);
        if (p.isBreak()) rotateShard(p, age, (float)p.offsetX, (float)p.offsetY, (float)p.offsetZ, out);
        return out;
    }

    // break shards: rotate `out` by breakTumble(age) about an axis perpendicular to the given direction and
    // a per-shard seeded vector. Normal particles leave `out` unchanged. Shared by tumbleDirection and
    // cellRight so the shard direction and its in-plane basis rotate identically.
    private static void rotateShard(ShieldParticleData p, float age, float ax, float ay, float az, Vector3f out) {
        if (!p.isBreak()) return;
        float ang = ShieldBreakAnim.tumble(p, age);
        if (ang == 0.0f) return;
        // breakPhase in [0,1) maps to a full turn. With the seedB-based height, this gives each
        // shard its own tilt axis.
        float seedAngle = p.breakPhase * Mth.TWO_PI;
        float sx = (float)Math.cos(seedAngle);
        float sy = 0.35f + 0.45f * p.seedB;
        float sz = (float)Math.sin(seedAngle);
        // A new vector is used here because `out` may be the same TUMBLE scratch the caller read
        // the direction from.
        Vector3f k = new Vector3f(ax, ay, az).cross(sx, sy, sz);
        // The direction is parallel to the seeded vector, so the cross product has no usable axis.
        // The rotation is skipped rather than normalizing a near-zero vector.
        if (k.lengthSquared() < 1.0e-6f) return;
        k.normalize();
        out.rotateAxis(ang, k.x, k.y, k.z);
    }

    static float globalOpacity() {
        // Before the config loads, particles render fully opaque.
        if (!ClientConfig.isLoaded()) return 1.0F;
        int opacityPercent = ClientConfig.SHIELD_PARTICLE_OPACITY.get();
        // The config percent is clamped to [0,100] before conversion, e.g. 40 gives 0.4.
        if (opacityPercent >= 100) return 1.0F;
        if (opacityPercent <= 0) return 0.0F;
        return opacityPercent / 100.0F;
    }

    private static void renderVanilla(PoseStack poseStack, Camera camera, float partialTicks) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        Camera activeCamera = camera != null ? camera : mc.gameRenderer.getMainCamera();
        Vec3 cameraPos = activeCamera.getPosition();
        poseStack.pushPose();
        poseStack.translate(-cameraPos.x, -cameraPos.y, -cameraPos.z);
        renderVanillaQuads(poseStack.last().pose(), partialTicks);
        poseStack.popPose();
    }

    private static void renderVanillaQuads(Matrix4f matrix, float partialTicks) {
        var manager = ShieldParticleRenderManager.getInstance();
        if (manager.getParticles().isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        // set up GL state for translucent, double-sided quads without depth writes
        RenderSystem.enableBlend();
        RenderSystem.enableDepthTest();
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.blendFunc(
            GlStateManager.SourceFactor.SRC_ALPHA,
            GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);

        for (ShieldParticleData p : manager.getParticles()) {
            Entity e = mc.level.getEntity(p.entityId);
            if (e == null && !p.anchored) continue;

            float alpha = legacyAlpha(p, partialTicks);
            if (alpha <= 0.004F) continue;

            boolean isBreak = p.isBreak();
            float a = p.age + partialTicks;
            int frame = isBreak
                    ? (ClientConfig.SHIELD_PARTICLE_FLAT_RANDOM_TEXTURE.get() ? legacyFrame(p.seedA)  // per-shard variety
                                   : legacyFrameByAge((int)(a * 2.0F)))
                    : (ClientConfig.SHIELD_PARTICLE_FLAT_RANDOM_TEXTURE.get() ? legacyFrame(p.seedA)  // per-particle variety
                                   : legacyFrameByAge(p.age));

            float[] c = CENTER.get();
            particleCenter(p, e, partialTicks, c);
            float ppx = c[0], ppy = c[1], ppz = c[2];

            // outward normal of the particle; break shards tumble it, normal particles keep it static
            float dx0 = (float)p.offsetX, dy0 = (float)p.offsetY, dz0 = (float)p.offsetZ;
            float dl0 = (float)Math.sqrt(dx0 * dx0 + dy0 * dy0 + dz0 * dz0);
            float normalX = 0.0F, normalY = 1.0F, normalZ = 0.0F;
            if (dl0 > 0.0001F) { normalX = dx0 / dl0; normalY = dy0 / dl0; normalZ = dz0 / dl0; }
            if (isBreak) {
                // TUMBLE is read out before cellRight below overwrites the same scratch vector.
                tumbleDirection(p, a, normalX, normalY, normalZ, TUMBLE.get());
                normalX = TUMBLE.get().x;
                normalY = TUMBLE.get().y;
                normalZ = TUMBLE.get().z;
            }

            // quad basis in world space: cellRight gives the per-particle in-plane rotation,
            // up = right x normal
            Vector3f rc = cellRight(p, a, TUMBLE.get());
            float rightX = -rc.x;
            float rightY = -rc.y;
            float rightZ = -rc.z;
            // up = right × normal, so the quad lies in the plane perpendicular to the outward
            // normal.
            float upX = rc.y * normalZ - rc.z * normalY;
            float upY = rc.z * normalX - rc.x * normalZ;
            float upZ = rc.x * normalY - rc.y * normalX;

            // break shards: scale by sizeMul and spin in-plane; normal particles keep the legacy size
            float half = LEGACY_HALF_SIZE;
            if (isBreak) {
                half = LEGACY_HALF_SIZE * breakSizeMul(p, partialTicks);
                float spin = ShieldBreakAnim.spin(p, a);
                float spinCos = (float)Math.cos(spin), spinSin = (float)Math.sin(spin);
                // This is a 2D rotation of the (right, up) pair by the spin angle. It keeps both
                // vectors in the same plane and orthogonal.
                float rotRightX = rightX * spinCos + upX * spinSin;
                float rotRightY = rightY * spinCos + upY * spinSin;
                float rotRightZ = rightZ * spinCos + upZ * spinSin;
                float rotUpX = upX * spinCos - rightX * spinSin;
                float rotUpY = upY * spinCos - rightY * spinSin;
                float rotUpZ = upZ * spinCos - rightZ * spinSin;
                rightX = rotRightX; rightY = rotRightY; rightZ = rotRightZ;
                upX = rotUpX; upY = rotUpY; upZ = rotUpZ;
            }

            // white tint carrying the particle alpha
            int packed = ShieldShardMesh.packColor(1f, 1f, 1f, alpha);
            drawLegacyQuad(matrix,
                    ppx, ppy, ppz,
                    rightX, rightY, rightZ,
                    upX, upY, upZ,
                    half,
                    packed,
                    frame);
        }

        // restore global GL state
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
    }

    private static int legacyFrame(float seed) {
        // Seed in [0,1) maps to one of the 5 frames. The result is clamped at both ends, so a seed
        // of exactly 1 or a negative seed stays in range.
        int idx = (int)(seed * LEGACY_TEXTURES.length);
        if (idx < 0) return 0;
        return Math.min(idx, LEGACY_TEXTURES.length - 1);
    }

    private static int legacyFrameByAge(int age) {
        if (age <= 0) return 0;
        // Each frame lasts 2 age steps, then the last frame holds. Break shards pass a*2, so they
        // advance one frame per tick.
        return Math.min(age / 2, LEGACY_TEXTURES.length - 1);
    }

    // draws one textured quad with the PositionTexColor shader; each quad is its own draw call
    private static void drawLegacyQuad(Matrix4f m,
                                       float cx, float cy, float cz,
                                       float rx, float ry, float rz,
                                       float ux, float uy, float uz,
                                       float half,
                                       int color,
                                       int frame) {
        // The texture is bound per quad, so every particle needs its own draw call. The frame must
        // be a valid LEGACY_TEXTURES index.
        RenderSystem.setShaderTexture(0, LEGACY_TEXTURES[frame]);
        BufferBuilder builder = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        // UV corners are laid out so the texture maps with u following right and v following -up.
        builder.addVertex(m, cx + half * (rx - ux), cy + half * (ry - uy), cz + half * (rz - uz)).setUv(1, 1).setColor(color);
        builder.addVertex(m, cx + half * (rx + ux), cy + half * (ry + uy), cz + half * (rz + uz)).setUv(1, 0).setColor(color);
        builder.addVertex(m, cx + half * (-rx + ux), cy + half * (-ry + uy), cz + half * (-rz + uz)).setUv(0, 0).setColor(color);
        builder.addVertex(m, cx + half * (-rx - ux), cy + half * (-ry - uy), cz + half * (-rz - uz)).setUv(0, 1).setColor(color);
        BufferUploader.drawWithShader(builder.buildOrThrow());
    }

    static float legacyAlpha(ShieldParticleData p, float partialTicks) {
        // break shards use their own lifecycle alpha, with the global opacity multiplied in
        if (p.isBreak()) {
            float a = p.age + partialTicks;
            if (a < 0.0F) return 0.0F;
            float alpha = ShieldBreakAnim.alpha(p, a) * globalOpacity();
            if (p.yielding) {
                // Unlike particleAlpha, there is no minimum of 3 on the mark age here. The fade
                // starts right at yieldMarkAge.
                float yp = (a - p.yieldMarkAge) / ShieldParticleRenderManager.FADE_TICKS;
                yp = yp < 0.0F ? 0.0F : (yp > 1.0F ? 1.0F : yp);
                alpha *= (1.0F - yp);
            }
            return alpha;
        }
        // ageFade (integer age) and yieldFade (fractional age) are both applied
        float alpha = (float)Math.pow(LEGACY_ALPHA_DECAY, p.age);
        if (alpha <= 0.004F) return 0.0F;
        float a = p.age + partialTicks;
        if (p.yielding) {
            float yp = (a - p.yieldMarkAge) / ShieldParticleRenderManager.FADE_TICKS;
            yp = yp < 0.0F ? 0.0F : (yp > 1.0F ? 1.0F : yp);
            alpha *= (1.0F - yp);
        }
        return alpha * globalOpacity();
    }

    public static void renderWithSavedMatrices(PoseStack poseStack, MultiBufferSource bufferSource,
                                               Camera camera, float partialTicks,
                                               Matrix4f savedProjection, Matrix4f savedModelView,
                                               Matrix4f savedPoseStackMat) {
        // Without all three saved matrices there is no view to restore, so nothing is drawn.
        if (savedProjection == null || savedModelView == null || savedPoseStackMat == null) return;
        int style = ClientConfig.SHIELD_PARTICLE_STYLE.get();
        if (style == STYLE_GEM) {
            ShieldParticleTexturedRenderer.renderWithSavedMatrices(poseStack, bufferSource, camera, partialTicks, savedProjection, savedModelView, savedPoseStackMat);
            return;
        }

        // The current projection is copied so it can be restored after drawing with the saved one.
        Matrix4f liveProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
        RenderSystem.setProjectionMatrix(savedProjection, VertexSorting.DISTANCE_TO_ORIGIN);

        Matrix4fStack mvStack = RenderSystem.getModelViewStack();
        mvStack.pushMatrix();
        // The model-view stack is reset to identity because the saved model view is baked into
        // modelView. Applying both would transform vertices twice.
        mvStack.identity();
        RenderSystem.applyModelViewMatrix();

        // draw with the saved model view, translated so vertices are camera-relative
        Minecraft mc = Minecraft.getInstance();
        Camera activeCamera = camera != null ? camera : mc.gameRenderer.getMainCamera();
        Vec3 cameraPos = activeCamera.getPosition();
        Matrix4f modelView = new Matrix4f(savedModelView);
        modelView.translate((float)-cameraPos.x, (float)-cameraPos.y, (float)-cameraPos.z);

        if (style == STYLE_FLAT) {
            renderVanillaQuads(modelView, partialTicks);
        } else {
            drawParticles(modelView, activeCamera, partialTicks);
        }

        // Pop and reapply in reverse order, so later rendering sees the original model view and
        // projection.
        mvStack.popMatrix();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.setProjectionMatrix(liveProjection, VertexSorting.DISTANCE_TO_ORIGIN);
    }

    private static void renderVolumetric(PoseStack poseStack, Camera camera, float partialTicks) {
        var manager = ShieldParticleRenderManager.getInstance();
        if (manager.getParticles().isEmpty()) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        Camera activeCamera = camera != null ? camera : mc.gameRenderer.getMainCamera();
        Vec3 cameraPos = activeCamera.getPosition();
        poseStack.pushPose();
        poseStack.translate(-cameraPos.x, -cameraPos.y, -cameraPos.z);
        drawParticles(poseStack.last().pose(), activeCamera, partialTicks);
        poseStack.popPose();
    }

    private static final class Pose {
        float x, y, z;       // center
        float viewX, viewY, viewZ;
        final Vector3f right = new Vector3f(), up = new Vector3f(), dir = new Vector3f();
        float size, alpha;
        float heightT;
        float seedA, seedB, heat;
        float distSq;        // squared distance to camera, for back-to-front sorting
    }

    private static void drawParticles(Matrix4f m, Camera camera, float partialTicks) {
        var manager = ShieldParticleRenderManager.getInstance();
        if (manager.getParticles().isEmpty()) return;
        ShaderInstance shader = ModShaders.getShieldGlassShader();
        if (shader == null) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        // PassMode: 1=halo (additive), 0=body front shell (alpha), 2=body back cage (additive)
        Uniform uMode = shader.getUniform("PassMode");
        Uniform uAnim = shader.getUniform("GemTime");
        // inverse camera rotation (skipped when the uniform is absent)
        Uniform uVRot = shader.getUniform("ViewRot");
        if (uVRot != null) {
            // The conjugate of a unit quaternion is its inverse. This hands the shader the
            // world-to-view rotation.
            Quaternionf inverseRotation = new Quaternionf(camera.rotation()).conjugate(new Quaternionf());
            uVRot.set(new Matrix4f().rotation(inverseRotation));
        }
        // animation clock
        if (uAnim != null) uAnim.set(animationTime(mc, partialTicks));
        // style mode is always 0 for this renderer
        Uniform uSMode = shader.getUniform("StyleMode");
        if (uSMode != null) uSMode.set(0.0f);
        // break heat, set per batch in the pass helpers
        Uniform uBHeat = shader.getUniform("BreakHeat");

        Quaternionf camRot = new Quaternionf(camera.rotation());
        // Camera right and up in world space. The halo uses them to billboard toward the viewer.
        Vector3f cR = new Vector3f(1, 0, 0).rotate(camRot);
        Vector3f cU = new Vector3f(0, 1, 0).rotate(camRot);
        // camera forward in world space
        Vector3f cF = new Vector3f(0, 0, -1).rotate(camRot);
        Vec3 camPos = camera.getPosition();

        // Compute each shard's pose once and reuse it for all three passes (halo/shell/cage).
        // Normal and break shards go into separate lists so they are sorted independently and
        // drawn as separate batches with different BreakHeat values.
        List<Pose> poses = new ArrayList<>();
        List<Pose> breakPoses = new ArrayList<>();
        for (ShieldParticleData p : manager.getParticles()) {
            Entity e = mc.level.getEntity(p.entityId);
            if (e == null && !p.anchored) continue;
            Pose pose = new Pose();
            // The pose is filled before the distance is taken, because sorting needs the final
            // world-space center.
            if (!computePose(p, e, partialTicks, camPos, cU, cF, pose)) continue;
            float cdx = (float)(camPos.x - pose.x), cdy = (float)(camPos.y - pose.y), cdz = (float)(camPos.z - pose.z);
            pose.distSq = cdx*cdx + cdy*cdy + cdz*cdz;
            if (p.isBreak()) breakPoses.add(pose); else poses.add(pose);
        }
        if (poses.isEmpty() && breakPoses.isEmpty()) return;

        RenderSystem.enableBlend();
        RenderSystem.enableDepthTest();
        // no depth writes for the whole draw
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.setShader(() -> shader);

        // sort back-to-front once; farther fragments are emitted first
        poses.sort((p1, p2) -> Float.compare(p2.distSq, p1.distSq));
        breakPoses.sort((p1, p2) -> Float.compare(p2.distSq, p1.distSq));

        // the hottest break shard drives the BreakHeat uniform for the break batches
        float heat = 0.0f;
        // BreakHeat is one uniform per draw, so the whole break batch uses the largest heat of any
        // shard.
        for (Pose bp : breakPoses) heat = Math.max(heat, bp.heat);

        // halo pass (additive)
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        // Pass order is halo, then shell, then cage. PassMode must be set before each pass's draw,
        // since the shader reads it at draw time.
        if (uMode != null) uMode.set(1.0f);
        drawHaloPass(poses, m, cR, cU, uBHeat, 0.0f);
        if (!breakPoses.isEmpty()) drawHaloPass(breakPoses, m, cR, cU, uBHeat, heat);

        // body shell (alpha blend; renders the front-facing shell)
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        if (uMode != null) uMode.set(0.0f);
        drawBodyPass(poses, m, uBHeat, 0.0f);
        if (!breakPoses.isEmpty()) drawBodyPass(breakPoses, m, uBHeat, heat);

        // back cage (additive)
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        if (uMode != null) uMode.set(2.0f);
        drawBodyPass(poses, m, uBHeat, 0.0f);
        if (!breakPoses.isEmpty()) drawBodyPass(breakPoses, m, uBHeat, heat);

        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
    }

    // each pass builds one mesh from all poses and draws it in a single call

    private static void drawHaloPass(List<Pose> poses, Matrix4f m, Vector3f cR, Vector3f cU, @Nullable Uniform uBHeat, float heat) {
        if (poses.isEmpty()) return;
        if (uBHeat != null) uBHeat.set(heat);  // break heat for this batch
        BufferBuilder b = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION_TEX_COLOR_NORMAL);
        for (Pose pp : poses) {
            // Halos grow with heat, up to 30% larger at heat 1.
            ShieldShardMesh.buildHalo(b, m, pp.x, pp.y, pp.z, cR, cU, pp.dir, pp.size * (1.0f + 0.3f * pp.heat), pp.alpha, pp.seedA, pp.seedB, pp.heightT);
        }
        BufferUploader.drawWithShader(b.buildOrThrow());
    }

    private static void drawBodyPass(List<Pose> poses, Matrix4f m, @Nullable Uniform uBHeat, float heat) {
        if (poses.isEmpty()) return;
        if (uBHeat != null) uBHeat.set(heat);  // break heat for this batch
        BufferBuilder b = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION_TEX_COLOR_NORMAL);
        for (Pose pp : poses) emitShard(b, m, pp);
        BufferUploader.drawWithShader(b.buildOrThrow());
    }

    private static void emitShard(BufferBuilder b, Matrix4f m, Pose pp) {
        ShieldShardMesh.buildShard(b, m, pp.x, pp.y, pp.z, pp.right, pp.up, pp.dir, pp.size, pp.alpha, pp.seedA, pp.seedB, pp.heightT, pp.viewX, pp.viewY, pp.viewZ);
    }

    private static float animationTime(Minecraft mc, float partialTicks) {
        long gameTime = mc.level != null ? mc.level.getGameTime() : 0L;
        // Game ticks run at 20 per second, so 0.05 converts ticks to seconds.
        // The ticks wrap at 24000 (1200 seconds) before the float sum, so the partial tick keeps
        // its precision in the shader however old the world is.
        float seconds = (gameTime % 24000L + partialTicks) * 0.05F;
        return seconds % 1200.0F;
    }

    // computes one particle's transform + view info, shared by the three passes of drawParticles.
    // Returns false when the particle is dead or fully transparent.
    private static boolean computePose(ShieldParticleData p, @Nullable Entity e, float partialTicks, Vec3 camPos, Vector3f cU, Vector3f cF, Pose pose) {
        boolean isBreak = p.isBreak();
        float a = p.age + partialTicks;
        if (a < 0) return false;
        float t = a / p.lifetime;
        // A particle past its lifetime is dropped here, even if its alpha formula would still be
        // above zero.
        if (t >= 1) return false;
        if (t < 0) t = 0;
        pose.alpha = particleAlpha(p, partialTicks);
        if (pose.alpha <= 0.004f) return false;

        // break shards: base size * sizeMul * per-particle jitter
        float sizeJit = 0.92f + p.seedB * 0.16f;
        if (isBreak) {
            pose.size = SHARD_MAX_SIZE * breakSizeMul(p, partialTicks) * sizeJit;
        } else {
            // ease-out-back pop-in over the appear window [0, 0.14]: starts at 0, overshoots
            // slightly, and settles at 1.0 at tIn==1
            float tIn = Math.min(1.0f, t / 0.14f);
            // Ease-out-back pop: 1 + 2.15*(tIn-1)^3 + 1.15*(tIn-1)^2. At tIn=0 it is 1 - 2.15 +
            // 1.15 = 0. At tIn=1 it is 1. In between it rises above 1 before settling back.
            float popAmt = 1.0f + (POP_OVERSHOOT + 1.0f) * (tIn - 1.0f) * (tIn - 1.0f) * (tIn - 1.0f)
                    + POP_OVERSHOOT * (tIn - 1.0f) * (tIn - 1.0f);
            // The cubic can dip slightly below zero for tiny tIn through float error. Clamping
            // keeps the shard size from going negative.
            if (popAmt < 0.0f) popAmt = 0.0f;
            pose.size = SHARD_MAX_SIZE * popAmt;
        }
        pose.seedA = p.seedA;
        pose.seedB = p.seedB;
        // break heat (0 for normal particles)
        pose.heat = breakHeat(p, partialTicks);
        // height gradient: offsetY remapped from [-1,1] to [0,1] and clamped
        float height = 0.5f + 0.5f * (float)p.offsetY;
        pose.heightT = height < 0.0f ? 0.0f : (height > 1.0f ? 1.0f : height);

        float[] c = CENTER.get();
        particleCenter(p, e, partialTicks, c);
        pose.x = c[0]; pose.y = c[1]; pose.z = c[2];

        float vvx = (float)(camPos.x - pose.x), vvy = (float)(camPos.y - pose.y), vvz = (float)(camPos.z - pose.z);
        float vvl = (float)Math.sqrt(vvx * vvx + vvy * vvy + vvz * vvz);
        // A camera sitting on the shard has no view direction, so a fixed +Z is used.
        if (vvl > 0.0001f) { pose.viewX = vvx / vvl; pose.viewY = vvy / vvl; pose.viewZ = vvz / vvl; }
        else { pose.viewX = 0; pose.viewY = 0; pose.viewZ = 1; }

        float dx = (float)p.offsetX, dy = (float)p.offsetY, dz = (float)p.offsetZ;
        float dl = (float)Math.sqrt(dx * dx + dy * dy + dz * dz);
        float dxN = 0.0F, dyN = 1.0F, dzN = 0.0F;
        if (dl > 0.0001F) { dxN = dx / dl; dyN = dy / dl; dzN = dz / dl; }
        // break tumble: rotate the shard's facing about its own seeded axis
        if (isBreak) tumbleDirection(p, a, dxN, dyN, dzN, TUMBLE.get());
        // The tumbled direction must be read before cellRight reuses TUMBLE on the next line.
        float dirX = isBreak ? TUMBLE.get().x : dxN, dirY = isBreak ? TUMBLE.get().y : dyN, dirZ = isBreak ? TUMBLE.get().z : dzN;
        pose.dir.set(dirX, dirY, dirZ);
        // basis from the outward normal and the per-particle cellRight, not from the camera
        Vector3f rc = cellRight(p, a, TUMBLE.get());
        pose.right.set(rc);
        // Up is computed into a fresh vector, because cross on pose.right would otherwise
        // overwrite right in place.
        Vector3f up = pose.right.cross(dirX, dirY, dirZ, new Vector3f());
        pose.up.set(up);
        if (isBreak) {
            // break in-plane spin: rotate right/up about the outward normal
            float spin = ShieldBreakAnim.spin(p, a);
            float spinCos = (float)Math.cos(spin), spinSin = (float)Math.sin(spin);
            // This rotates up and right by the spin angle. Up is updated first from the unrotated
            // up, and right then uses up too, so both come from the original basis.
            pose.up.set(up).mul(spinCos).fma(spinSin, pose.right);
            pose.right.mul(spinCos).fma(-spinSin, up);
        }
        return true;
    }

    private static float smoothstep(float x) {
        float t = x < 0.0F ? 0.0F : (x > 1.0F ? 1.0F : x);
        return t * t * (3.0F - 2.0F * t);
    }

}
