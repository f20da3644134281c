/*
 * Starts a client host with no shader mod present and checks that both shader query layers report
 * nothing. `ShaderModCompat` answers with false flags and a -1 depth texture. A `ShaderBackend`,
 * told that Iris is listed even though its classes are missing from this class loader, still gives
 * neutral answers.
 */
package com.valtenex.valtenex.client.compat;

import com.valtenex.shared.client.ShaderBackend;
import com.valtenex.valtenex.client.ClientTestHost;

import host.server.HostServer;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

/** J39: without Iris or OptiFine the shader backend answers "none": no pack, no shadows, no depth textures. */
class ShaderModCompatTest {

    @Test
    void noShaderModAnswersNone() {
        HostServer host = ClientTestHost.start();
        try {
            // All five flags must be false, including the framebuffer bind, which reports that it
            // did nothing.
            assertFalse(ShaderModCompat.isIrisLoaded() || ShaderModCompat.isShadersEnabled() || ShaderModCompat.isShaderPackInUse()
                    || ShaderModCompat.isRenderingShadows() || ShaderModCompat.bindIrisDefaultFramebuffer());
            // -1 is the "no texture" answer.
            assertEquals(-1, ShaderModCompat.getIrisNoHandDepthTexture());

            // `true` claims Iris is listed, while this test's class loader does not hold Iris's
            // classes.
            ShaderBackend backend = ShaderBackend.connect(true, getClass().getClassLoader());
            assertFalse(backend.isOptifineLoaded() || backend.isShadersEnabled() || backend.destroyPipeline(), "Iris listed, classes absent");
            assertEquals(-1, backend.depthTexture(ShaderBackend.Depth.SCENE));
            // With no shader pipeline there is no render target size, so the backend returns null
            // instead of a zero size.
            assertNull(backend.renderTargetSize());
        } finally {
            host.stop();
        }
    }
}
