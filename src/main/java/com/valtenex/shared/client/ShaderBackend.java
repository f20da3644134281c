/*
 * Finds the shader-pack API classes and the OptiFine config class by name through a given class
 * loader and turns their methods and fields into method handles. connect must be used to obtain an
 * instance. The instance then answers queries about shader state, depth texture ids, render target
 * sizes and framebuffer binding. Those queries follow the chain from pipeline manager to active
 * pipeline to render targets. Per-class handles for the runtime pipeline, target and texture
 * classes are computed lazily and cached in ClassValue tables. A lookup failure leaves a handle
 * null, and calls through a null handle or on a null target answer false, -1 or null instead of
 * throwing.
 */
package com.valtenex.shared.client;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Optional;

/**
 * Optional rendering bridge for Iris/OptiFine shader packs, bound reflectively through method handles
 * and therefore without a Java class reference to either compatibility API.
 */
public final class ShaderBackend {
    /**
     * Each constant selects one depth getter on the render-targets object: getDepthTexture,
     * getDepthTextureNoHand or getDepthTextureNoTranslucents.
     */
    public enum Depth { SCENE, NO_HAND, NO_TRANSLUCENTS }

    /**
     * Both roots are probed in order, and connect keeps the first class found for each name.
     */
    private static final String[] IRIS_PACKAGES = { "net.irisshaders.iris", "net.coderbot.iris" };
    private static final MethodHandles.Lookup LOOKUP = MethodHandles.lookup();
    /**
     * Computed once per runtime pipeline class. A missing field or method yields a null handle
     * that read and run treat as absent.
     */
    private static final ClassValue<PipelineHooks> PIPELINES = new ClassValue<>() {
        @Override protected PipelineHooks computeValue(Class<?> type) {
            return new PipelineHooks(field(type, "renderTargets", Object.class), method(type, "bindDefault", false, void.class));
        }
    };
    private static final ClassValue<TargetHooks> TARGETS = new ClassValue<>() {
        @Override protected TargetHooks computeValue(Class<?> type) {
            // Each depth getter is resolved independently, so one missing getter only makes that
            // Depth answer -1.
            return new TargetHooks(DepthReader.resolve(type, "getDepthTexture"), DepthReader.resolve(type, "getDepthTextureNoHand"),
                    DepthReader.resolve(type, "getDepthTextureNoTranslucents"), field(type, "targets", Object.class),
                    field(type, "cachedWidth", int.class), field(type, "cachedHeight", int.class));
        }
    };
    /**
     * Used only when a depth getter returns a texture object rather than an int id.
     */
    private static final ClassValue<MethodHandle> TEXTURE_IDS = new ClassValue<>() {
        @Override protected MethodHandle computeValue(Class<?> type) { return method(type, "getTextureId", false, int.class); }
    };
    private static final ClassValue<TargetSize> COLOR_TARGET_SIZES = new ClassValue<>() {
        @Override protected TargetSize computeValue(Class<?> type) {
            return new TargetSize(method(type, "getWidth", false, int.class), method(type, "getHeight", false, int.class));
        }
    };

    private final boolean irisLoaded;
    private final boolean optifineLoaded;
    /**
     * enabled and shadowPass already have the API's getInstance bound in, so they take no
     * arguments.
     */
    private final MethodHandle enabled;
    private final MethodHandle shadowPass;
    private final MethodHandle shadowPassFallback;
    private final MethodHandle optifineShaders;
    private final MethodHandle managerGetter;
    private final MethodHandle pipelineGetter;
    private final MethodHandle destroyPipeline;

    private ShaderBackend(boolean irisLoaded, boolean optifineLoaded, MethodHandle enabled,
            MethodHandle shadowPass, MethodHandle shadowPassFallback, MethodHandle optifineShaders,
            MethodHandle managerGetter, MethodHandle pipelineGetter, MethodHandle destroyPipeline) {
        this.irisLoaded = irisLoaded;
        this.optifineLoaded = optifineLoaded;
        this.enabled = enabled;
        this.shadowPass = shadowPass;
        this.shadowPassFallback = shadowPassFallback;
        this.optifineShaders = optifineShaders;
        this.managerGetter = managerGetter;
        this.pipelineGetter = pipelineGetter;
        this.destroyPipeline = destroyPipeline;
    }

