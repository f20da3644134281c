/*
 * Draws ground-anchored shield fields for the local player and for other entities whose decal
 * payloads arrive from the network. Payloads fill a store of Layers keyed by anchor entity id and
 * then by owner. Client ticks age the stores and drop remote ones once they are empty, and entity
 * departure or level unload clears them. Without a shader pack, render draws one style straight
 * away at the particle stage. With a shader pack, onShaderStage captures the matrices and camera
 * at that stage, and renderAllDeferred replays them after the level or from renderAfterSky. Both
 * paths turn layers into Field records and draw them through shared blend and depth helpers.
 */
package com.valtenex.valtenex.client.shield.type;

import com.valtenex.valtenex.client.compat.ShaderModCompat;
import com.valtenex.valtenex.client.shader.ModShaders;
import com.valtenex.valtenex.client.shield.ShieldHudRenderer;
import com.valtenex.valtenex.client.world.IslandSky;
import com.valtenex.valtenex.network.packet.ShieldDecalsPayload;
import com.valtenex.valtenex.network.packet.SyncShieldPayload;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;

/**
 * Client-only renderer for the ground-anchored shield styles (Aura and Siphon).
 *
 * Without a shader pack the fields are drawn at the particle stage. With a shader
 * pack the frame's matrices and camera are captured at the particle stage and the
 * fields are drawn later in the frame, sampling the shader pack's depth texture.
 */
@EventBusSubscriber(modid = "valtenex", value = Dist.CLIENT)
public final class ShieldGroundRenderer {

    /**
     * Added to the anchor's interpolated y in addFields, so every field centre sits this far above
     * the anchor's position.
     */
    static final double SURFACE_OFFSET = 0.036;

    /**
     * One active shield visual, read each frame at the partial tick; addFields halves size to get
     * the radius. Layers that don't override intensity or phase report zero for them.
     */
    interface Layer {
        double alpha(float partial);

        double size(float partial);

        int shade();

        default float intensity(float partial) {
            return 0.0F;
        }

        default float phase(float partial) {
            return 0.0F;
        }
    }

    /**
     * Pairs an aura store with a siphon store for one source. tickAndFinished ages both stores and
     * returns true only when neither holds any state; tick uses that result to drop remote
     * entries.
     */
    private record Layers(AuraClientData aura, SiphonClientData siphon) {

        Layers() {
            this(new AuraClientData(), new SiphonClientData());
        }

        boolean tickAndFinished() {
            aura.tick();
            siphon.tick();
            return aura.statesByItem.isEmpty() && siphon.statesByItem.isEmpty();
        }
    }

    /** Which family a field pass draws. */
    enum Style {
        AURA,
        SIPHON;

        /**
         * Returns the values of the matching store's statesByItem map, so each pass reads the
         * current states rather than a list built earlier.
         */
        Collection<? extends Layer> layers(Layers bucket) {
            return switch (this) {
                case AURA -> bucket.aura.statesByItem.values();
                case SIPHON -> bucket.siphon.statesByItem.values();
            };
        }
    }

    /**
     * Wraps the shared LOCAL stores of AuraClientData and SiphonClientData, so local state comes
     * from whatever updates those stores; tick ages it but never removes it.
     */
    private static final Layers LOCAL = new Layers(AuraClientData.LOCAL, SiphonClientData.LOCAL);

    /** Entity id -> owner uuid -> layers, for anchors other than the local player. */
    private static final Map<Integer, Map<UUID, Layers>> REMOTE = new HashMap<>();

    // ---- Shader-pack deferred frame ----
    // Captured at the particle stage and replayed later in the same frame.
    private static TextureTarget heatScene;
    /**
     * The saved values are copies taken at AFTER_PARTICLES, so later changes to RenderSystem's
     * matrices don't reach the deferred draw.
     */
    private static Matrix4f savedProjection;
    private static Matrix4f savedModelView;
    private static Matrix4f savedPose;
    private static Vec3 savedCamera;
    private static Vector3f savedCamRight;
    private static Vector3f savedCamUp;
    private static float savedPartial;
    /**
     * Set on capture and cleared when the capture is replayed or the level unloads, so each
     * captured frame is drawn at most once.
     */
    private static boolean savedFrameValid;
    /** Scene depth texture for the deferred field pass; -1 draws without scene depth. */
    private static int activeSceneDepth = -1;

