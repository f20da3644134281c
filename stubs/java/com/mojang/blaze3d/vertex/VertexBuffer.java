// Stand-in for com.mojang.blaze3d.vertex.VertexBuffer (Minecraft 1.21.1), not the game's code: a kept batch ("uploaded" once), recorded in the frame each time it is drawn.
package com.mojang.blaze3d.vertex;

import host.client.Frame;
import javax.annotation.Nullable;
import net.minecraft.client.renderer.ShaderInstance;
import org.joml.Matrix4f;

/**
 * The uploaded MeshData itself is kept and each draw is recorded in Frame, instead of filling GL
 * buffers and drawing them as the game's VertexBuffer does.
 */
public class VertexBuffer implements AutoCloseable {
    @Nullable private static VertexBuffer bound;
    private final Usage usage;
    @Nullable private MeshData mesh;
    private boolean closed;

    public VertexBuffer(Usage usage) {
        this.usage = usage;
    }

    public void bind() {
        bound = this;
    }

    public static void unbind() {
        bound = null;
    }

    public void upload(MeshData mesh) {
        if (bound != this) throw new IllegalStateException("VertexBuffer not bound");
        this.mesh = mesh;
    }

    public void drawWithShader(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {
        if (bound != this || mesh == null) throw new IllegalStateException("VertexBuffer not bound or empty");
        Frame.draw("vertex buffer " + usage.name().toLowerCase(), mesh, shader, modelView, projection);
    }

    public boolean isInvalid() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
        mesh = null;
    }

    public enum Usage {
        STATIC, DYNAMIC
    }
}
