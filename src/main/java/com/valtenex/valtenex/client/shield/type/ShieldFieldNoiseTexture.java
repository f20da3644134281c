/*
 * Provides a lazily created, tileable 256 × 256 RGBA noise texture, shared by all callers through
 * one static id. getTextureId creates it on first use, or when GL no longer recognizes the stored
 * id; release forgets the id and deletes the GL texture on the render thread. Every channel is
 * filled with periodic value noise that wraps at the texture edge, so repeat wrapping shows no
 * seams.
 */
package com.valtenex.valtenex.client.shield.type;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryUtil;

public final class ShieldFieldNoiseTexture {
    public static final int SIZE = 256;

    /**
     * -1 means no texture; both methods treat any id <= 0 as absent.
     */
    private static int textureId = -1;

    private ShieldFieldNoiseTexture() {
    }

    static int getTextureId() {
        // Issues GL calls, so it must run while the GL context is current.
        if (textureId <= 0 || !GL11.glIsTexture(textureId)) {
            textureId = createTexture();
        }
        return textureId;
    }

    static void release() {
        int id = textureId;
        // The id is cleared before deletion, so a later getTextureId builds a new texture instead
        // of returning the deleted id.
        textureId = -1;
        if (id <= 0) {
            return;
        }
        if (RenderSystem.isOnRenderThread()) {
            GL11.glDeleteTextures(id);
        } else {
            // When called off the render thread, the deletion is queued onto it.
            RenderSystem.recordRenderCall(() -> GL11.glDeleteTextures(id));
        }
    }

    private static int createTexture() {
        // Off-heap buffer with 4 bytes per pixel; the finally block frees it even if a GL call
        // throws, and freeing after upload works because glTexImage2D copies the data.
        ByteBuffer pixels = MemoryUtil.memAlloc(SIZE * SIZE * 4);
        try {
            fillPixels(pixels);
            // fillPixels leaves the position at the end of the data; flip rewinds it so the upload
            // reads from the start.
            pixels.flip();

            int id = GL11.glGenTextures();
            RenderSystem.bindTexture(id);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_REPEAT);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_REPEAT);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR_MIPMAP_LINEAR);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
            // Resets the unpack state so the upload reads tightly packed rows from offset 0; the
            // 1024-byte rows already meet the 4-byte alignment.
            GlStateManager._pixelStore(GL11.GL_UNPACK_ROW_LENGTH, 0);
            GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_PIXELS, 0);
            GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_ROWS, 0);
            GlStateManager._pixelStore(GL11.GL_UNPACK_ALIGNMENT, 4);
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, SIZE, SIZE, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
            // Needed because the minification filter samples mipmaps.
            GL30.glGenerateMipmap(GL11.GL_TEXTURE_2D);
            return id;
        } finally {
            MemoryUtil.memFree(pixels);
        }
    }

    /**
     * Writes SIZE·SIZE·4 bytes in RGBA order from the buffer's current position, so the caller
     * must supply that much room and flip afterwards. Red and green use base period 8 with
     * different seeds, blue uses a finer 16, and alpha multiplies two fine noises, so alpha skews
     * low.
     */
    public static void fillPixels(ByteBuffer pixels) {
        for (int y = 0; y < SIZE; y++) {
            float v = y / (float) SIZE;
            for (int x = 0; x < SIZE; x++) {
                float u = x / (float) SIZE;
                float r = periodicFbm3(u, v, 8, 101, 211, 307);
                float g = periodicFbm3(u, v, 8, 409, 521, 613);
                float b = periodicFbm3(u, v, 16, 701, 809, 907);
                float a = periodicNoise(u, v, 24, 1013) * periodicNoise(u, v, 48, 1103);

                pixels.put(toByte(r));
                pixels.put(toByte(g));
                pixels.put(toByte(b));
                pixels.put(toByte(a));
            }
        }
    }

    private static float periodicFbm3(float u, float v, int basePeriod, int s0, int s1, int s2) {
        float n0 = periodicNoise(u, v, basePeriod, s0);
        float n1 = periodicNoise(u, v, basePeriod * 2, s1);
        float n2 = periodicNoise(u, v, basePeriod * 4, s2);
        // The weights sum to 1.0, so the result stays within [0, 1), like each octave.
        return n0 * 0.54F + n1 * 0.30F + n2 * 0.16F;
    }

    private static float periodicNoise(float u, float v, int period, int seed) {
        float px = u * period;
        float py = v * period;
        int ix0 = (int) Math.floor(px);
        int iy0 = (int) Math.floor(py);
        float fx = px - ix0;
        float fy = py - iy0;
        // The smoothstep fade removes visible creases at lattice cell borders.
        fx = fx * fx * (3.0F - 2.0F * fx);
        fy = fy * fy * (3.0F - 2.0F * fy);

        // Wrapping lattice indices modulo period makes the noise tile: with period 8 and u = 0.99,
        // px = 7.92, x0 = 7 and x1 wraps to 0, the same column sampled at u = 0.
        int x0 = Math.floorMod(ix0, period);
        int y0 = Math.floorMod(iy0, period);
        int x1 = (x0 + 1) % period;
        int y1 = (y0 + 1) % period;

        float a = hash21(x0, y0, seed);
        float b = hash21(x1, y0, seed);
        float c = hash21(x0, y1, seed);
        float d = hash21(x1, y1, seed);
        float ab = a + (b - a) * fx;
        float cd = c + (d - c) * fx;
        return ab + (cd - ab) * fy;
    }

    // Hashes a lattice point to a value in [0, 1).
    private static float hash21(int x, int y, int seed) {
        int h = x * 374761393 + y * 668265263 + seed * 1442695041;
        h = (h ^ (h >>> 13)) * 1274126177;
        h ^= h >>> 16;
        // Keeps the low 24 bits and scales them by 2^-24.
        return (h & 0x00FFFFFF) * (1.0F / 16_777_216.0F);
    }

    private static byte toByte(float v) {
        // Clamps to [0, 1] before rounding; 255 casts to byte -1, which has the bit pattern 0xFF
        // that the unsigned-byte upload reads as 255.
        return (byte) Math.round(Math.max(0.0F, Math.min(1.0F, v)) * 255.0F);
    }
}
