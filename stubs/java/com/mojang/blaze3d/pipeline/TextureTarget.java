// Stand-in for com.mojang.blaze3d.pipeline.TextureTarget (Minecraft 1.21.1), not the game's code: an off-screen framebuffer of a given size.
package com.mojang.blaze3d.pipeline;

public class TextureTarget extends RenderTarget {
    public TextureTarget(int width, int height, boolean useDepth, boolean clearError) {
        super(useDepth);
        createBuffers(width, height, clearError);
    }
}
