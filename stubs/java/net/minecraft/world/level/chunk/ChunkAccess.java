// Stand-in for net.minecraft.world.level.chunk.ChunkAccess (Minecraft 1.21.1), not the game's code: a 16-wide column of block-state sections (null = all air), its heightmaps, light sources and structure starts.
package net.minecraft.world.level.chunk;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public abstract class ChunkAccess implements BlockGetter, LevelHeightAccessor {
    protected final ChunkPos chunkPos;
    protected final LevelHeightAccessor levelHeightAccessor;
    private final BlockState[][] sections;
    private final Map<Heightmap.Types, Heightmap> heightmaps = new EnumMap<>(Heightmap.Types.class);
    private final Map<Structure, StructureStart> structureStarts = new LinkedHashMap<>();
    private final Set<BlockPos> lightSources = new HashSet<>();
    private ChunkStatus status = ChunkStatus.EMPTY;

    protected ChunkAccess(ChunkPos chunkPos, LevelHeightAccessor heightAccessor) {
        this.chunkPos = chunkPos;
        this.levelHeightAccessor = heightAccessor;
        this.sections = new BlockState[(heightAccessor.getHeight() + 15) >> 4][];
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    public LevelHeightAccessor getHeightAccessorForGeneration() {
        return levelHeightAccessor;
    }

    @Override
    public int getHeight() {
        return levelHeightAccessor.getHeight();
    }

    @Override
    public int getMinBuildHeight() {
        return levelHeightAccessor.getMinBuildHeight();
    }

    public ChunkStatus getStatus() {
        return status;
    }

    public void setStatus(ChunkStatus status) {
        this.status = status;
    }

    private static int index(BlockPos pos) {
        return (pos.getX() & 15) | (pos.getZ() & 15) << 4 | (pos.getY() & 15) << 8;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos.getY())) return Blocks.AIR.defaultBlockState();
        BlockState[] section = sections[(pos.getY() - getMinBuildHeight()) >> 4];
        BlockState state = section == null ? null : section[index(pos)];
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    /** Sets the block at a position inside this chunk; returns the previous state, or null when nothing changed. */
    @Nullable
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        // This stub only stores the state and updates heightmaps and light sources; the game's
        // LevelChunk also removes or creates block entities and calls the placement and removal
        // hooks of the old and new blocks.
        if (isOutsideBuildHeight(pos.getY())) return null;
        BlockState old = getBlockState(pos);
        if (old == state) return null;
        int s = (pos.getY() - getMinBuildHeight()) >> 4;
        if (sections[s] == null) sections[s] = new BlockState[4096];
        sections[s][index(pos)] = state;
        for (Heightmap map : heightmaps.values()) {
            map.update(pos.getX() & 15, pos.getY(), pos.getZ() & 15, state);
        }
        if (state.getLightEmission() > 0) {
            lightSources.add(pos.immutable());
        } else {
            lightSources.remove(pos);
        }
        return old;
    }

    public Heightmap getOrCreateHeightmapUnprimed(Heightmap.Types type) {
        return heightmaps.computeIfAbsent(type, t -> new Heightmap(this, t));
    }

    /** The y of the highest block the heightmap type counts in local column (x, z); one below the floor when there is none. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        if (!heightmaps.containsKey(type)) {
            Heightmap.primeHeightmaps(this, Set.of(type));
        }
        return heightmaps.get(type).getFirstAvailable(x & 15, z & 15) - 1;
    }

    public Set<BlockPos> getLightSources() {
        return Collections.unmodifiableSet(lightSources);
    }

    @Nullable
    public StructureStart getStartForStructure(Structure structure) {
        return structureStarts.get(structure);
    }

    public void setStartForStructure(Structure structure, StructureStart start) {
        structureStarts.put(structure, start);
    }
}
