// Stand-in for the game's launcher entry (NeoForge's BootstrapLauncher), not the game's code: starts the host example through the transforming class loader.
package host.launch;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

/** {@code host.launch.Main [--client]} (or {@code -Dhost.side=client}): boots Mixin, then runs {@code host.Host.main}. */
public final class Main {
    private Main() {}

    public static void main(String[] args) throws Throwable {
        boolean client = Arrays.asList(args).contains("--client") || "client".equals(System.getProperty("host.side"));
        ClassLoader loader = Launch.classLoader(client);
        Thread.currentThread().setContextClassLoader(loader);
        try {
            Class.forName("host.Host", true, loader).getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
