package com.valtenex.valtenex.client.compat;

import com.valtenex.shared.client.ShaderBackend;

import net.neoforged.fml.ModList;

/**
 * Static facade over one {@link ShaderBackend}, connected once on the client. Until then, and
 * without a shader mod, every query answers false and every texture id -1.
 */
public final class ShaderModCompat {

    /**
     * Null until connect runs; every query checks it first.
     */
    private static ShaderBackend backend;

    private ShaderModCompat() {
    }

    public static void connect() {
        // Oculus is the Iris port that ships the same API packages.
        boolean iris = ModList.get().isLoaded("iris") || ModList.get().isLoaded("oculus");
        // Calling connect again replaces the backend. Oculus counts as Iris for the flag.
        backend = ShaderBackend.connect(iris, ShaderModCompat.class.getClassLoader());
    }

    public static boolean isShaderPackInUse() {
        return backend != null && backend.isShaderPackInUse();
    }

    public static boolean isRenderingShadows() {
        return backend != null && backend.isRenderingShadows();
    }

    public static boolean isShadersEnabled() {
        return backend != null && backend.isShadersEnabled();
    }

    public static boolean isIrisLoaded() {
        return backend != null && backend.isIrisLoaded();
    }

    public static int getIrisDepthTexture() {
        // -1 means no texture, and callers treat any value of 0 or less as missing.
        return backend == null ? -1 : backend.depthTexture(ShaderBackend.Depth.SCENE);
    }

    public static int getIrisNoHandDepthTexture() {
        return backend == null ? -1 : backend.depthTexture(ShaderBackend.Depth.NO_HAND);
    }

    public static boolean bindIrisDefaultFramebuffer() {
        return backend != null && backend.bindDefaultFramebuffer();
    }
}
