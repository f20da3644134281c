package com.valtenex.valtenex.client.shield.type;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;

/**
 * Snapshot of a render target's depth buffer, kept in a private target that is
 * recreated whenever the source's size or stencil setting changes.
 */
final class SiphonSceneDepth {

    /**
     * Created lazily, and replaced whenever the source's size or stencil setting changes.
     */
    private static TextureTarget snapshot;

    private SiphonSceneDepth() {
    }

    /**
     * Copies the depth of {@code source} into the snapshot and rebinds
     * {@code source}. Returns false when the source has no depth texture.
     */
    static boolean capture(RenderTarget source) {
        // A negative id means the source has no depth attachment, so there is nothing to copy.
        if (source.getDepthTextureId() < 0) {
            return false;
        }
        try {
            TextureTarget target = snapshot;
            if (target == null || target.width != source.width
                    || target.height != source.height
                    || target.isStencilEnabled() != source.isStencilEnabled()) {
                if (target != null) {
                    target.destroyBuffers();
                }
                snapshot = target = new TextureTarget(source.width, source.height,
                        true, Minecraft.ON_OSX);
                // The stencil state must match the source's, which is why a change in it forces
                // the target to be recreated.
                if (source.isStencilEnabled()) {
                    target.enableStencil();
                }
            }
            target.copyDepthFrom(source);
        } finally {
            // The copy changes the bound framebuffer, so the source is rebound even when the copy
            // throws.
            source.bindWrite(false);
        }
        return true;
    }

    /**
     * Restores the latest snapshot's depth into {@code target} and rebinds it.
     */
    static void restore(RenderTarget target) {
        // This must follow a successful capture, because the snapshot is null before the first one
        // and again after release.
        target.copyDepthFrom(snapshot);
        target.bindWrite(false);
    }

    /**
     * Releases the snapshot, on the render thread.
     */
    static void release() {
        TextureTarget target = snapshot;
        snapshot = null;
        if (target != null) {
            // GL objects are freed on the render thread, and the call is queued when release runs
            // on another thread.
            if (RenderSystem.isOnRenderThread()) {
                target.destroyBuffers();
            } else {
                RenderSystem.recordRenderCall(target::destroyBuffers);
            }
        }
    }
}
