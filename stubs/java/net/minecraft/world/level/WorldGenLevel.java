// Stand-in for net.minecraft.world.level.WorldGenLevel (Minecraft 1.21.1), not the game's code: the world access world generation writes through.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
    long getSeed();
}
