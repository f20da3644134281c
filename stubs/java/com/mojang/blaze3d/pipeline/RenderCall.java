// Stand-in for com.mojang.blaze3d.pipeline.RenderCall (Minecraft 1.21.1), not the game's code: work queued for the render thread.
package com.mojang.blaze3d.pipeline;

@FunctionalInterface
public interface RenderCall {
    void execute();
}
