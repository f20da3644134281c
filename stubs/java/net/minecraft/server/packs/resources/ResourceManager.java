// Stand-in for net.minecraft.server.packs.resources.ResourceManager (Minecraft 1.21.1), not the game's code: the server's data, the mods' data/ with added data pack folders over it.
package net.minecraft.server.packs.resources;

import host.HostResources;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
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
}
