// Stand-in for com.mojang.blaze3d.systems.RenderSystem (Minecraft 1.21.1), not the game's code: the render state (matrices, shader, textures, blend/depth/cull) kept for the recorded draws and passed to GL when a context exists.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.pipeline.RenderCall;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.vertex.VertexSorting;
import host.client.Frame;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;

/**
 * Render state sits in static fields for the draws that Frame records, and GL is called only when
 * Frame.gl is set. The game's RenderSystem drives GL directly and asserts the render thread in its
 * state calls, which the setters here never check.
 */
public class RenderSystem {
    private static final ConcurrentLinkedQueue<RenderCall> QUEUE = new ConcurrentLinkedQueue<>();
    private static final Matrix4fStack MODEL_VIEW = new Matrix4fStack(16);
    private static final Matrix4f MODEL_VIEW_APPLIED = new Matrix4f();
    private static Matrix4f projection = new Matrix4f();
    @Nullable private static Thread renderThread;
    @Nullable private static ShaderInstance shader;
    private static final Map<Integer, String> TEXTURES = new TreeMap<>();
    private static final float[] COLOR = {1, 1, 1, 1};
    private static boolean blend, depthTest, cull = true, depthMask = true;
    private static String blendFunc = "default";
    @Nullable private static RenderTarget target;

    /** The host makes the calling thread the render thread. */
    public static void initRenderThread() {
        renderThread = Thread.currentThread();
    }

    public static boolean isOnRenderThread() {
        return Thread.currentThread() == renderThread;
    }

    public static void recordRenderCall(RenderCall call) {
        QUEUE.add(call);
    }

    /** Runs the calls queued from other threads (the host does it at each frame). */
    public static void replayQueue() {
        for (RenderCall call; (call = QUEUE.poll()) != null; ) call.execute();
    }

    // --- matrices ---

    public static Matrix4f getProjectionMatrix() {
        return projection;
    }

    /**
     * The sorting argument is ignored here, whereas the game also stores it as the current vertex
     * sorting.
     */
    public static void setProjectionMatrix(Matrix4f m, VertexSorting sorting) {
        projection = new Matrix4f(m);
    }

    public static Matrix4fStack getModelViewStack() {
        return MODEL_VIEW;
    }

    public static void applyModelViewMatrix() {
        MODEL_VIEW_APPLIED.set(MODEL_VIEW);
    }

    /** The model-view matrix as last applied (what a draw's ModelViewMat gets). */
    public static Matrix4f getModelViewMatrix() {
        return MODEL_VIEW_APPLIED;
    }

    // --- shader, textures, colour ---

    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier.get();
    }

    @Nullable
    public static ShaderInstance getShader() {
        return shader;
    }

    /**
     * The location's text is stored here, whereas the game resolves the location through its
     * texture manager and stores that texture's GL id.
     */
    public static void setShaderTexture(int unit, ResourceLocation texture) {
        TEXTURES.put(unit, texture.toString());
    }

    public static void setShaderTexture(int unit, int glId) {
        TEXTURES.put(unit, "gl#" + glId);
    }

    /** The textures bound to each unit, as named when set. */
    public static Map<Integer, String> shaderTextures() {
        return Map.copyOf(TEXTURES);
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        COLOR[0] = r;
        COLOR[1] = g;
        COLOR[2] = b;
        COLOR[3] = a;
    }

    public static float[] getShaderColor() {
        return COLOR.clone();
    }

    public static void bindTexture(int id) {
        if (Frame.gl) GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
    }

    // --- blend, depth, cull, masks ---

    public static void enableBlend() {
        blend = true;
        toggle(GL11.GL_BLEND, true);
    }

    public static void disableBlend() {
        blend = false;
        toggle(GL11.GL_BLEND, false);
    }

    public static void defaultBlendFunc() {
        blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
        blendFunc = "default";
    }

    public static void blendFunc(GlStateManager.SourceFactor src, GlStateManager.DestFactor dst) {
        blendFunc = src + "/" + dst;
        if (Frame.gl) GL11.glBlendFunc(src.value, dst.value);
    }

    public static void blendFuncSeparate(GlStateManager.SourceFactor srcRgb, GlStateManager.DestFactor dstRgb,
            GlStateManager.SourceFactor srcAlpha, GlStateManager.DestFactor dstAlpha) {
        blendFunc = srcRgb + "/" + dstRgb + "," + srcAlpha + "/" + dstAlpha;
        if (Frame.gl) GL14.glBlendFuncSeparate(srcRgb.value, dstRgb.value, srcAlpha.value, dstAlpha.value);
    }

    public static void blendEquation(int mode) {
        if (Frame.gl) GL14.glBlendEquation(mode);
    }

    public static void enableDepthTest() {
        depthTest = true;
        toggle(GL11.GL_DEPTH_TEST, true);
    }

    public static void disableDepthTest() {
        depthTest = false;
        toggle(GL11.GL_DEPTH_TEST, false);
    }

    public static void depthMask(boolean flag) {
        depthMask = flag;
        if (Frame.gl) GL11.glDepthMask(flag);
    }

    public static void depthFunc(int func) {
        if (Frame.gl) GL11.glDepthFunc(func);
    }

    public static void enableCull() {
        cull = true;
        toggle(GL11.GL_CULL_FACE, true);
    }

    public static void disableCull() {
        cull = false;
        toggle(GL11.GL_CULL_FACE, false);
    }

    public static void colorMask(boolean r, boolean g, boolean b, boolean a) {
        if (Frame.gl) GL11.glColorMask(r, g, b, a);
    }

    public static void disableScissor() {
        toggle(GL11.GL_SCISSOR_TEST, false);
    }

    private static void toggle(int cap, boolean on) {
        if (Frame.gl) {
            if (on) GL11.glEnable(cap);
            else GL11.glDisable(cap);
        }
    }

    /** The state a draw is recorded with, e.g. "blend SRC_ALPHA/ONE, depth test, no cull, no depth write". */
    public static String describeState() {
        return (blend ? "blend " + blendFunc : "no blend") + (depthTest ? ", depth test" : ", no depth test")
                + (cull ? "" : ", no cull") + (depthMask ? "" : ", no depth write");
    }

    // --- framebuffers ---

    /** Remembers the bound target (RenderTarget.bindWrite). */
    public static void bindTarget(@Nullable RenderTarget bound) {
        target = bound;
    }

    /** Binds again the target last bound (after a framebuffer was built). */
    public static void bindCurrentTarget() {
        if (Frame.gl) GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, target == null ? 0 : target.frameBufferId);
    }
}
