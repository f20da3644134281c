// Stand-in for net.neoforged.fml.loading.FMLEnvironment (NeoForge 21.1), not NeoForge's code: the physical side, set by the host before it builds the mod.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /** CLIENT for the client (with its integrated server), DEDICATED_SERVER for the server console. */
    public static Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {}
}
