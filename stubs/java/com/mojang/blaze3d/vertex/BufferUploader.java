// Stand-in for com.mojang.blaze3d.vertex.BufferUploader (Minecraft 1.21.1), not the game's code: "draws" a batch with the current shader by recording it in the frame.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;
import host.client.Frame;

public class BufferUploader {
    public static void drawWithShader(MeshData mesh) {
        Frame.draw("immediate", mesh, RenderSystem.getShader(), RenderSystem.getModelViewMatrix(), RenderSystem.getProjectionMatrix());
        mesh.close();
    }
}
