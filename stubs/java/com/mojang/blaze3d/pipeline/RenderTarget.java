// Stand-in for com.mojang.blaze3d.pipeline.RenderTarget (Minecraft 1.21.1), not the game's code: a framebuffer with a colour texture and a depth texture; real GL objects when a context exists, numbered placeholders otherwise.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.systems.RenderSystem;
import host.client.Frame;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * When Frame.gl is false, the ids are numbered placeholders and no GL call is made, while the
 * game's RenderTarget creates real GL framebuffers and textures. Clears and depth copies are also
 * reported to Frame, which the game's class does not do.
 */
public abstract class RenderTarget {
    /** Placeholder ids handed out without a GL context. */
    private static int nextFakeId = 1;
    public int width, height, viewWidth, viewHeight;
    public int frameBufferId = -1;
    public final boolean useDepth;
    protected int colorTextureId = -1;
    protected int depthBufferId = -1;
    private boolean stencilEnabled;
    private int filterMode = GL11.GL_NEAREST;

    protected RenderTarget(boolean useDepth) {
        this.useDepth = useDepth;
    }

    public void resize(int width, int height, boolean clearError) {
        destroyBuffers();
        createBuffers(width, height, clearError);
    }

    /** Makes the framebuffer, its RGBA8 colour texture and (with useDepth) its depth texture, with stencil if enabled. */
    public void createBuffers(int width, int height, boolean clearError) {
        this.width = this.viewWidth = width;
        this.height = this.viewHeight = height;
        if (!Frame.gl) {
            frameBufferId = nextFakeId++;
            colorTextureId = nextFakeId++;
            depthBufferId = useDepth ? nextFakeId++ : -1;
            return;
        }
        frameBufferId = GL30.glGenFramebuffers();
        colorTextureId = texture(GL11.GL_RGBA8, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, frameBufferId);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, colorTextureId, 0);
        if (useDepth) {
            depthBufferId = stencilEnabled ? texture(GL30.GL_DEPTH24_STENCIL8, GL30.GL_DEPTH_STENCIL, GL30.GL_UNSIGNED_INT_24_8)
                    : texture(GL30.GL_DEPTH_COMPONENT24, GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT);
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, stencilEnabled ? GL30.GL_DEPTH_STENCIL_ATTACHMENT : GL30.GL_DEPTH_ATTACHMENT,
                    GL11.GL_TEXTURE_2D, depthBufferId, 0);
        }
        int status = GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
        if (status != GL30.GL_FRAMEBUFFER_COMPLETE) {
            throw new IllegalStateException("Framebuffer incomplete: 0x" + Integer.toHexString(status));
        }
        GL11.glClearColor(0, 0, 0, 0);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | (useDepth ? GL11.GL_DEPTH_BUFFER_BIT : 0));
        RenderSystem.bindCurrentTarget();
    }

    private int texture(int internalFormat, int format, int type) {
        int id = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, filterMode);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, filterMode);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, internalFormat, width, height, 0, format, type, (java.nio.ByteBuffer) null);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        return id;
    }

    public void destroyBuffers() {
        if (Frame.gl && frameBufferId > 0) {
            GL30.glDeleteFramebuffers(frameBufferId);
            GL11.glDeleteTextures(colorTextureId);
            if (depthBufferId > 0) GL11.glDeleteTextures(depthBufferId);
        }
        frameBufferId = colorTextureId = depthBufferId = -1;
    }

    /** Binds this framebuffer for drawing (and its size as the viewport). */
    public void bindWrite(boolean setViewport) {
        RenderSystem.bindTarget(this);
        if (Frame.gl) {
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, frameBufferId);
            if (setViewport) GL11.glViewport(0, 0, viewWidth, viewHeight);
        }
    }

    public int getColorTextureId() {
        return colorTextureId;
    }

    public int getDepthTextureId() {
        return depthBufferId;
    }

    public void setFilterMode(int glFilter) {
        filterMode = glFilter;
        if (Frame.gl && colorTextureId > 0) {
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, colorTextureId);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, glFilter);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, glFilter);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        }
    }

    public boolean isStencilEnabled() {
        return stencilEnabled;
    }

    /** Rebuilds the depth attachment with a stencil part. */
    public void enableStencil() {
        if (!stencilEnabled) {
            stencilEnabled = true;
            resize(width, height, false);
        }
    }

    /** Copies the other target's depth buffer into this one (a framebuffer blit). */
    public void copyDepthFrom(RenderTarget other) {
        if (Frame.gl) {
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, other.frameBufferId);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, frameBufferId);
            GL30.glBlitFramebuffer(0, 0, other.width, other.height, 0, 0, width, height, GL11.GL_DEPTH_BUFFER_BIT, GL11.GL_NEAREST);
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
        }
        Frame.note("depth copied from framebuffer " + other.frameBufferId + " to " + frameBufferId);
    }

    /** Clears colour (to the given colour) and depth. */
    public void clear(float r, float g, float b, float a) {
        bindWrite(true);
        if (Frame.gl) {
            GL11.glClearColor(r, g, b, a);
            GL11.glClearDepth(1.0);
            GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | (useDepth ? GL11.GL_DEPTH_BUFFER_BIT : 0));
        }
        Frame.clearColor(this, r, g, b, a);
    }
}
