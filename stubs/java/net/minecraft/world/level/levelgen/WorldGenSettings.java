// Stand-in for net.minecraft.world.level.levelgen.WorldGenSettings (Minecraft 1.19), not the game's code: the world seed and its dimension entries, with the experimental-settings check.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.Lifecycle;

import net.minecraft.core.Registry;
import net.minecraft.world.level.dimension.LevelStem;

public class WorldGenSettings {
    private final long seed;
    private final Registry<LevelStem> dimensions;

    public WorldGenSettings(long seed, Registry<LevelStem> dimensions) {
        this.seed = seed;
        this.dimensions = dimensions;
    }

    public long seed() {
        return seed;
    }

    public Registry<LevelStem> dimensions() {
        return dimensions;
    }

    /** Settings with dimensions other than the vanilla ones count as experimental. */
    public DataResult<WorldGenSettings> guardExperimental() {
        boolean vanillaOnly = dimensions.keySet().stream().allMatch(id -> id.getNamespace().equals("minecraft"));
        return DataResult.success(this, vanillaOnly ? Lifecycle.stable() : Lifecycle.experimental());
    }
}
