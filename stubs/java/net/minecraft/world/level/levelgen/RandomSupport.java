// Stand-in for net.minecraft.world.level.levelgen.RandomSupport (Minecraft 1.21.1), not the game's code: seeds that differ on every call.
package net.minecraft.world.level.levelgen;

import java.util.concurrent.atomic.AtomicLong;

public final class RandomSupport {
    private static final AtomicLong COUNTER = new AtomicLong(8682522807148012L);

    private RandomSupport() {
    }

    public static long generateUniqueSeed() {
        return COUNTER.updateAndGet(v -> v * 1181783497276652981L) ^ System.nanoTime();
    }
}
