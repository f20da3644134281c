/*
 * Keeps a private copy of a render target's depth buffer, so a shader can sample scene depth while
 * drawing into that same target. The copy is blitted at most once per stage event and framebuffer
 * pair, and later calls with the same pair reuse it. clear() drops the cached copy and frees its
 * GL buffers.
 */
package com.valtenex.valtenex.client.effect;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public final class VolumetricDepthHelper {
    private static TextureTarget depthCopyTarget;
    private static RenderLevelStageEvent capturedStage;
    private static int capturedFramebuffer;

    private VolumetricDepthHelper() {
    }

    public static int getSceneDepth(RenderLevelStageEvent event, RenderTarget source) {
        // A null or zero-sized source yields -1, which callers treat as having no depth texture.
        if (source == null || source.width <= 0 || source.height <= 0) {
            return -1;
        }

        int w = source.width;
        int h = source.height;

        if (depthCopyTarget == null) {
            depthCopyTarget = new TextureTarget(w, h, true, Minecraft.ON_OSX);
        } else if (depthCopyTarget.width != w || depthCopyTarget.height != h) {
            depthCopyTarget.resize(w, h, Minecraft.ON_OSX);
        } else if (capturedStage == event && capturedFramebuffer == source.frameBufferId) {
            source.bindWrite(false);
            return depthCopyTarget.getDepthTextureId();
        }

        // Copying depth needs the source bound as read framebuffer and the copy as draw
        // framebuffer. GL requires nearest filtering for depth blits.
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, source.frameBufferId);
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, depthCopyTarget.frameBufferId);
        GL30.glBlitFramebuffer(
                0, 0, w, h,
                0, 0, w, h,
                GL11.GL_DEPTH_BUFFER_BIT,
                GL11.GL_NEAREST
        );
        // The blit changed the framebuffer bindings, so the source is bound for writing again
        // before returning.
        source.bindWrite(false);
        capturedStage = event;
        capturedFramebuffer = source.frameBufferId;
        return depthCopyTarget.getDepthTextureId();
    }

    public static void clear() {
        TextureTarget old = depthCopyTarget;
        depthCopyTarget = null;
        capturedStage = null;
        if (old != null) {
            // GL buffers must be freed on the render thread, so a call from any other thread
            // queues the release.
            Runnable release = old::destroyBuffers;
            if (RenderSystem.isOnRenderThread()) {
                release.run();
            } else {
                RenderSystem.recordRenderCall(release::run);
            }
        }
    }
}
