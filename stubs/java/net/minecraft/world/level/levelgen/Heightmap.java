// Stand-in for net.minecraft.world.level.levelgen.Heightmap (Minecraft 1.21.1), not the game's code: per column, the first y above the highest block a type counts.
package net.minecraft.world.level.levelgen;

import java.util.Arrays;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

public class Heightmap {
    private final ChunkAccess chunk;
    private final Types type;
    private final int[] firstAvailable = new int[256];

    public Heightmap(ChunkAccess chunk, Types type) {
        this.chunk = chunk;
        this.type = type;
        Arrays.fill(firstAvailable, chunk.getMinBuildHeight());
    }

    /** Scans each column of the chunk from the top for the given types. */
    public static void primeHeightmaps(ChunkAccess chunk, Set<Types> types) {
        for (Types type : types) {
            Heightmap map = chunk.getOrCreateHeightmapUnprimed(type);
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    map.rescan(x, chunk.getMaxBuildHeight() - 1, z);
                }
            }
        }
    }

    /** Keeps the column right after the block at local (x, y, z) changed to {@code state}. */
    public void update(int x, int y, int z, BlockState state) {
        // Returns nothing, unlike the game, whose update reports whether the stored height
        // changed.
        int top = getFirstAvailable(x, z);
        if (type.isOpaque().test(state)) {
            if (y >= top) firstAvailable[x + z * 16] = y + 1;
        } else if (y == top - 1) {
            rescan(x, y - 1, z);
        }
    }

    private void rescan(int x, int fromY, int z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int baseX = chunk.getPos().getMinBlockX() + x;
        int baseZ = chunk.getPos().getMinBlockZ() + z;
        for (int y = fromY; y >= chunk.getMinBuildHeight(); y--) {
            if (type.isOpaque().test(chunk.getBlockState(pos.set(baseX, y, baseZ)))) {
                firstAvailable[x + z * 16] = y + 1;
                return;
            }
        }
        firstAvailable[x + z * 16] = chunk.getMinBuildHeight();
    }

    public int getFirstAvailable(int x, int z) {
        return firstAvailable[x + z * 16];
    }

    public enum Types {
        WORLD_SURFACE_WG(state -> !state.isAir()),
        WORLD_SURFACE(state -> !state.isAir()),
        OCEAN_FLOOR_WG(BlockState::blocksMotion),
        OCEAN_FLOOR(BlockState::blocksMotion),
        MOTION_BLOCKING(state -> state.blocksMotion() || state.liquid()),
        /**
         * Only oak leaves are left out here, unlike the game, which skips every leaves block.
         */
        MOTION_BLOCKING_NO_LEAVES(state -> (state.blocksMotion() || state.liquid()) && !state.is(Blocks.OAK_LEAVES));

        private final Predicate<BlockState> opaque;

        Types(Predicate<BlockState> opaque) {
            this.opaque = opaque;
        }

        public Predicate<BlockState> isOpaque() {
            return opaque;
        }
    }
}
