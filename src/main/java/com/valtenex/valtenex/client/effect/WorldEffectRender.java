/*
 * Draws the mod's world-space effects into the main render target during level rendering: energy
 * waves, reflect shields, drone beams, simulated explosions and drone bullet trails. onRenderStage
 * checks once per frame whether any effect is active and snapshots the camera, matrices and flags
 * into a Frame. Without a shader pack it draws that Frame at once; with one, it parks the Frame in
 * deferred for onRenderLevelLast to draw. render saves GL state, finds or copies a scene depth
 * texture, calls each active manager and restores the state in a finally block. The managers use
 * setupShader, setupVolumeShader and draw to load uniforms and submit geometry.
 */
package com.valtenex.valtenex.client.effect;

import com.valtenex.valtenex.client.compat.ShaderModCompat;
import com.valtenex.valtenex.client.effect.dronebeam.DroneBeamVisualManager;
import com.valtenex.valtenex.client.effect.energywave.EnergyWaveVisualManager;
import com.valtenex.valtenex.client.effect.reflectshield.ReflectShieldVisualManager;
import com.valtenex.valtenex.client.explosion.SimulatedExplosionFXRenderer;
import com.valtenex.valtenex.core.entity.construct.drone.client.renderer.DroneBulletTrailManager;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.math.Matrix4f;
import com.mojang.math.Vector3f;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelLastEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryStack;

public final class WorldEffectRender {
    /**
     * Holds at most one Frame; it is set only in shader-pack mode, and it is emptied when
     * rendered, by clear, and at the start of each non-shadow AFTER_PARTICLES pass.
     */
    private static Frame deferred;

    private WorldEffectRender() {}

    public static void onRenderStage(RenderLevelStageEvent event) {
        RenderLevelStageEvent.Stage stage = event.getStage();
        if (stage != RenderLevelStageEvent.Stage.AFTER_PARTICLES
                && stage != RenderLevelStageEvent.Stage.AFTER_WEATHER) {
            return;
        }
        if (ShaderModCompat.isRenderingShadows()) {
            return;
        }
        // Emptying here drops a frame that onRenderLevelLast never consumed, so a snapshot from an
        // earlier frame is never drawn.
        if (stage == RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            deferred = null;
        }
        boolean shaders = ShaderModCompat.isShaderPackInUse();
        // With a shader pack, capture after particles and render at level end; otherwise render after weather.
        if (stage != (shaders
                ? RenderLevelStageEvent.Stage.AFTER_PARTICLES
                : RenderLevelStageEvent.Stage.AFTER_WEATHER)) {
            // Example: with a shader pack, the AFTER_WEATHER pass returns here and the
            // AFTER_PARTICLES pass continues; without one, the reverse happens.
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }

        // Every has-check uses this same time value except the explosion check, which uses the
        // System.nanoTime reading taken below.
        long time = mc.f_91073_.m_46467_();
        boolean energy = EnergyWaveVisualManager.hasWaves(time);
        boolean reflect = ReflectShieldVisualManager.hasWaves(time);
        // advance runs before the checks decide whether to draw, and its result becomes the trails
        // flag.
        boolean trails = DroneBulletTrailManager.advance(event.getPartialTick());
        long now = System.nanoTime();
        boolean beam = DroneBeamVisualManager.hasBeams(time);
        boolean explosion = SimulatedExplosionFXRenderer.hasEffects(now);
        // When nothing is active no Frame is built, so in shader-pack mode deferred stays null and
        // onRenderLevelLast draws nothing.
        if (!energy && !reflect && !trails && !beam && !explosion) {
            return;
        }

        Camera camera = event.getCamera();
        Vector3f left = camera.m_167686_();
        Vector3f up = camera.m_90597_();
        Frame frame = new Frame(
                event.getProjectionMatrix().m_27658_(),
                event.getPoseStack().m_85850_().m_85861_().m_27658_(),
                camera.m_90583_(),
                new Vec3(-left.m_122239_(), -left.m_122260_(), -left.m_122269_()).m_82541_(),
                new Vec3(up.m_122239_(), up.m_122260_(), up.m_122269_()).m_82541_(),
                time,
                event.getPartialTick(),
                energy,
                reflect,
                trails,
                beam,
                explosion,
                event.getFrustum(),
                now
        );
        if (shaders) {
            deferred = frame;
        } else {
            render(frame, false);
        }
    }

