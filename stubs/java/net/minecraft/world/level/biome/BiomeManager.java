// Stand-in for net.minecraft.world.level.biome.BiomeManager (Minecraft 1.21.1), not the game's code: biome lookup handed to carvers; the stand-in's carvers need none of it.
package net.minecraft.world.level.biome;

public class BiomeManager {
    private final BiomeSource source;

    public BiomeManager(BiomeSource source) {
        this.source = source;
    }
}