    public static ShaderBackend connect(boolean irisInstalled, ClassLoader loader) {
        Class<?> optifineConfig = load("net.optifine.Config", loader);
        // Without the shader API, only the OptiFine config class is probed and every API class
        // passed on is null.
        if (!irisInstalled) return connect(false, null, null, null, optifineConfig);
        Class<?> api = null;
        Class<?> iris = null;
        Class<?> shadowState = null;
        for (String base : IRIS_PACKAGES) {
            if (api == null) api = load(base + ".api.v0.IrisApi", loader);
            if (iris == null) iris = load(base + ".Iris", loader);
            if (shadowState == null) shadowState = load(base + ".shadows.ShadowRenderingState", loader);
            // The shadow-state class is tried under two subpackages of each root.
            if (shadowState == null) shadowState = load(base + ".pipeline.ShadowRenderingState", loader);
        }
        return connect(true, api, iris, shadowState, optifineConfig);
    }

    /** Package-private overload taking already resolved classes; any of them may be null. */
    static ShaderBackend connect(boolean irisInstalled, Class<?> api, Class<?> iris, Class<?> shadowState,
            Class<?> optifineConfig) {
        // A null class makes findMethod and then handle return null, so each handle below degrades
        // on its own.
        MethodHandle instance = method(api, "getInstance", true, Object.class);
        MethodHandle enabled = instanceQuery(instance, method(api, "isShaderPackInUse", false, boolean.class));
        MethodHandle shadowPass = instanceQuery(instance, method(api, "isRenderingShadowPass", false, boolean.class));
        MethodHandle shadowPassFallback = method(shadowState, "areShadowsCurrentlyBeingRendered", true, boolean.class);
        MethodHandle optifineShaders = method(optifineConfig, "isShaders", true, boolean.class);
        // The manager type is the declared return type of getPipelineManager, so the pipeline
        // getters are resolved once here rather than per runtime class.
        Method getter = findMethod(iris, "getPipelineManager");
        Class<?> managerType = getter == null ? null : getter.getReturnType();
        MethodHandle managerGetter = handle(getter, true, Object.class);
        MethodHandle pipelineGetter = method(managerType, "getPipelineNullable", false, Object.class);
        // getPipelineNullable is preferred; pipeline() unwraps an Optional result so either getter
        // works.
        if (pipelineGetter == null) pipelineGetter = method(managerType, "getPipeline", false, Object.class);
        // optifineLoaded depends only on whether the config class loaded, independent of
        // irisInstalled.
        return new ShaderBackend(irisInstalled, optifineConfig != null, enabled, shadowPass, shadowPassFallback,
                optifineShaders, managerGetter, pipelineGetter, method(managerType, "destroyPipeline", false, void.class));
    }

    public boolean isIrisLoaded() { return irisLoaded; }
    public boolean isOptifineLoaded() { return optifineLoaded; }
    public boolean isShaderPackInUse() { return query(enabled, null); }
    /**
     * When the shader API is installed, the OptiFine flag is not consulted even if its class
     * loaded.
     */
    public boolean isShadersEnabled() { return irisLoaded ? isShaderPackInUse() : query(optifineShaders, null); }
    /**
     * The fallback is tried only if the API handle is null or throws a swallowed throwable; a
     * false answer from the API is returned as is.
     */
    public boolean isRenderingShadows() { return query(shadowPass, shadowPassFallback); }

    /**
     * Returns -1 when there is no pipeline, no render targets or no usable getter. A null type
     * throws from the switch.
     */
    public int depthTexture(Depth type) {
        Object targets = renderTargets();
        if (targets == null) return -1;
        TargetHooks hooks = TARGETS.get(targets.getClass());
        DepthReader reader = switch (type) {
            case SCENE -> hooks.depth();
            case NO_HAND -> hooks.noHand();
            case NO_TRANSLUCENTS -> hooks.noTranslucents();
        };
        return reader.readTextureId(targets);
    }

