// Test helper of the stand-in host: JUnit loads the test classes through the host's transforming class loader.
package host.launch;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/** Tests see the mod's classes with the mixins applied; the side is client unless {@code -Dhost.side=server}. */
public class TransformingSessionListener implements LauncherSessionListener {
    private ClassLoader previous;

    @Override
    public void launcherSessionOpened(LauncherSession session) {
        // Saved so the loader can be restored when the session closes.
        previous = Thread.currentThread().getContextClassLoader();
        // Any host.side value other than "server", including none, gives the client loader.
        Thread.currentThread().setContextClassLoader(Launch.classLoader(!"server".equals(System.getProperty("host.side"))));
    }

    @Override
    public void launcherSessionClosed(LauncherSession session) {
        Thread.currentThread().setContextClassLoader(previous);
    }
}
