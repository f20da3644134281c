// Stand-in for net.minecraft.server.packs.resources.ResourceProvider (Minecraft 1.21.1), not the game's code: looks a resource file up by id (the client's is over the mods' assets/).
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceProvider {
    Optional<Resource> getResource(ResourceLocation id);

    default Resource getResourceOrThrow(ResourceLocation id) throws IOException {
        return getResource(id).orElseThrow(() -> new FileNotFoundException(id.toString()));
    }
}