    public int[] renderTargetSize() {
        Object targets = renderTargets();
        if (targets == null) return null;
        Object colorTargets = read(TARGETS.get(targets.getClass()).colorTargets(), targets);
        // Any reference array matches Object[]. A missing, empty or null-first array yields null.
        if (!(colorTargets instanceof Object[] values) || values.length == 0 || values[0] == null) return null;
        Object first = values[0];
        TargetSize size = COLOR_TARGET_SIZES.get(first.getClass());
        // For example, a first target of 1920 by 1080 gives {1920, 1080}; a missing width getter
        // gives -1 and so null.
        return size(readInt(size.width(), first), readInt(size.height(), first));
    }

    /**
     * Reads the cachedWidth and cachedHeight fields of the render-targets object instead of a
     * color target.
     */
    public int[] cachedTargetSize() {
        Object targets = renderTargets();
        if (targets == null) return null;
        TargetHooks hooks = TARGETS.get(targets.getClass());
        return size(readInt(hooks.width(), targets), readInt(hooks.height(), targets));
    }

    public boolean bindDefaultFramebuffer() {
        Object pipeline = pipeline();
        // True only when bindDefault was found and completed without a swallowed throwable.
        return pipeline != null && run(PIPELINES.get(pipeline.getClass()).bindDefault(), pipeline);
    }

    /** Asks the pipeline manager to destroy its active pipeline. */
    public boolean destroyPipeline() {
        // Returns false when the manager getter is missing or yields null.
        return destroyPipeline != null && run(destroyPipeline, manager());
    }

    private Object renderTargets() {
        Object pipeline = pipeline();
        return pipeline == null ? null : read(PIPELINES.get(pipeline.getClass()).targets(), pipeline);
    }

    private Object pipeline() {
        Object result = pipelineGetter == null ? null : read(pipelineGetter, manager());
        return result instanceof Optional<?> optional ? optional.orElse(null) : result;
    }

    private Object manager() {
        // The cast to Object matches the ()Object type given by handle, which invokeExact
        // requires.
        try { return managerGetter == null ? null : (Object) managerGetter.invokeExact(); }
        catch (Throwable t) { rethrowFatal(t); return null; }
    }

    /**
     * Both sides must be positive: (800, 600) gives {800, 600}; (800, 0) or (-1, 600) gives null.
     */
    private static int[] size(int w, int h) { return w > 0 && h > 0 ? new int[] { w, h } : null; }

    /**
     * A primary that returns normally decides the answer; swallowed failures fall through to the
     * fallback and then to false.
     */
    private static boolean query(MethodHandle primary, MethodHandle fallback) {
        try { if (primary != null) return (boolean) primary.invokeExact(); } catch (Throwable t) { rethrowFatal(t); }
        try { if (fallback != null) return (boolean) fallback.invokeExact(); } catch (Throwable t) { rethrowFatal(t); }
        return false;
    }

    private static Object read(MethodHandle getter, Object target) {
        try { return getter == null || target == null ? null : (Object) getter.invokeExact(target); }
        catch (Throwable t) { rethrowFatal(t); return null; }
    }

    private static int readInt(MethodHandle getter, Object target) {
        // Any swallowed failure, including a null receiver, also yields -1.
        try { return getter == null ? -1 : (int) getter.invokeExact(target); }
        catch (Throwable t) { rethrowFatal(t); return -1; }
    }

    private static boolean run(MethodHandle action, Object target) {
        try { if (action == null || target == null) return false; action.invokeExact(target); return true; }
        catch (Throwable t) { rethrowFatal(t); return false; }
    }

    /** Chains a static instance getter into an instance query, giving a no-argument handle. */
    private static MethodHandle instanceQuery(MethodHandle instanceGetter, MethodHandle query) {
        // Feeds the ()Object instance getter into the (Object)boolean query, producing a ()boolean
        // handle.
        return instanceGetter == null || query == null ? null : MethodHandles.filterReturnValue(instanceGetter, query);
    }

    private static MethodHandle method(Class<?> owner, String name, boolean isStatic, Class<?> returnType) {
        return handle(findMethod(owner, name), isStatic, returnType);
    }

