// Stand-in for a mod loader's transforming class loader (NeoForge's ModLauncher), not the loader's code: defines the game and mod classes after the Mixin transformer.
package host.launch;

import org.spongepowered.asm.mixin.MixinEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Hands the JDK, Mixin, ASM, Guava, this package and JUnit to the parent; reads every other class's bytes from the
 * parent's class path, runs them through Mixin and defines the result itself (mixin classes are refused by Mixin).
 */
public final class TransformingClassLoader extends ClassLoader {
    private static final String[] PARENT_FIRST = {"java.", "javax.", "jdk.", "sun.", "org.spongepowered.", "org.objectweb.",
            "com.google.", "host.launch.", "org.junit.", "org.opentest4j.", "org.apiguardian."};

    static {
        registerAsParallelCapable();
    }

    TransformingClassLoader(ClassLoader parent) {
        super("valtenex-transforming", parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) {
                return super.loadClass(name, resolve);
            }
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                c = findClass(name);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        URL url = getParent().getResource(name.replace('.', '/') + ".class");
        // A JDK class outside the listed prefixes comes from the jrt image and goes to the parent
        // untransformed.
        if (url != null && "jrt".equals(url.getProtocol())) {
            return getParent().loadClass(name); // any other JDK package
        }
        byte[] bytes;
        // With no class file, only a class that Mixin generates can load. Null gives
        // ClassNotFoundException.
        if (url == null) {
            bytes = MixinServiceHost.transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
        } else {
            try (InputStream in = url.openStream()) {
                bytes = MixinServiceHost.transformer.transformClassBytes(name, name, in.readAllBytes());
            } catch (IOException e) {
                throw new ClassNotFoundException(name, e);
            }
        }
        if (bytes == null) {
            throw new ClassNotFoundException(name);
        }
        return defineClass(name, bytes, 0, bytes.length);
    }
}
