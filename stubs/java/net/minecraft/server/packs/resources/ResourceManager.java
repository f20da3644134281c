// Stand-in for net.minecraft.server.packs.resources.ResourceManager (Minecraft 1.21.1), not the game's code: the server's data, the mods' data/ with added data pack folders over it.
package net.minecraft.server.packs.resources;

import host.HostResources;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

public class ResourceManager {
    private final List<Path> packs = new CopyOnWriteArrayList<>();

    /** Adds a data pack folder (holding data/&lt;namespace&gt;/...); packs added later win. */
    public void addPack(Path dir) {
        packs.add(0, dir);
    }

    /** The file data/&lt;namespace&gt;/&lt;path&gt; of the top pack that has it, else of the mods. */
    public Optional<Resource> getResource(ResourceLocation id) {
        String path = "data/" + id.getNamespace() + "/" + id.getPath();
        try {
            for (Path pack : packs) {
                Path file = pack.resolve(path);
                if (Files.isRegularFile(file)) return Optional.of(new Resource(pack.toString(), Files.readAllBytes(file)));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(path, e);
        }
        byte[] bytes = HostResources.bytes(path);
        return bytes == null ? Optional.empty() : Optional.of(new Resource("mod_resources", bytes));
    }

    /** Every file under data/&lt;namespace&gt;/&lt;folder&gt;/ of the mods and the packs whose id (namespace:folder/...) passes the filter; packs win. */
    public Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter) {
        Set<String> paths = new TreeSet<>(HostResources.list("data"));
        for (Path pack : packs) {
            Path data = pack.resolve("data");
            if (!Files.isDirectory(data)) continue;
            try (Stream<Path> files = Files.walk(data)) {
                files.filter(Files::isRegularFile).forEach(f -> paths.add("data/" + data.relativize(f).toString().replace('\\', '/')));
            } catch (IOException e) {
                throw new UncheckedIOException(data.toString(), e);
            }
        }
        Map<ResourceLocation, Resource> out = new TreeMap<>(Comparator.comparing(ResourceLocation::toString));
        for (String path : paths) {
            String[] parts = path.split("/", 3);
            if (parts.length < 3 || !parts[2].startsWith(folder + "/")) continue;
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(parts[1], parts[2]);
            if (filter.test(id)) getResource(id).ifPresent(r -> out.put(id, r));
        }
        return out;
    }
}
