// Stand-in for com.mojang.blaze3d.vertex.BufferBuilder (Minecraft 1.21.1), not the game's code: collects the vertex positions of one batch; colours, UVs and normals are accepted and not kept.
package com.mojang.blaze3d.vertex;

import java.util.Arrays;
import javax.annotation.Nullable;

public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private float[] positions = new float[48];
    private int size;

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        if (size + 3 > positions.length) positions = Arrays.copyOf(positions, positions.length * 2);
        positions[size++] = x;
        positions[size++] = y;
        positions[size++] = z;
        return this;
    }

    @Override
    public VertexConsumer setColor(int argb) {
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }

    /** The batch, or null when no vertex was added. */
    @Nullable
    public MeshData build() {
        return size == 0 ? null : new MeshData(mode, format, Arrays.copyOf(positions, size));
    }

    public MeshData buildOrThrow() {
        MeshData mesh = build();
        if (mesh == null) throw new IllegalStateException("BufferBuilder was empty");
        return mesh;
    }
}