    public static void onRenderLevelLast(RenderLevelLastEvent event) {
        renderDeferred();
    }

    private static void renderDeferred() {
        Frame frame = deferred;
        deferred = null;
        // The shader-pack and shadow checks are read again at level end, and the slot is emptied
        // first, so each frame is drawn at most once.
        if (frame != null && ShaderModCompat.isShaderPackInUse() && !ShaderModCompat.isRenderingShadows()) {
            render(frame, true);
        }
    }

    /**
     * Resets deferred plus the beam, explosion and depth-helper state, but not the energy-wave,
     * reflect-shield or trail managers.
     */
    public static void clear() {
        deferred = null;
        DroneBeamVisualManager.clear();
        SimulatedExplosionFXRenderer.clear();
        VolumetricDepthHelper.clear();
    }

    private static void render(Frame frame, boolean shaders) {
        RenderTarget main = Minecraft.m_91087_().m_91385_();
        // Returns before touching GL state when either size of the main target, the pair
        // setupShader later sends as ViewportSize, is zero or negative.
        if (main.f_83917_ <= 0 || main.f_83918_ <= 0) {
            return;
        }
        // The state read into locals here is written back in the finally block, so the managers
        // and draw may change blend, depth, cull, mask and texture state freely.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // Save GL state so it can be restored after drawing the effects.
            int read = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
            int draw = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
            IntBuffer viewport = stack.mallocInt(4);
            GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport);
            ByteBuffer masks = stack.malloc(4);
            GL11.glGetBooleanv(GL11.GL_COLOR_WRITEMASK, masks);
            boolean depth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
            boolean depthWrite = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
            boolean blend = GL11.glIsEnabled(GL11.GL_BLEND);
            boolean cull = GL11.glIsEnabled(GL11.GL_CULL_FACE);
            int face = GL11.glGetInteger(GL11.GL_CULL_FACE_MODE);
            int blendRgb = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_RGB);
            int blendAlpha = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_ALPHA);
            int sourceRgb = GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB);
            int destRgb = GL11.glGetInteger(GL14.GL_BLEND_DST_RGB);
            int sourceAlpha = GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA);
            int destAlpha = GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA);
            int activeTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
            RenderSystem.m_69388_(GL13.GL_TEXTURE0);
            int texture0 = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
            try {
                int sceneDepth = shaders ? ShaderModCompat.getIrisDepthTexture() : -1;
                // Example: with a shader pack whose depth texture id differs from main.m_83980_(),
                // that id is used directly and no copy is made; if the ids match, or without a
                // pack, sceneDepth becomes -1.
                if (sceneDepth == main.m_83980_()) {
                    sceneDepth = -1;
                }
                // A depth copy is made only when energy, reflect, beam or explosion is active;
                // trails alone never cause one.
                if (sceneDepth <= 0
                        && (frame.energy || frame.reflect || frame.beam || frame.explosion)) {
                    sceneDepth = VolumetricDepthHelper.copySceneDepth(main, main);
                }
                main.m_83947_(true);
                RenderSystem.m_69444_(true, true, true, true);
                if (frame.energy) {
                    EnergyWaveVisualManager.render(frame, main, sceneDepth);
                }
                if (frame.reflect) {
                    ReflectShieldVisualManager.render(frame, main, sceneDepth);
                }
                if (frame.beam) {
                    DroneBeamVisualManager.render(frame, main, sceneDepth);
                }
                if (frame.explosion) {
                    SimulatedExplosionFXRenderer.render(frame, main, sceneDepth);
                }
                if (frame.trails) {
                    // Trails get the scene depth only in shader-pack mode; otherwise they get -1,
                    // even when a copy was made for another effect.
                    DroneBulletTrailManager.render(frame, main, shaders ? sceneDepth : -1);
                }
            } finally {
                GlStateManager.m_84486_(GL30.GL_READ_FRAMEBUFFER, read);
                GlStateManager.m_84486_(GL30.GL_DRAW_FRAMEBUFFER, draw);
                RenderSystem.m_69949_(viewport.get(0), viewport.get(1), viewport.get(2), viewport.get(3));
                RenderSystem.m_69388_(GL13.GL_TEXTURE0);
                RenderSystem.m_69396_(texture0);
                RenderSystem.m_69388_(activeTexture);
                RenderSystem.m_69444_(masks.get(0) != 0, masks.get(1) != 0, masks.get(2) != 0, masks.get(3) != 0);
                RenderSystem.m_69458_(depthWrite);
                if (depth) {
                    RenderSystem.m_69482_();
                } else {
                    RenderSystem.m_69465_();
                }
                GL11.glCullFace(face);
                if (cull) {
                    RenderSystem.m_69481_();
                } else {
                    RenderSystem.m_69464_();
                }
                GL20.glBlendEquationSeparate(blendRgb, blendAlpha);
                GlStateManager.m_84335_(sourceRgb, destRgb, sourceAlpha, destAlpha);
                if (blend) {
                    RenderSystem.m_69478_();
                } else {
                    RenderSystem.m_69461_();
                }
            }
        }
    }

    public static void setupShader(
            ShaderInstance shader,
            Frame frame,
            RenderTarget target,
            int depthTexture
    ) {
        shader.f_173308_.m_5679_(frame.view);
        shader.f_173309_.m_5679_(frame.projection);
        shader.m_173356_("ViewportSize").m_7971_(target.f_83917_, target.f_83918_);
        // Example: depthTexture -1 gives UseSceneDepth 0.0 and binds 0 as SceneDepth, while 12
        // gives 1.0 and binds 12; any value of 0 or less turns scene-depth use off.
        shader.m_173356_("UseSceneDepth").m_5985_(depthTexture > 0 ? 1.0F : 0.0F);
        shader.m_173350_("SceneDepth", Math.max(0, depthTexture));
    }

    public static void setupVolumeShader(
            ShaderInstance shader,
            Frame frame,
            RenderTarget target,
            int depthTexture
    ) {
        setupShader(shader, frame, target, depthTexture);
        shader.m_173356_("InvModelViewMat").m_5679_(inverse(frame.view));
        shader.m_173356_("InvProjMat").m_5679_(inverse(frame.projection));
    }

    private static Matrix4f inverse(Matrix4f matrix) {
        Matrix4f result = matrix.m_27658_();
        result.m_27657_();
        return result;
    }

    public static void draw(
            ShaderInstance shader,
            BufferBuilder.RenderedBuffer geometry,
            boolean volume,
            boolean hardwareDepth
    ) {
        // When draw is called from inside render, everything it changes here is restored by
        // render's finally block.
        try {
            shader.m_173363_();
            RenderSystem.m_69478_();
            RenderSystem.m_69403_(GL14.GL_FUNC_ADD);
            // Colour blends as src + dst * (1 - srcAlpha), which expects premultiplied colour; the
            // alpha factors ZERO and ONE leave the target's alpha unchanged.
            RenderSystem.m_69416_(
                    GlStateManager.SourceFactor.ONE,
                    GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                    GlStateManager.SourceFactor.ZERO,
                    GlStateManager.DestFactor.ONE
            );
            // hardwareDepth picks between the two calls render uses to restore GL_DEPTH_TEST;
            // depth writes are off in both cases through m_69458_(false), the call render uses for
            // GL_DEPTH_WRITEMASK.
            if (hardwareDepth) {
                RenderSystem.m_69482_();
            } else {
                RenderSystem.m_69465_();
            }
            RenderSystem.m_69458_(false);
            // For volumes GL_FRONT is set as the cull face, so front faces are discarded and the
            // back faces of the geometry are drawn.
            if (volume) {
                RenderSystem.m_69481_();
                GL11.glCullFace(GL11.GL_FRONT);
            } else {
                RenderSystem.m_69464_();
            }
            BufferUploader.m_231209_(geometry);
        } finally {
            shader.m_173362_();
        }
    }

    /**
     * Per-frame snapshot passed to every manager; the five booleans decide which managers render
     * calls, and nowNanos is the reading used for the explosion check.
     */
    public record Frame(
            Matrix4f projection,
            Matrix4f view,
            Vec3 camera,
            Vec3 right,
            Vec3 up,
            long time,
            float partialTick,
            boolean energy,
            boolean reflect,
            boolean trails,
            boolean beam,
            boolean explosion,
            Frustum frustum,
            long nowNanos
    ) {
    }
}