    private static MethodHandle handle(Method method, boolean isStatic, Class<?> returnType) {
        // Rejects methods whose static-ness differs from the request, or whose void-ness differs
        // from returnType.
        if (method == null || Modifier.isStatic(method.getModifiers()) != isStatic
                || (returnType == void.class) != (method.getReturnType() == void.class)) return null;
        try {
            // asType casts the receiver from Object and adapts the return, for example unboxing
            // Integer to int. An incompatible adaptation throws a RuntimeException and yields
            // null.
            MethodType type = isStatic ? MethodType.methodType(returnType) : MethodType.methodType(returnType, Object.class);
            return unreflect(method).asType(type);
        } catch (IllegalAccessException | RuntimeException | LinkageError ignored) {
            return null;
        }
    }

    private static MethodHandle unreflect(Method method) throws IllegalAccessException {
        // The class's own lookup is tried first, then the public lookup. Last, accessibility is
        // forced and the original exception is rethrown if that fails.
        try { return LOOKUP.unreflect(method); }
        catch (IllegalAccessException inaccessibleToThisLoader) {
            try { return MethodHandles.publicLookup().unreflect(method); }
            catch (IllegalAccessException notExported) {
                if (!method.trySetAccessible()) throw inaccessibleToThisLoader;
                return LOOKUP.unreflect(method);
            }
        }
    }

    private static Method findMethod(Class<?> owner, String name) {
        // getMethod finds only public no-argument methods, including inherited ones.
        try { return owner == null ? null : owner.getMethod(name); }
        catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) { return null; }
    }

    /** Walks the superclass chain for an instance field and returns a getter for it, or null. */
    private static MethodHandle field(Class<?> hookClass, String name, Class<?> returnType) {
        Class<?> type = hookClass;
        while (type != null) {
            try {
                Field field = type.getDeclaredField(name);
                // The nearest declaration of the name decides; a static or inaccessible field
                // returns null without searching further up.
                if (Modifier.isStatic(field.getModifiers()) || !field.trySetAccessible()) return null;
                return LOOKUP.unreflectGetter(field).asType(MethodType.methodType(returnType, Object.class));
            } catch (NoSuchFieldException ignored) {
                type = type.getSuperclass();
            } catch (IllegalAccessException | RuntimeException | LinkageError ignored) {
                return null;
            }
        }
        return null;
    }

    private static Class<?> load(String name, ClassLoader loader) {
        // initialize=false loads the class without running its static initializers.
        try { return Class.forName(name, false, loader); }
        catch (ClassNotFoundException | RuntimeException | LinkageError ignored) { return null; }
    }

    private static void rethrowFatal(Throwable t) {
        // Errors other than LinkageError propagate; exceptions and linkage errors are swallowed so
        // the caller returns its default.
        if (t instanceof Error error && !(t instanceof LinkageError)) throw error;
    }

    private record PipelineHooks(MethodHandle targets, MethodHandle bindDefault) {}
    private record TargetHooks(DepthReader depth, DepthReader noHand, DepthReader noTranslucents,
            MethodHandle colorTargets, MethodHandle width, MethodHandle height) {}
    /**
     * Exactly one route applies: directId for getters returning int or Integer, texture for
     * getters returning an object whose id is read separately.
     */
    private record DepthReader(MethodHandle directId, MethodHandle texture) {
        static DepthReader resolve(Class<?> owner, String name) {
            Method method = findMethod(owner, name);
            if (method != null && (method.getReturnType() == int.class || method.getReturnType() == Integer.class)) {
                return new DepthReader(handle(method, false, int.class), null);
            }
            // A missing method gives two null handles, and readTextureId then returns -1.
            return new DepthReader(null, handle(method, false, Object.class));
        }

        int readTextureId(Object target) {
            if (directId != null) return readInt(directId, target);
            Object result = read(texture, target);
            // Covers object-typed getters that happen to return a boxed id.
            if (result instanceof Integer id) return id;
            return result == null ? -1 : readInt(TEXTURE_IDS.get(result.getClass()), result);
        }
    }
    private record TargetSize(MethodHandle width, MethodHandle height) {}
}
