// Host example's start (stands in for the game's main and NeoForge's start-up), not the game's code: loads the mods and their data, then starts the server console.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import host.fml.ModLoader;
import host.launch.Launch;
import host.server.HostServer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** {@code main} runs inside the transforming class loader (started by {@code host.launch.Main}). */
public final class Host {
    private static final Logger LOGGER = LoggerFactory.getLogger("host");
    /** The run directory: configs, worlds, screenshots ({@code -Dhost.run=DIR}, default {@code run}). */
    public static final Path RUN_DIR = Path.of(System.getProperty("host.run", "run"));
    private static Boolean loadedClient;

    private Host() {}

    public static void main(String[] args) throws Exception {
        load(Launch.isClient());
        HostServer.start(args);
    }

    /** Loads the mods, their language and their tags, once per JVM; a second call must ask for the same side. */
    public static synchronized void load(boolean client) {
        if (loadedClient != null) {
            if (loadedClient != client) {
                throw new IllegalStateException("The host is already loaded as " + (loadedClient ? "client" : "server"));
            }
            return;
        }
        loadedClient = client;
        ModLoader.load(client);
        Map<String, String> lang = new HashMap<>();
        for (String path : HostResources.list("assets")) {
            if (path.endsWith("/lang/en_us.json")) {
                HostResources.json(path).getAsJsonObject().entrySet().forEach(e -> lang.put(e.getKey(), e.getValue().getAsString()));
            }
        }
        Language.inject(new Language(lang));
        reloadTags(HostServer.registryAccess());
    }

    /** Binds the tags of every registry of the access (built-in and data-driven) from {@code data/<ns>/tags/<registry>/**.json}, then posts TagsUpdatedEvent. */
    public static void reloadTags(RegistryAccess access) {
        List<String> data = HostResources.list("data");
        access.registries().forEach(registry -> bindTags(registry, data));
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent(access, false, false));
    }

    private static <T> void bindTags(Registry<T> registry, List<String> data) {
        ResourceLocation id = registry.key().location();
        String folder = "/tags/" + (id.getNamespace().equals("minecraft") ? "" : id.getNamespace() + "/") + id.getPath() + "/";
        Map<ResourceLocation, JsonObject> files = new HashMap<>();
        for (String path : data) {
            int at = path.indexOf(folder);
            if (at > 0 && path.endsWith(".json") && path.indexOf('/', "data/".length()) == at) {
                String ns = path.substring("data/".length(), at);
                String name = path.substring(at + folder.length(), path.length() - ".json".length());
                files.put(ResourceLocation.fromNamespaceAndPath(ns, name), HostResources.json(path).getAsJsonObject());
            }
        }
        Map<TagKey<T>, List<Holder<T>>> tags = new HashMap<>();
        for (ResourceLocation tag : files.keySet()) {
            List<Holder<T>> members = new ArrayList<>();
            collect(registry, files, tag, members, new java.util.HashSet<>());
            tags.put(TagKey.create(registry.key(), tag), members);
        }
        registry.bindTags(tags);
        if (!tags.isEmpty()) {
            LOGGER.info("Bound {} tags of {}", tags.size(), id);
        }
    }

    /** Adds a tag's entries: element ids, and {@code #tag} references resolved in turn. */
    private static <T> void collect(Registry<T> registry, Map<ResourceLocation, JsonObject> files, ResourceLocation tag,
            List<Holder<T>> members, Set<ResourceLocation> seen) {
        JsonObject file = files.get(tag);
        if (file == null || !seen.add(tag)) {
            return;
        }
        // Minecraft also honours "replace" and "required", but here both are ignored, and an
        // unknown element or tag is skipped instead of failing the tag.
        for (JsonElement value : file.getAsJsonArray("values")) {
            String entry = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
            if (entry.startsWith("#")) {
                collect(registry, files, ResourceLocation.parse(entry.substring(1)), members, seen);
            } else {
                registry.getHolder(ResourceKey.create(registry.key(), ResourceLocation.parse(entry)))
                        .ifPresentOrElse(h -> { if (!members.contains(h)) members.add(h); },
                                () -> LOGGER.warn("Tag {}: no {} in {}", tag, entry, registry.key().location()));
            }
        }
    }
}
