// Stand-in for com.mojang.blaze3d.vertex.VertexConsumer (Minecraft 1.21.1), not the game's code: the chained vertex writer.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int argb);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setNormal(float x, float y, float z);

    /** The position transformed by the pose matrix. */
    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        Vector3f v = pose.transformPosition(x, y, z, new Vector3f());
        return addVertex(v.x, v.y, v.z);
    }

    /**
     * Overlay and light are ignored here; the game writes them as UV1 and UV2.
     */
    default VertexConsumer setOverlay(int packedOverlay) {
        return this;
    }

    default VertexConsumer setLight(int packedLight) {
        return this;
    }
}
