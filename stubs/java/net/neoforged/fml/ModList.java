// Stand-in for net.neoforged.fml.ModList (NeoForge 21.1), not NeoForge's code: the ids of the mods the host loaded.
package net.neoforged.fml;

import java.util.Collection;
import java.util.Set;

public final class ModList {
    private static volatile ModList instance = new ModList(Set.of());

    private final Set<String> modIds;

    public ModList(Collection<String> modIds) {
        this.modIds = Set.copyOf(modIds);
    }

    public static ModList get() {
        return instance;
    }

    /** Called by the host once it has found the mods. */
    public static void set(ModList list) {
        instance = list;
    }

    public boolean isLoaded(String modId) {
        return modIds.contains(modId);
    }
}
