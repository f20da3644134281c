// Stand-in for a mod loader's launch step (NeoForge's ModLauncher boot), not the loader's code: boots Mixin once per JVM and builds the transforming class loader.
package host.launch;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

import java.lang.reflect.Method;

/** Boots Mixin with the mod's {@code valtenex.mixins.json} and gives the class loader that applies it. */
public final class Launch {
    public static final String MIXIN_CONFIG = "valtenex.mixins.json";

    static volatile TransformingClassLoader loader;
    private static boolean client;

    private Launch() {}

    /** The transforming class loader; the first call boots Mixin for the side (client or server) for the whole JVM. */
    public static synchronized ClassLoader classLoader(boolean client) {
        // Only the first call boots Mixin and fixes the side for the JVM. A later call with the
        // other side is ignored and gets the same loader.
        if (loader == null) {
            // The event bus logs through log4j-api, which has no back end here: its own simple logger, without a warning.
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
            MixinBootstrap.init();
            MixinEnvironment.getDefaultEnvironment().setSide(client ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
            Mixins.addConfiguration(MIXIN_CONFIG);
            try {
                // What loaders do once their configs are in: INIT, then DEFAULT (package-private in Mixin).
                Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
                gotoPhase.setAccessible(true);
                gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
                gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Mixin phase change failed", e);
            }
            if (MixinServiceHost.transformer == null) {
                throw new IllegalStateException("Mixin offered no transformer");
            }
            Launch.client = client;
            loader = new TransformingClassLoader(Launch.class.getClassLoader());
        }
        return loader;
    }

    /** The side Mixin was booted for. */
    public static boolean isClient() {
        return client;
    }
}
