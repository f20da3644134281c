package com.valtenex.valtenex.client.world;

import com.valtenex.valtenex.client.compat.ShaderModCompat;
import com.valtenex.valtenex.client.shader.ModShaders;
import com.valtenex.valtenex.core.world.IslandTeleporter;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.util.Mth;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sky for the island dimension, drawn as a full-screen quad with the island sky shader.
 *
 * <ul>
 *   <li>Without a shader pack the sky is drawn at {@code AFTER_CUTOUT_BLOCKS} with a
 *       {@code LEQUAL} depth test, so terrain occludes it.</li>
 *   <li>With a shader pack active (unless {@code -Dvaltenex.forceSkyWithShaders=false})
 *       the sky is painted in {@link #onGameRendererTail}, occluded in the shader by
 *       Iris's no-hand depth texture when available.</li>
 *   <li>{@link #drawInShaderPipeline} writes the sky into the Iris default framebuffer
 *       when that framebuffer can be bound.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "valtenex", value = Dist.CLIENT)
public final class IslandSky {
    private IslandSky() {
    }

    /**
     * Fog colour, also used by the shader as the sky colour at the horizon.
     */
    public static final Vec3 FOG_COLOR = new Vec3(0.048d, 0.075d, 0.115d);

    /**
     * Reference height from which the horizon elevation passed to the shader is measured.
     */
    private static final double SKY_SEA_LEVEL = 0.0d;

    /**
     * Assumed horizontal distance to the horizon. For camera height cy the horizon lies
     * {@code atan2(cy - SKY_SEA_LEVEL, SKY_HORIZON_DISTANCE)} below the horizontal, so it
     * drops gradually as the camera rises.
     */
    private static final double SKY_HORIZON_DISTANCE = 1024.0d;

    /**
     * Full-screen quad, built lazily and rebuilt if the GL buffer becomes invalid.
     */
    private static VertexBuffer quad;
    /**
     * Decides whether any backend draws the sky this frame; it is false underwater, in lava, in
     * powder snow, or in foggy columns.
     */
    private static boolean skyVisible;
    /**
     * Game time modulo 240000 ticks, so the float passed to the shader stays small enough to keep
     * fine precision.
     */
    private static float skyTime;

    /**
     * Whether the sky was written into the Iris framebuffer by {@link #drawInShaderPipeline}.
     */
    private static boolean shaderSkyDrawn;
    /**
     * Makes sure the backend choice is logged only once per session.
     */
    private static boolean shaderCompatLogged;
    /**
     * Copy of the last AFTER_LEVEL projection, used by the tail draw. It stays null until the
     * first frame in the shader backend.
     */
    private static Matrix4f shaderProjection;

    private static final Logger LOGGER = LoggerFactory.getLogger("IslandSky");

    /**
     * Records per-frame visibility and time for the vanilla-pipeline draw.
     */
    public static void prepare(ClientLevel level, float partialTick, Camera camera, boolean isFoggy) {
        skyVisible = !isFoggy && camera.getFluidInCamera() == FogType.NONE;
        skyTime = level.getGameTime() % 240000L + partialTick;
    }

    public static void drawInShaderPipeline(ClientLevel level, float partialTick, Camera camera, Matrix4f modelView,
            Matrix4f projection, boolean isFoggy) {
        skyVisible = !isFoggy && camera.getFluidInCamera() == FogType.NONE;
        skyTime = level.getGameTime() % 240000L + partialTick;
        shaderSkyDrawn = false;
        if (!skyVisible) {
            return;
        }
        // If the Iris framebuffer can't be bound, nothing is drawn here and shaderSkyDrawn stays
        // false.
        if (!ShaderModCompat.bindIrisDefaultFramebuffer()) {
            if (!shaderCompatLogged) {
                shaderCompatLogged = true;
                LOGGER.info("[island-sky] shader pack active, Iris gbuffer unavailable; using AFTER_LEVEL fallback");
            }
            return;
        }
        if (!shaderCompatLogged) {
            shaderCompatLogged = true;
            LOGGER.info("[island-sky] shader pack active, island sky written into Iris gbuffer");
        }
        drawDeferred(projection, false);
        // Restores the main render target, because rendering after this expects it to be bound.
        Minecraft.getInstance().getMainRenderTarget().bindWrite(false);
        shaderSkyDrawn = true;
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        RenderLevelStageEvent.Stage stage = event.getStage();

        if (stage == RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS) {
            // When the shader backend is active, the sky is drawn in onGameRendererTail instead,
            // so it is not drawn twice.
            if (forceSkyWithShaders()) {
                return;
            }
            if (!skyVisible) {
                return;
            }
            ClientLevel level = Minecraft.getInstance().level;
            if (level == null || !level.dimension().equals(IslandTeleporter.ISLAND_DIMENSION)) {
                return;
            }
            drawDeferred(event.getProjectionMatrix());
        }

        if (stage == RenderLevelStageEvent.Stage.AFTER_LEVEL && forceSkyWithShaders()) {
            // Keep this frame's level projection for the draw in onGameRendererTail.
            shaderProjection = new Matrix4f(event.getProjectionMatrix());
        }
    }

    /**
     * Gate for painting the sky with a shader pack active. Default ON; turned off by
     * {@code -Dvaltenex.forceSkyWithShaders=false}.
     */
    private static final boolean FORCE_SKY_WITH_SHADERS = !"false".equalsIgnoreCase(
            System.getProperty("valtenex.forceSkyWithShaders"));

    /** Whether the shader-pack backend is used (shaders on, or forced for test). */
    private static boolean forceSkyWithShaders() {
        // The system property can only turn the backend off. The test property turns it on even
        // without a shader pack.
        return FORCE_SKY_WITH_SHADERS
                && (ShaderModCompat.isShadersEnabled()
                || Boolean.getBoolean("valtenex.testForceSkyWithShaders"));
    }

    /**
     * Whether the sky will be painted after the level in the island dimension this frame.
     */
    public static boolean willPaintAfterLevel() {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || !level.dimension().equals(IslandTeleporter.ISLAND_DIMENSION)) {
            return false;
        }
        return forceSkyWithShaders() && skyVisible;
    }

    /**
     * Recomputes visibility from the camera for the tail draw, since prepare may not run this
     * frame under a shader pack. Time has no partial tick added.
     */
    private static void ensurePrepared() {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null || !level.dimension().equals(IslandTeleporter.ISLAND_DIMENSION)) {
            skyVisible = false;
            return;
        }
        Camera camera = mc.gameRenderer.getMainCamera();
        Vec3 pos = camera.getPosition();
        boolean inFog = level.effects().isFoggyAt(Mth.floor(pos.x), Mth.floor(pos.z))
                || camera.getFluidInCamera() != FogType.NONE;
        skyVisible = !inFog && camera.getFluidInCamera() == FogType.NONE;
        skyTime = level.getGameTime() % 240000L;
    }

    /**
     * Paints the sky at the end of the game renderer when the shader-pack backend is active.
     */
    public static void onGameRendererTail() {
        if (!forceSkyWithShaders()) {
            return;
        }
        ensurePrepared();
        if (!skyVisible) {
            return;
        }
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || !level.dimension().equals(IslandTeleporter.ISLAND_DIMENSION)) {
            return;
        }
        // With Iris's no-hand depth texture the shader occludes the sky itself;
        // without one, only draw (depth-tested) when Iris is not loaded at all.
        int farDepth = ShaderModCompat.getIrisNoHandDepthTexture();
        // Without a depth texture, the sky is depth-tested only if Iris is absent. With Iris
        // loaded but no texture, it is skipped so it doesn't cover the terrain.
        if (farDepth <= 0) {
            if (!ShaderModCompat.isIrisLoaded()) {
                drawDeferred(new Matrix4f(RenderSystem.getProjectionMatrix()), true);
            }
            return;
        }
        // Prefer the projection remembered at AFTER_LEVEL.
        Matrix4f projection = shaderProjection != null
                ? new Matrix4f(shaderProjection)
                : new Matrix4f(RenderSystem.getProjectionMatrix());
        drawDeferred(projection, /*depthTest*/ false, farDepth);
    }

    private static void drawDeferred(Matrix4f projection) {
        drawDeferred(projection, true, -1);
    }

    private static void drawDeferred(Matrix4f projection, boolean depthTest) {
        drawDeferred(projection, depthTest, -1);
    }

    /**
     * A positive {@code farDepthTex} enables occlusion against that depth texture in the
     * shader; -1 disables it.
     */
    private static void drawDeferred(Matrix4f projection, boolean depthTest, int farDepthTex) {
        ShaderInstance shader = ModShaders.getIslandSkyShader();
        if (shader == null) {
            return;
        }

        // m11 is the vertical focal scale, 1/tan(fov/2); for a 70° fov it is about 1.43.
        float m11 = projection.m11();
        int windowWidth = Minecraft.getInstance().getWindow().getWidth();
        int windowHeight = Minecraft.getInstance().getWindow().getHeight();

        // Angle covered by one pixel; for example, height 1080 with m11 1.43 gives about 0.0013
        // rad. The clamps avoid dividing by zero on a minimised window.
        float pixelAngle = 2.0f / (Math.max(1, windowHeight) * Math.max(0.0001f, m11));
        float aspect = Math.max(1, windowWidth) / (float) Math.max(1, windowHeight);
        float tanHalfFov = 1.0f / Math.max(0.0001f, m11);
        Camera camera = Minecraft.getInstance().gameRenderer.getMainCamera();
        Vector3f forward = camera.getLookVector();
        Vector3f up = camera.getUpVector();
        Vector3f left = camera.getLeftVector();

        setUniform(shader, "SkyTime", skyTime);
        setUniform(shader, "PixelAngle", pixelAngle);

        // 1 enables depth occlusion in the shader, 0 disables it
        setUniform(shader, "SkyDepthEnabled", farDepthTex > 0 ? 1.0f : 0.0f);

        // Projection parameters and camera basis for reconstructing view rays
        setUniform(shader, "SkyTanHalfFov", tanHalfFov);
        setUniform(shader, "SkyAspect", aspect);
        // The negated left vector gives the right vector the shader expects.
        setUniform(shader, "SkyCameraRight", -left.x, -left.y, -left.z);
        setUniform(shader, "SkyCameraUp", up.x, up.y, up.z);
        setUniform(shader, "SkyCameraForward", forward.x, forward.y, forward.z);

        // Angle of the horizon below the horizontal, seen from the camera height
        double horizonElev = -Math.atan2(camera.getPosition().y - SKY_SEA_LEVEL, SKY_HORIZON_DISTANCE);
        setUniform(shader, "SkyHorizonElev", (float) horizonElev);
        setUniform(
                shader,
                "SkyFogColor",
                (float) FOG_COLOR.x,
                (float) FOG_COLOR.y,
                (float) FOG_COLOR.z
        );

        // Texture 0 when no depth texture is given
        shader.setSampler("SkyDepth", Math.max(farDepthTex, 0));

        // The sky never writes depth, so geometry drawn afterwards is not occluded by it.
        RenderSystem.depthMask(false);
        if (depthTest) {
            RenderSystem.enableDepthTest();
            // LEQUAL, so a far-plane quad passes where the depth buffer is still cleared.
            RenderSystem.depthFunc(GL11.GL_LEQUAL);
        } else {
            RenderSystem.disableDepthTest();
        }
        // Clears state left by earlier passes that could clip or hide the quad or blend it into
        // the frame.
        RenderSystem.disableScissor();
        RenderSystem.disableCull();
        RenderSystem.disableBlend();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

        VertexBuffer quadBuffer = quadBuffer();
        quadBuffer.bind();
        // The quad covers the screen; the model-view matrix is identity.
        quadBuffer.drawWithShader(new Matrix4f(), projection, shader);
        VertexBuffer.unbind();

        // Puts back the depth, cull and colour state that later rendering assumes.
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
        RenderSystem.enableCull();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
    }

    /** Sets a uniform only if the shader declares it. */
    private static void setUniform(ShaderInstance shader, String name, float value) {
        if (shader.getUniform(name) != null) {
            shader.getUniform(name).set(value);
        }
    }

    private static void setUniform(ShaderInstance shader, String name, float x, float y, float z) {
        if (shader.getUniform(name) != null) {
            shader.getUniform(name).set(x, y, z);
        }
    }

    @SuppressWarnings("unused")
    private static void setUniform(ShaderInstance shader, String name, Matrix4f value) {
        if (shader.getUniform(name) != null) {
            shader.getUniform(name).set(value);
        }
    }

    private static VertexBuffer quadBuffer() {
        // Closes an invalidated buffer before replacing it, so the old GL handle is not leaked.
        if (quad == null || quad.isInvalid()) {
            if (quad != null) {
                quad.close();
            }
            quad = new VertexBuffer(VertexBuffer.Usage.STATIC);
            quad.bind();
            quad.upload(buildQuad());
            VertexBuffer.unbind();
        }
        return quad;
    }

    private static MeshData buildQuad() {
        // Positions are in clip space, covering -1..1 on both axes, so the quad fills the screen
        // at depth 0.
        BufferBuilder builder = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION);
        builder.addVertex(-1.0f, -1.0f, 0.0f);
        builder.addVertex(1.0f, -1.0f, 0.0f);
        builder.addVertex(1.0f, 1.0f, 0.0f);
        builder.addVertex(-1.0f, 1.0f, 0.0f);
        return builder.buildOrThrow();
    }
}
