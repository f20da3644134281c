// Stand-in for net.minecraft.world.level.levelgen.RandomState (Minecraft 1.21.1), not the game's code: the world seed's positional randoms, one factory per id.
package net.minecraft.world.level.levelgen;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public final class RandomState {
    private final long seed;
    private final Map<ResourceLocation, PositionalRandomFactory> factories = new ConcurrentHashMap<>();

    private RandomState(long seed) {
        this.seed = seed;
    }

    public static RandomState create(long seed) {
        return new RandomState(seed);
    }

    /** The same world seed and id always give the same random at the same position. */
    public PositionalRandomFactory getOrCreateRandomFactory(ResourceLocation id) {
        return factories.computeIfAbsent(id, key -> {
            // Uses String.hashCode, so values differ from the game's hash-derived factories.
            long base = new XoroshiroRandomSource(seed ^ (long) key.toString().hashCode() * 0x9E3779B97F4A7C15L).nextLong();
            return (x, y, z) -> new XoroshiroRandomSource(base ^ (x * 3129871L) ^ (z * 116129781L) ^ ((long) y << 40));
        });
    }
}
