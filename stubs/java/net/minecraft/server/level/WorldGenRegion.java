// Stand-in for net.minecraft.server.level.WorldGenRegion (Minecraft 1.21.1), not the game's code: the world access a generating chunk is written through; writes stay inside that chunk.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;

public class WorldGenRegion implements WorldGenLevel {
    private final ServerLevel level;
    private final ChunkAccess center;

    public WorldGenRegion(ServerLevel level, ChunkAccess center) {
        this.level = level;
        this.center = center;
    }

    public ChunkAccess getCenter() {
        return center;
    }

    private boolean inCenter(int x, int z) {
        return x >> 4 == center.getPos().x && z >> 4 == center.getPos().z;
    }

    @Override
    public ServerLevel getLevel() {
        return level;
    }

    @Override
    public long getSeed() {
        return level.getSeed();
    }

    /** Blocks of the generating chunk, or of a neighbour already generated; air elsewhere. */
    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Neighbours are read only once fully generated, else as air; the game's region reads its
        // neighbour chunks at their current status and throws for positions outside its area.
        if (inCenter(pos.getX(), pos.getZ())) return center.getBlockState(pos);
        ChunkAccess other = level.getChunk(pos.getX() >> 4, pos.getZ() >> 4, ChunkStatus.FULL, false);
        return other == null ? Blocks.AIR.defaultBlockState() : other.getBlockState(pos);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Only the centre chunk takes writes in this stub; the game's region also writes into
        // neighbour chunks within its write radius.
        return inCenter(pos.getX(), pos.getZ()) && center.setBlockState(pos, state, false) != null;
    }

    @Override
    public RandomSource getRandom() {
        return level.getRandom();
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    @Override
    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        ChunkAccess chunk = getChunk(x >> 4, z >> 4, ChunkStatus.FULL, false);
        return chunk == null ? getMinBuildHeight() : chunk.getHeight(type, x & 15, z & 15) + 1;
    }

    @Override
    public ChunkAccess getChunk(int chunkX, int chunkZ, ChunkStatus status, boolean load) {
        if (chunkX == center.getPos().x && chunkZ == center.getPos().z) return center;
        return level.getChunk(chunkX, chunkZ, status, false);
    }

    @Override
    public int getHeight() {
        return level.getHeight();
    }

    @Override
    public int getMinBuildHeight() {
        return level.getMinBuildHeight();
    }
}
