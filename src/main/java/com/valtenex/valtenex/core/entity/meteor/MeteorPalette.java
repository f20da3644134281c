/*
 * Supplies stone-like block states for meteors, chosen with fixed weights either deterministically
 * from a hash or from a random source.
 */
package com.valtenex.valtenex.core.entity.meteor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class MeteorPalette {

    /**
     * Each state appears as many times as its weight, and the weights add up to 100, so indices
     * map straight to percentages; deepslate fills 0..17 for an 18% share.
     */
    private static final BlockState[] WEIGHTED;

    static {
        List<BlockState> states = new ArrayList<>(100);
        add(states, Blocks.DEEPSLATE, 18);
        add(states, Blocks.COBBLED_DEEPSLATE, 14);
        add(states, Blocks.TUFF, 14);
        add(states, Blocks.BASALT, 10);
        add(states, Blocks.SMOOTH_BASALT, 8);
        add(states, Blocks.BLACKSTONE, 10);
        add(states, Blocks.ANDESITE, 8);
        add(states, Blocks.STONE, 6);
        add(states, Blocks.CRACKED_DEEPSLATE_TILES, 7);
        add(states, Blocks.POLISHED_BLACKSTONE, 5);
        WEIGHTED = states.toArray(new BlockState[0]);
    }

    private MeteorPalette() {}

    private static void add(List<BlockState> states, Block block, int weight) {
        BlockState state = block.defaultBlockState();
        for (int i = 0; i < weight; i++) {
            states.add(state);
        }
    }

    public static BlockState pick(long hash) {
        // floorMod keeps the index in 0..99 even for negative hashes, so hash -1 gives 99,
        // polished blackstone. The same hash always yields the same state.
        return WEIGHTED[Math.floorMod(hash, WEIGHTED.length)];
    }

    public static BlockState random(RandomSource random) {
        return WEIGHTED[random.nextInt(WEIGHTED.length)];
    }
}
