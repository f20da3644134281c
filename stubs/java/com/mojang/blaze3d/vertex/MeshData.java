// Stand-in for com.mojang.blaze3d.vertex.MeshData (Minecraft 1.21.1), not the game's code: a finished vertex batch: mode, format and vertex positions.
package com.mojang.blaze3d.vertex;

public class MeshData implements AutoCloseable {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private final float[] positions;

    public MeshData(VertexFormat.Mode mode, VertexFormat format, float[] positions) {
        this.mode = mode;
        this.format = format;
        this.positions = positions;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    public VertexFormat format() {
        return format;
    }

    /** x, y, z of each vertex in order. */
    public float[] positions() {
        return positions;
    }

    @Override
    public void close() {
    }
}
