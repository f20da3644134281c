package com.valtenex.valtenex.client.effect.particle;

import com.mojang.blaze3d.vertex.BufferBuilder;

import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Crystal-shard and halo geometry for the glass shader, written as TRIANGLES in
 * POSITION_TEX_COLOR_NORMAL. The shard body is the faceted shard of {@link ShieldShardMeshLegacy}.
 */
final class ShieldShardMesh {
    /**
     * Eight triangles per halo, each made of the centre and two neighbouring rim points.
     */
    private static final int HALO_SEGMENTS = 8;
    /** The halo reaches this many shard sizes from the centre. */
    private static final float HALO_SCALE = 2.4F;

    private ShieldShardMesh() {
    }

    /**
     * A camera-facing disc fan around the shard: u is 0 at the centre and 1 on the rim, v runs once
     * round the rim, and the normal is the shard's facing so the shader can tint by it.
     */
    static void buildHalo(BufferBuilder buf, Matrix4f matrix, float x, float y, float z,
                          Vector3f camRight, Vector3f camUp, Vector3f dir,
                          float size, float alpha, float seedA, float seedB, float heightT) {
        float radius = size * HALO_SCALE;
        // seedA turns the fan so that the halos of different shards do not line up.
        float turn = seedA * Mth.TWO_PI;
        // Higher cells on the bubble are a little paler; seedB varies the brightness per shard.
        int centre = packColor(0.5F + 0.3F * heightT, 0.8F + 0.1F * seedB, 1.0F, alpha);
        // Rim alpha is 0, so the halo fades from centre to edge by interpolation.
        int rim = packColor(0.3F, 0.6F, 1.0F, 0.0F);
        for (int i = 0; i < HALO_SEGMENTS; i++) {
            float a0 = turn + i * Mth.TWO_PI / HALO_SEGMENTS;
            float a1 = turn + (i + 1) * Mth.TWO_PI / HALO_SEGMENTS;
            // The centre's v lies midway between its two rim vertices' v.
            buf.addVertex(matrix, x, y, z).setUv(0.0F, (i + 0.5F) / HALO_SEGMENTS).setColor(centre).setNormal(dir.x, dir.y, dir.z);
            rimVertex(buf, matrix, x, y, z, camRight, camUp, dir, radius, a0, i / (float) HALO_SEGMENTS, rim);
            rimVertex(buf, matrix, x, y, z, camRight, camUp, dir, radius, a1, (i + 1) / (float) HALO_SEGMENTS, rim);
        }
    }

    private static void rimVertex(BufferBuilder buf, Matrix4f matrix, float x, float y, float z,
                                  Vector3f r, Vector3f u, Vector3f dir, float radius, float angle, float v, int color) {
        float c = (float) Math.cos(angle) * radius;
        float s = (float) Math.sin(angle) * radius;
        // The disc lies in the plane of r and u, so it faces the camera when those are the
        // camera's axes.
        buf.addVertex(matrix, x + c * r.x + s * u.x, y + c * r.y + s * u.y, z + c * r.z + s * u.z)
                .setUv(1.0F, v).setColor(color).setNormal(dir.x, dir.y, dir.z);
    }

    static void buildShard(BufferBuilder buf, Matrix4f matrix, float x, float y, float z,
                           Vector3f right, Vector3f up, Vector3f dir, float size, float alpha,
                           float seedA, float seedB, float heightT, float viewX, float viewY, float viewZ) {
        ShieldShardMeshLegacy.buildShard(buf, matrix, x, y, z, right, up, dir, size, alpha,
                seedA, seedB, heightT, viewX, viewY, viewZ);
    }

    /** ARGB from 0..1 channels, each clamped. */
    static int packColor(float r, float g, float b, float a) {
        // Alpha is in the top byte: packColor(1, 0, 0, 1) is 0xFFFF0000.
        return channel(a) << 24 | channel(r) << 16 | channel(g) << 8 | channel(b);
    }

    private static int channel(float v) {
        // Rounded rather than truncated: 0.5 gives 128.
        return Math.round(Math.max(0.0F, Math.min(1.0F, v)) * 255.0F);
    }

    /**
     * Colour of one facet: lighter toward the top of the shard, with a glint hashed from the facet's
     * position (in shard radii from the reference centre) and the shard's seed.
     */
    static int faceColor(float faceSeed, float alpha, float shardRadius,
                         float px, float py, float pz, float refX, float refY, float refZ) {
        // A radius near zero drops the position term instead of dividing by it.
        float inv = shardRadius > 1.0e-6F ? 1.0F / shardRadius : 0.0F;
        float dx = (px - refX) * inv, dy = (py - refY) * inv, dz = (pz - refZ) * inv;
        // The fractional part of a scaled sine serves as a hash from 0 to 1 that changes sharply
        // with position and seed.
        float h = (float) Math.sin(dx * 12.9898F + dy * 78.233F + dz * 37.719F + faceSeed * 93.17F) * 43758.547F;
        float glint = h - (float) Math.floor(h);
        // For dy in -1..1, light ranges from about 0.55 to 1.0.
        float light = 0.7F + 0.15F * dy + 0.15F * glint;
        return packColor(0.55F * light, 0.85F * light, light, alpha);
    }
}
