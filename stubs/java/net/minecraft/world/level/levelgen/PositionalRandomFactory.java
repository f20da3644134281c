// Stand-in for net.minecraft.world.level.levelgen.PositionalRandomFactory (Minecraft 1.21.1), not the game's code: gives a random source fixed by a block position.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

public interface PositionalRandomFactory {
    RandomSource at(int x, int y, int z);
}
