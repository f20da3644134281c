/*
 * Starts a client host, reads the noise texture back from OpenGL and compares it byte for byte
 * with a buffer filled by `fillPixels`. It then moves the player to the island dimension, checks
 * that the old texture id is no longer a texture, and checks that asking for the id again creates
 * a new one.
 */
package com.valtenex.valtenex.client.shield.type;

import com.valtenex.valtenex.client.ClientTestHost;

import host.server.HostServer;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J35 rule: the field noise texture on the GPU holds fillPixels' pixels, and unloading the client level frees it. */
class ShieldFieldNoiseTextureTest {

    @Test
    void gpuTextureHoldsTheNoiseUntilTheLevelUnloads() {
        HostServer host = ClientTestHost.start();
        try {
            int id = ShieldFieldNoiseTexture.getTextureId();
            // SIZE by SIZE pixels, with four bytes each for RGBA unsigned-byte data.
            int bytes = ShieldFieldNoiseTexture.SIZE * ShieldFieldNoiseTexture.SIZE * 4;
            ByteBuffer expected = BufferUtils.createByteBuffer(bytes);
            ShieldFieldNoiseTexture.fillPixels(expected);
            // `ByteBuffer.equals` compares only the remaining bytes, so the flip moves the
            // position back to 0 and sets the limit at the bytes that were written.
            expected.flip();
            ByteBuffer actual = BufferUtils.createByteBuffer(bytes);
            // `glGetTexImage` reads whichever texture is bound to `GL_TEXTURE_2D`, so this bind
            // decides which texture the readback returns.
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
            GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, actual);
            assertEquals(expected, actual);

            // Changing dimension replaces the client level, which is the unload this test depends
            // on.
            host.run("goto valtenex:island 0 80 0");
            host.tick(1);
            // A deleted texture name no longer counts as a texture.
            assertFalse(GL11.glIsTexture(id), "released with the old level");
            assertTrue(ShieldFieldNoiseTexture.getTextureId() > 0, "and made again on demand");
        } finally {
            host.stop();
        }
    }
}
