// Stand-in for com.mojang.blaze3d.platform.GlStateManager (Minecraft 1.21.1), not the game's code: the few raw GL state calls the mod makes, passed to GL when a context exists.
package com.mojang.blaze3d.platform;

import host.client.Frame;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public class GlStateManager {
    public static void _glBindFramebuffer(int target, int framebuffer) {
        if (Frame.gl) GL30.glBindFramebuffer(target, framebuffer);
    }

    public static void _pixelStore(int pname, int param) {
        if (Frame.gl) GL11.glPixelStorei(pname, param);
    }

    /**
     * Only a few factors here; the game's enums list all of GL's.
     */
    public enum SourceFactor {
        ONE(GL11.GL_ONE), ZERO(GL11.GL_ZERO), SRC_ALPHA(GL11.GL_SRC_ALPHA), ONE_MINUS_SRC_ALPHA(GL11.GL_ONE_MINUS_SRC_ALPHA);

        public final int value;

        SourceFactor(int value) {
            this.value = value;
        }
    }

    public enum DestFactor {
        ONE(GL11.GL_ONE), ZERO(GL11.GL_ZERO), ONE_MINUS_SRC_ALPHA(GL11.GL_ONE_MINUS_SRC_ALPHA), ONE_MINUS_SRC_COLOR(GL11.GL_ONE_MINUS_SRC_COLOR);

        public final int value;

        DestFactor(int value) {
            this.value = value;
        }
    }
}
