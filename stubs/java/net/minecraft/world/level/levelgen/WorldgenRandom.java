// Stand-in for net.minecraft.world.level.levelgen.WorldgenRandom (Minecraft 1.21.1), not the game's code: a reseedable random for decoration and feature seeds.
package net.minecraft.world.level.levelgen;

import java.util.Random;

import net.minecraft.util.RandomSource;

public class WorldgenRandom implements RandomSource {
    private final Random random;

    public WorldgenRandom(RandomSource source) {
        // The source only seeds a java.util.Random; the game draws from the source itself.
        this.random = new Random(source.nextLong());
    }

    public void setSeed(long seed) {
        random.setSeed(seed);
    }

    /** Seeds from the level seed and a chunk's corner; returns the decoration seed. */
    public long setDecorationSeed(long levelSeed, int minBlockX, int minBlockZ) {
        setSeed(levelSeed);
        long a = nextLong() | 1L;
        long b = nextLong() | 1L;
        long seed = (long) minBlockX * a + (long) minBlockZ * b ^ levelSeed;
        setSeed(seed);
        return seed;
    }

    /** Seeds for one feature (or structure) of one decoration step. */
    public void setFeatureSeed(long decorationSeed, int index, int step) {
        setSeed(decorationSeed + index + 10000L * step);
    }

    @Override
    public int nextInt(int bound) {
        return random.nextInt(bound);
    }

    @Override
    public long nextLong() {
        return random.nextLong();
    }

    @Override
    public float nextFloat() {
        return random.nextFloat();
    }

    @Override
    public double nextDouble() {
        return random.nextDouble();
    }

    @Override
    public boolean nextBoolean() {
        return random.nextBoolean();
    }

    @Override
    public double nextGaussian() {
        return random.nextGaussian();
    }
}
