// Stand-in for FML's mod discovery and loading (NeoForge 21.1), not NeoForge's code: finds the mods on the class path, constructs them and posts the start-up events.
package host.fml;

import host.Host;
import host.HostResources;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Supplier;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.Bootstrap;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A mod file is a class path root holding {@code META-INF/neoforge.mods.toml}; its {@code [[mods]]} ids are the loaded
 * mods. Its class files are scanned with ASM (no class is loaded for it) for {@code @Mod} and {@code @EventBusSubscriber}.
 */
public final class ModLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger("host");
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";
    /** Mods the host has a stand-in for (stubs/java/dev/ftb), loaded when named in {@code -Dhost.mods=id,...}. */
    private static final Set<String> STAND_IN_MODS = Set.of("ftbquests");

    /** An {@code @EventBusSubscriber} class as scanned: its mod, sides and bus. */
    private record Subscriber(String className, String modId, Set<Dist> sides, boolean modBus) {}

    private static final List<ModContainer> LOADED = new ArrayList<>();

    private ModLoader() {}

    public static void load(boolean client) {
        FMLEnvironment.dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        Bootstrap.bootStrap();
        Map<String, String> modClasses = new LinkedHashMap<>();
        List<Subscriber> subscribers = new ArrayList<>();
        List<String> modIds = new ArrayList<>(List.of("minecraft", "neoforge"));
        try {
            for (URL url : Collections.list(ModLoader.class.getClassLoader().getResources(MODS_TOML))) {
                Path toml = HostResources.folderPath(url, MODS_TOML);
                List<String> ids = modIds(Files.readAllLines(toml));
                modIds.addAll(ids);
                scan(toml.getParent().getParent(), ids.isEmpty() ? "" : ids.get(0), modClasses, subscribers);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String id : System.getProperty("host.mods", "").split(",")) {
            String mod = id.strip();
            if (!mod.isEmpty() && !STAND_IN_MODS.contains(mod)) {
                throw new IllegalArgumentException("-Dhost.mods: no stand-in for mod '" + mod + "' (have " + STAND_IN_MODS + ")");
            }
            if (!mod.isEmpty()) {
                modIds.add(mod);
            }
        }
        ModList.set(new ModList(modIds));
        LOGGER.info("Loading mods {} on {} (mod list {})", modClasses.keySet(), FMLEnvironment.dist, modIds);

        Map<String, ModContainer> byId = new LinkedHashMap<>();
        modClasses.forEach((id, className) -> {
            ModContainer container = new ModContainer(id, BusBuilder.builder().build());
            byId.put(id, container);
            construct(className, container);
        });
        Collection<ModContainer> mods = byId.values();
        LOADED.addAll(mods);
        int registered = 0;
        for (Subscriber s : subscribers) {
            ModContainer owner = byId.get(s.modId());
            if (owner != null && s.sides().contains(FMLEnvironment.dist)) {
                (s.modBus() ? owner.getEventBus() : NeoForge.EVENT_BUS).register(loadClass(s.className()));
                registered++;
            }
        }
        LOGGER.info("Registered {} event bus subscribers", registered);

        for (ModContainer mod : mods) {
            for (ModConfig config : mod.getConfigs()) {
                // SERVER configs are loaded here at start-up from the run directory's config
                // folder, unlike NeoForge, which loads them when a server starts, from that
                // world's serverconfig folder.
                if (config.getType() != ModConfig.Type.CLIENT || client) {
                    try {
                        config.getSpec().load(Host.RUN_DIR.resolve("config").resolve(config.getFileName()));
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                    mod.getEventBus().post(new ModConfigEvent.Loading(config));
                }
            }
        }
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            postAll(mods, () -> new RegisterEvent(registry.key(), registry));
        }
        postAll(mods, EntityAttributeCreationEvent::new);
        postAll(mods, RegisterPayloadHandlersEvent::new);
        ConcurrentLinkedQueue<Runnable> work = new ConcurrentLinkedQueue<>();
        // Common and client setup listeners run one mod after another on this thread in this stub,
        // unlike NeoForge, which dispatches these setup events to the mod buses in parallel; in
        // both, enqueued work runs afterwards on the main thread.
        postAll(mods, () -> new FMLCommonSetupEvent(work::add));
        runAll(work);
        if (client) {
            postAll(mods, () -> new FMLClientSetupEvent(work::add));
            runAll(work);
        }
    }

    /** The loaded mods (the client host posts its registration events on their buses). */
    public static List<ModContainer> loaded() {
        return List.copyOf(LOADED);
    }

    /** Posts a fresh event to every mod's bus. */
    private static void postAll(Collection<ModContainer> mods, Supplier<? extends Event> event) {
        for (ModContainer mod : mods) {
            mod.getEventBus().post(event.get());
        }
    }

    /** Runs the work the setup listeners enqueued, on this (the main) thread. */
    private static void runAll(ConcurrentLinkedQueue<Runnable> work) {
        for (Runnable r; (r = work.poll()) != null; ) {
            r.run();
        }
    }

    /** The {@code modId} values of the {@code [[mods]]} tables of a mods.toml. */
    private static List<String> modIds(List<String> lines) {
        List<String> ids = new ArrayList<>();
        String table = "";
        for (String line : lines) {
            String l = line.strip();
            if (l.startsWith("[")) {
                table = l;
            } else if (table.equals("[[mods]]") && l.matches("modId\\s*=\\s*\"[^\"]+\".*")) {
                ids.add(l.substring(l.indexOf('"') + 1, l.indexOf('"', l.indexOf('"') + 1)));
            }
        }
        return ids;
    }

    /** Reads each class file's annotations; an {@code @EventBusSubscriber} without modid belongs to the file's mod. */
    private static void scan(Path root, String fileModId, Map<String, String> modClasses, List<Subscriber> subscribers) throws IOException {
        List<Path> classes;
        try (Stream<Path> walk = Files.walk(root)) {
            classes = walk.filter(p -> p.toString().endsWith(".class")).sorted().toList();
        }
        for (Path file : classes) {
            String className = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".").replaceAll("\\.class$", "");
            new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    if (descriptor.equals(MOD)) {
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String name, Object value) {
                                modClasses.put((String) value, className);
                            }
                        };
                    }
                    if (!descriptor.equals(SUBSCRIBER)) {
                        return null;
                    }
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        String modId = fileModId;
                        Set<Dist> sides = EnumSet.allOf(Dist.class);
                        boolean modBus;

                        @Override
                        public void visit(String name, Object value) {
                            if (name.equals("modid") && !((String) value).isEmpty()) {
                                modId = (String) value;
                            }
                        }

                        @Override
                        public void visitEnum(String name, String descriptor, String value) {
                            modBus = name.equals("bus") && value.equals("MOD");
                        }

                        @Override
                        public AnnotationVisitor visitArray(String name) {
                            sides = EnumSet.noneOf(Dist.class);
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visitEnum(String name, String descriptor, String value) {
                                    sides.add(Dist.valueOf(value));
                                }
                            };
                        }

                        @Override
                        public void visitEnd() {
                            subscribers.add(new Subscriber(className, modId, sides, modBus));
                        }
                    };
                }
            }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        }
    }

    private static Class<?> loadClass(String name) {
        try {
            return Class.forName(name, true, ModLoader.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls the mod's constructor, giving each parameter its mod bus, container or side. */
    private static void construct(String className, ModContainer container) {
        // Takes the first public constructor without checking how many the class declares, unlike
        // NeoForge, which requires a mod class to have exactly one public constructor.
        Constructor<?> constructor = loadClass(className).getConstructors()[0];
        Object[] args = new Object[constructor.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> type = constructor.getParameterTypes()[i];
            args[i] = type == IEventBus.class ? container.getEventBus() : type == ModContainer.class ? container
                    : type == Dist.class ? FMLEnvironment.dist : null;
            if (args[i] == null) {
                throw new IllegalStateException(className + ": no value for constructor parameter " + type.getName());
            }
        }
        try {
            constructor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod " + container.getModId(), e.getCause() != null ? e.getCause() : e);
        }
    }
}
