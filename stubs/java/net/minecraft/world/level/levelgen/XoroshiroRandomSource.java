// Stand-in for net.minecraft.world.level.levelgen.XoroshiroRandomSource (Minecraft 1.21.1), not the game's code: the xoroshiro128++ generator, seeded through splitmix64.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

public class XoroshiroRandomSource implements RandomSource {
    private long lo;
    private long hi;

    public XoroshiroRandomSource(long seed) {
        setSeed(seed);
    }

    /**
     * Spreads the seed in another way than the game, which first xors in a fixed constant, so a
     * seed gives other numbers here than in the game.
     */
    public void setSeed(long seed) {
        long s = seed;
        lo = mix(s += 0x9E3779B97F4A7C15L);
        hi = mix(s + 0x9E3779B97F4A7C15L);
        if ((lo | hi) == 0L) lo = 0x9E3779B97F4A7C15L;
    }

    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    @Override
    public long nextLong() {
        long s0 = lo;
        long s1 = hi;
        long result = Long.rotateLeft(s0 + s1, 17) + s0;
        s1 ^= s0;
        lo = Long.rotateLeft(s0, 49) ^ s1 ^ (s1 << 21);
        hi = Long.rotateLeft(s1, 28);
        return result;
    }

    @Override
    public int nextInt(int bound) {
        if (bound <= 0) throw new IllegalArgumentException("Bound must be positive");
        return (int) (((nextLong() >>> 32) * bound) >>> 32);
    }

    @Override
    public float nextFloat() {
        return (nextLong() >>> 40) * 0x1.0p-24F;
    }

    @Override
    public double nextDouble() {
        return (nextLong() >>> 11) * 0x1.0p-53;
    }

    @Override
    public boolean nextBoolean() {
        return (nextLong() & 1L) != 0L;
    }

    @Override
    public double nextGaussian() {
        double u;
        double v;
        double s;
        do {
            u = nextDouble() * 2.0D - 1.0D;
            v = nextDouble() * 2.0D - 1.0D;
            s = u * u + v * v;
        } while (s >= 1.0D || s == 0.0D);
        return u * Math.sqrt(-2.0D * Math.log(s) / s);
    }
}