    /**
     * Holds a camera-relative centre, a radius that is half the layer size, and the layer alpha as
     * opacity. The seed is the anchor's entity id, and distant marks fields more than 32 blocks
     * from the camera.
     */
    record Field(float x, float y, float z, float radius, float opacity,
                 float intensity, float phase, int seed, boolean distant) {

    }

    /** Routes a decal payload into the remote store of its anchor. */
    public static void update(ShieldDecalsPayload msg) {
        ClientLevel level = Minecraft.getInstance().level;
        // Payloads for anchors that aren't loaded on the client are dropped before anything else,
        // including the amplifier charge update.
        if (level == null || level.getEntity(msg.anchorId()) == null) {
            return;
        }
        AmplifierRenderer.updateCharge(msg);

        Map<UUID, Layers> sources = REMOTE.get(msg.anchorId());
        // An empty visuals list for an owner with no existing bucket is ignored, so no empty store
        // gets created. For a known owner the empty list still goes to the stores' update.
        if (msg.visuals().isEmpty() && (sources == null || !sources.containsKey(msg.owner()))) {
            return;
        }
        if (sources == null) {
            sources = new HashMap<>();
            REMOTE.put(msg.anchorId(), sources);
        }
        // Each owner gets its own Layers under the anchor, so shields from two owners on one
        // entity are kept apart.
        Layers bucket = sources.computeIfAbsent(msg.owner(), unused -> new Layers());
        // The same state list feeds both stores, and each store's update decides which states it
        // keeps.
        List<SyncShieldPayload.ItemShieldState> states = msg.visuals().stream()
                .map(ShieldDecalsPayload.Visual::asItemState)
                .toList();
        bucket.aura.update(states);
        bucket.siphon.update(states);
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        // While the game is paused nothing is aged, so fades hold still.
        if (Minecraft.getInstance().isPaused()) {
            return;
        }
        // The local player's own stores are never dropped, only aged.
        LOCAL.tickAndFinished();
        // The inner removeIf drops owners whose stores have finished, and the outer one drops
        // anchors left with no owners. For example, if anchor 42 has owners A and B and A
        // finishes, A is removed and 42 stays. When B finishes on a later tick, 42 is removed too.
        REMOTE.values().removeIf(sources -> {
            sources.values().removeIf(Layers::tickAndFinished);
            return sources.isEmpty();
        });
    }

    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().isClientSide()) {
            REMOTE.remove(event.getEntity().getId());
        }
    }

    @SubscribeEvent
    public static void onUnload(LevelEvent.Unload event) {
        if (!event.getLevel().isClientSide()) {
            return;
        }
        // The capture and the scene-depth id are reset as well, so a stale frame can't be replayed
        // in the next level.
        REMOTE.clear();
        savedFrameValid = false;
        activeSceneDepth = -1;
        ShieldHudRenderer.getInstance().reset();
        AuraClientData.reset();
        AmplifierClientData.reset();
        SiphonClientData.reset();
        ShieldFieldNoiseTexture.release();
        // heatScene is nulled first so renderHeat creates a new target. Its buffers are destroyed
        // on the render thread, or queued with recordRenderCall when unload arrives on another
        // thread.
        if (heatScene != null) {
            TextureTarget oldScene = heatScene;
            heatScene = null;
            if (RenderSystem.isOnRenderThread()) {
                oldScene.destroyBuffers();
            } else {
                RenderSystem.recordRenderCall(oldScene::destroyBuffers);
            }
        }
    }

    /** Captures the frame at the particle stage and draws the fields after the level
     *  when a shader pack is in use. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onShaderStage(RenderLevelStageEvent event) {
        // Only shader-pack frames are handled, and shadow passes are skipped so fields stay out of
        // shadow rendering.
        if (!ShaderModCompat.isShaderPackInUse() || ShaderModCompat.isRenderingShadows()) {
            return;
        }
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            savedProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
            savedModelView = new Matrix4f(RenderSystem.getModelViewStack());
            savedPose = new Matrix4f(event.getPoseStack().last().pose());
            savedCamera = event.getCamera().getPosition();
            // Negating the camera's left vector gives its right vector, which billboarded parts of
            // the mesh use.
            savedCamRight = new Vector3f(event.getCamera().getLeftVector()).negate();
            savedCamUp = new Vector3f(event.getCamera().getUpVector());
            savedPartial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
            savedFrameValid = true;
            return;
        }
        // The fields are drawn here only when this frame has a capture and the island sky won't
        // paint after the level.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL
                || !savedFrameValid
                || IslandSky.willPaintAfterLevel()) {
            // When the island sky paints after the level, renderAfterSky draws the fields instead.
            return;
        }
        renderAllDeferred(Minecraft.getInstance());
    }

    /** Draws the captured frame's fields after the island sky when it paints after the level. */
    public static void renderAfterSky() {
        if (!ShaderModCompat.isShaderPackInUse() || ShaderModCompat.isRenderingShadows()) {
            return;
        }
        // This is the complement of the island-sky check in onShaderStage, so each capture is
        // drawn by one path or the other.
        if (IslandSky.willPaintAfterLevel() && savedFrameValid) {
            renderAllDeferred(Minecraft.getInstance());
        }
    }

    private static void renderAllDeferred(Minecraft mc) {
        if (mc.level == null || mc.player == null
                || savedProjection == null || savedModelView == null || savedPose == null) {
            return;
        }
        // Cleared before drawing, so any further call in the same frame draws nothing.
        savedFrameValid = false;
        float pt = savedPartial;
        // Wrapping game time keeps the float small enough to hold the partial tick. For example,
        // game time 100005 gives 4005, and with pt 0.5 time becomes 4005.5.
        float time = mc.level.getGameTime() % 48000L + pt;
        // The projection the shader pack has currently set is saved here and restored in the
        // finally block.
        Matrix4f irisProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
        Matrix4fStack modelViewStack = RenderSystem.getModelViewStack();
        // Model view times pose. With the model view stack set to identity below, vertices pass
        // through the captured model view exactly once.
        Matrix4f combinedPose = new Matrix4f(savedModelView).mul(savedPose);
        // Prefer the depth texture without the hand, falling back to the full one.
        int irisDepth = ShaderModCompat.getIrisNoHandDepthTexture();
        // Texture ids of zero or less count as unavailable; if both lookups fail, the draw falls
        // back to the GL depth test.
        if (irisDepth <= 0) {
            irisDepth = ShaderModCompat.getIrisDepthTexture();
        }
        activeSceneDepth = irisDepth;

        RenderTarget main = mc.getMainRenderTarget();
        main.bindWrite(false);
        // Draw with the captured projection; the captured model view is baked into the pose.
        RenderSystem.setProjectionMatrix(savedProjection, VertexSorting.DISTANCE_TO_ORIGIN);
        modelViewStack.pushMatrix();
        modelViewStack.identity();
        RenderSystem.applyModelViewMatrix();
        try {
            RenderSystem.blendEquation(GL14.GL_FUNC_ADD);
            // With a scene depth texture the shaders test depth themselves.
            if (activeSceneDepth > 0) {
                RenderSystem.disableDepthTest();
            } else {
                RenderSystem.enableDepthTest();
            }
            RenderSystem.depthMask(false);
            RenderSystem.disableCull();
            drawStyle(mc, Style.AURA, combinedPose, savedCamera, savedCamRight, savedCamUp, time, pt);
            drawStyle(mc, Style.SIPHON, combinedPose, savedCamera, savedCamRight, savedCamUp, time, pt);
            AmplifierRenderer.drawBoards(mc, combinedPose, savedCamera, time, pt);
        } finally {
            // Resetting this lets later non-deferred draws set UseSceneDepth to 0. The finally
            // block restores GL state even if a draw throws.
            activeSceneDepth = -1;
            RenderSystem.enableCull();
            RenderSystem.enableDepthTest();
            RenderSystem.depthMask(true);
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
            modelViewStack.popMatrix();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.setProjectionMatrix(irisProjection, VertexSorting.DISTANCE_TO_ORIGIN);
        }
    }

    /**
     * Non-shader-pack path for one style, acting only at AFTER_PARTICLES.
     */
    static void render(RenderLevelStageEvent event, Style style) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        if (ShaderModCompat.isShaderPackInUse()) {
            return; // deferred, onShaderStage
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            return;
        }
        Collection<? extends Layer> local = style.layers(LOCAL);
        // A fast exit. REMOTE may hold only anchors of the other style, in which case gatherFields
        // returns nothing and the next check returns.
        if ((local.isEmpty() && REMOTE.isEmpty())
                || ShaderModCompat.isRenderingShadows()) {
            return;
        }
        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 camera = event.getCamera().getPosition();
        Vector3f camRight = new Vector3f(event.getCamera().getLeftVector()).negate();
        Vector3f camUp = new Vector3f(event.getCamera().getUpVector());
        Matrix4f pose = event.getPoseStack().last().pose();
        float time = mc.level.getGameTime() % 48000L + pt;

        // Fields are gathered before runWorldPass, so no GL state changes when there is nothing to
        // draw.
        List<Field> fields = gatherFields(mc, local, pt, camera, style);
        if (fields.isEmpty()) {
            return;
        }
        runWorldPass(event, () -> drawStyleFields(mc, style, fields, pose, camera,
                camRight, camUp, time, pt));
    }

    /** Gathers and draws one style's fields for the deferred pass. */
    private static void drawStyle(Minecraft mc, Style style, Matrix4f pose, Vec3 camera,
            Vector3f camRight, Vector3f camUp, float time, float pt) {
        Collection<? extends Layer> local = style.layers(LOCAL);
        if (local.isEmpty() && REMOTE.isEmpty()) {
            return;
        }
        List<Field> fields = gatherFields(mc, local, pt, camera, style);
        if (fields.isEmpty()) {
            return;
        }
        drawStyleFields(mc, style, fields, pose, camera, camRight, camUp, time, pt);
    }

    /** Draws one style's already-gathered fields. */
    private static void drawStyleFields(Minecraft mc, Style style, List<Field> fields,
            Matrix4f pose, Vec3 camera, Vector3f camRight, Vector3f camUp, float time, float pt) {
        // Siphon fields go to their own renderer, which also receives raw game time. Aura fields
        // get the heat distortion first and then five surface passes.
        if (style == Style.SIPHON) {
            SiphonRenderer.draw(fields, pose, camera, camRight, camUp, time,
                    mc.level.getGameTime(), pt);
            return;
        }

        // Heat runs first, so its copy of the scene colour holds no aura surface. GLOW, WAVES and
        // EMBERS blend additively, while SURFACE and CURTAINS use alpha blending. Without the
        // field shader, only the heat pass draws.
        renderHeat(fields, pose, time, camRight, camUp);
        ShaderInstance surface = ModShaders.getShieldFieldShader();
        if (surface != null) {
            drawSurface(buildFields(fields, pose, time,
                    ShieldFieldMesh.Pass.GLOW, camRight, camUp), surface, time, 8.0F, true);
            drawSurface(buildFields(fields, pose, time,
                    ShieldFieldMesh.Pass.WAVES, camRight, camUp), surface, time, 2.0F, true);
            drawSurface(buildFields(fields, pose, time,
                    ShieldFieldMesh.Pass.SURFACE, camRight, camUp), surface, time, 0.0F, false);
            drawSurface(buildFields(fields, pose, time,
                    ShieldFieldMesh.Pass.CURTAINS, camRight, camUp), surface, time, 1.0F, false);
            drawSurface(buildFields(fields, pose, time,
                    ShieldFieldMesh.Pass.EMBERS, camRight, camUp), surface, time, 2.0F, true);
        }
    }

    /** Runs a world draw with depth testing, no depth writes and no culling. With shader
     *  transparency the main target is bound for the draw and the particles target
     *  restored afterwards. */
    static void runWorldPass(RenderLevelStageEvent event, Runnable draw) {
        // With shader transparency, the fields are drawn into the main target and the particles
        // target is bound again afterwards, so later particle drawing continues there.
        RenderTarget particles = Minecraft.useShaderTransparency()
                ? event.getLevelRenderer().getParticlesTarget() : null;
        try {
            if (particles != null) {
                Minecraft.getInstance().getMainRenderTarget().bindWrite(false);
            }
            RenderSystem.blendEquation(GL14.GL_FUNC_ADD);
            RenderSystem.enableDepthTest();
            RenderSystem.depthMask(false);
            RenderSystem.disableCull();
            draw.run();
        } finally {
            RenderSystem.enableCull();
            RenderSystem.depthMask(true);
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
            if (particles != null) {
                particles.bindWrite(false);
            }
        }
    }

    /**
     * Uses the position-colour shader, so no scene-depth or noise uniforms are set.
     */
    static void drawColors(BufferBuilder buffer, boolean glow) {
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        blend(glow);
        upload(buffer);
    }

    /** Draws a field pass with alpha blending. */
    static void drawSurface(BufferBuilder buffer, ShaderInstance shader,
            float time, float mode) {
        drawSurface(buffer, shader, time, mode, false);
    }

    /**
     * @param glow additive blending instead of alpha blending
     */
    static void drawSurface(BufferBuilder buffer, ShaderInstance shader,
            float time, float mode, boolean glow) {
        // The shader instance is shared across passes, so Time, Mode, the noise sampler and the
        // depth settings are set again before every draw.
        shader.safeGetUniform("Time").set(time);
        shader.safeGetUniform("Mode").set(mode);
        shader.setSampler("NoiseTex", ShieldFieldNoiseTexture.getTextureId());
        applySceneDepth(shader);
        RenderSystem.setShader(() -> shader);
        blend(glow);
        upload(buffer);
    }

    private static void applySceneDepth(ShaderInstance shader) {
        // Only positive ids bind SceneDepth. Outside the deferred pass the id is -1 and the shader
        // is told to ignore scene depth.
        if (activeSceneDepth > 0) {
            shader.setSampler("SceneDepth", activeSceneDepth);
            shader.safeGetUniform("UseSceneDepth").set(1.0F);
        } else {
            shader.safeGetUniform("UseSceneDepth").set(0.0F);
        }
    }

    private static void blend(boolean glow) {
        RenderSystem.enableBlend();
        // Glow uses ONE and ONE_MINUS_SRC_COLOR, which adds light; otherwise standard source-alpha
        // blending is used. Alpha uses ZERO and ONE, which leaves the target's alpha unchanged.
        RenderSystem.blendFuncSeparate(
                glow ? GlStateManager.SourceFactor.ONE : GlStateManager.SourceFactor.SRC_ALPHA,
                glow ? GlStateManager.DestFactor.ONE_MINUS_SRC_COLOR : GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                GlStateManager.SourceFactor.ZERO,
                GlStateManager.DestFactor.ONE);
    }

    private static void upload(BufferBuilder buffer) {
        // build may return null when no vertices were added, and then nothing is drawn.
        MeshData mesh = buffer.build();
        if (mesh != null) {
            BufferUploader.drawWithShader(mesh);
        }
    }

    /**
     * Distortion layer: copies the current scene color into a texture and draws the
     * heat pass sampling it, with alpha writes masked off.
     */
    private static void renderHeat(List<Field> fields, Matrix4f pose, float time,
            Vector3f camRight, Vector3f camUp) {
        ShaderInstance shader = ModShaders.getShieldHeatShader();
        if (shader == null) {
            return;
        }
        RenderTarget scene = Minecraft.getInstance().getMainRenderTarget();
        // The copy below fills the whole frame, so the target is rebuilt whenever the frame size
        // changes. For example, after a resize from 1920x1080 to 1280x720, the old target is
        // destroyed and a 1280x720 one is created.
        if (heatScene == null
                || heatScene.width != scene.width
                || heatScene.height != scene.height) {
            if (heatScene != null) {
                heatScene.destroyBuffers();
            }
            heatScene = new TextureTarget(scene.width, scene.height, false,
                    Minecraft.ON_OSX);
            heatScene.setFilterMode(GL11.GL_LINEAR);
        }
        // Binds the scene framebuffer as the read source before glCopyTexSubImage2D copies its
        // colour into heatScene's texture.
        scene.bindWrite(false);
        RenderSystem.bindTexture(heatScene.getColorTextureId());
        GL11.glCopyTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, 0, 0,
                scene.width, scene.height);
        shader.setSampler("SceneColor", heatScene.getColorTextureId());
        shader.safeGetUniform("Time").set(time);
        applySceneDepth(shader);
        RenderSystem.setShader(() -> shader);
        blend(false);
        // Alpha writes are masked off so the heat pass leaves target alpha alone, and the finally
        // block restores the mask even if upload throws.
        RenderSystem.colorMask(true, true, true, false);
        try {
            upload(buildFields(fields, pose, time, ShieldFieldMesh.Pass.HEAT, camRight, camUp));
        } finally {
            RenderSystem.colorMask(true, true, true, true);
        }
    }

    private static BufferBuilder buildFields(List<Field> fields, Matrix4f pose,
            float time, ShieldFieldMesh.Pass pass, Vector3f camRight, Vector3f camUp) {
        // Every field of one pass goes into a single buffer and so into one draw.
        BufferBuilder buffer = Tesselator.getInstance().begin(
                VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        for (Field field : fields) {
            ShieldFieldMesh.draw(buffer, pose, pass,
                    field.x(), field.y(), field.z(), field.radius(), field.opacity(),
                    time, field.seed(), field.distant(), camRight, camUp);
        }
        return buffer;
    }

    /**
     * Collects visible fields. The local fields from {@link #LOCAL} are drawn on the
     * local player, or on the protected entities when there are any; every remote
     * anchor adds its own layers.
     */
    private static List<Field> gatherFields(Minecraft mc, Collection<? extends Layer> local,
                                            float pt, Vec3 camera, Style style) {
        List<Field> fields = new ArrayList<>();

        // Local fields appear only when this style has local layers and the HUD reports a current
        // shield above zero.
        boolean localOwnShield = !local.isEmpty() && ShieldHudRenderer.getInstance().getCurrentShield() > 0.0;
        if (localOwnShield) {
            int[] ids = SiphonClientData.getProtectedEntityIds();
            // With no protected entities, the fields go on the local player. Otherwise they go on
            // each protected entity and not on the player. Ids missing from the level give null,
            // and addFields skips them.
            if (ids.length == 0) {
                addFields(fields, local, mc.player, pt, camera);
            }
            for (int id : ids) {
                addFields(fields, local, mc.level.getEntity(id), pt, camera);
            }
        }

        for (Map.Entry<Integer, Map<UUID, Layers>> entry : REMOTE.entrySet()) {
            // The anchor may not be loaded, and addFields skips a null anchor.
            Entity anchor = mc.level.getEntity(entry.getKey());
            for (Layers bucket : entry.getValue().values()) {
                addFields(fields, style.layers(bucket), anchor, pt, camera);
            }
        }
        return fields;
    }

    private static void addFields(List<Field> fields, Collection<? extends Layer> layers,
                                  Entity anchor, float pt, Vec3 camera) {
        if (anchor == null || layers.isEmpty()) {
            return;
        }
        // Positions are interpolated between the last and current tick and taken relative to the
        // camera, which keeps the floats small near the viewer.
        float x = (float) (Mth.lerp(pt, anchor.xOld, anchor.getX()) - camera.x);
        float y = (float) (Mth.lerp(pt, anchor.yOld, anchor.getY()) + SURFACE_OFFSET - camera.y);
        float z = (float) (Mth.lerp(pt, anchor.zOld, anchor.getZ()) - camera.z);

        for (Layer layer : layers) {
            float alpha = (float) layer.alpha(pt);
            float r = (float) (layer.size(pt) * 0.5);
            // Near-invisible layers and radii that are non-positive or non-finite are skipped. For
            // example, a size of 6 gives a radius of 3.
            if (alpha <= 0.003F || r <= 0.0F || !Float.isFinite(r)) {
                continue;
            }
            // The squared distance is compared against 1024, which is 32 squared. For example, x
            // 20, y 0 and z 25 give 400 + 625 = 1025, so that field counts as distant.
            fields.add(new Field(x, y, z, r, alpha,
                    layer.intensity(pt), layer.phase(pt),
                    anchor.getId(), x * x + y * y + z * z > 1024.0F));
        }
    }
}
