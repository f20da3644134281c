/*
 * Places a seeded procedural tower one chunk at a time. Save data holds only an anchor and a seed,
 * and on first use the blueprint is regenerated from that seed with every voxel sorted into a
 * per-chunk list. postProcess then writes only the voxels in the chunk being generated, mapping
 * materials to block states through a palette resolved once from the block registry.
 */
package com.valtenex.valtenex.core.world;

import com.valtenex.valtenex.core.world.terrain.RuinedTowerBlueprint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

public class RuinedTowerPiece extends StructurePiece {
    private final int cx;
    private final int cy;
    private final int cz;
    private final long seed;

    // Blueprint voxels grouped by chunk, built lazily from the seed
    private transient Map<Long, List<int[]>> buckets;

    public RuinedTowerPiece(int cx, int cy, int cz, long seed) {
        super(ModWorldgen.RUINED_TOWER_PIECE.get(), 0, makeBox(cx, cy, cz));
        this.cx = cx;
        this.cy = cy;
        this.cz = cz;
        this.seed = seed;
    }

    /**
     * Reads the anchor and seed under the same keys addAdditionalSaveData writes; the bounding box
     * is restored by the superclass tag constructor.
     */
    public RuinedTowerPiece(CompoundTag tag) {
        super(ModWorldgen.RUINED_TOWER_PIECE.get(), tag);
        this.cx = tag.getInt("CX");
        this.cy = tag.getInt("CY");
        this.cz = tag.getInt("CZ");
        this.seed = tag.getLong("Seed");
    }

    /**
     * Sized from a blueprint built with seed 0, reaching 24 blocks below the anchor and
     * totalHeight plus 48 above; with footprint 10, cy 64 and height 40, the box spans cx±10,
     * cz±10 and y 40 to 152.
     */
    private static BoundingBox makeBox(int cx, int cy, int cz) {
        RuinedTowerBlueprint template = new RuinedTowerBlueprint(0L);
        int foot = template.footprint();
        return new BoundingBox(
                cx - foot, cy - 24, cz - foot,
                cx + foot, cy + template.totalHeight() + 48, cz + foot);
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext ctx, CompoundTag tag) {
        tag.putInt("CX", cx);
        tag.putInt("CY", cy);
        tag.putInt("CZ", cz);
        tag.putLong("Seed", seed);
    }

    /**
     * Synchronized so concurrent chunk generation builds the map once; the field is transient and
     * is rebuilt from the seed after loading. The arithmetic shift floors negatives, so local x −1
     * at cx 0 lands in chunk −1.
     */
    private synchronized Map<Long, List<int[]>> buckets() {
        if (buckets == null) {
            Map<Long, List<int[]>> map = new HashMap<>();
            RuinedTowerBlueprint template = new RuinedTowerBlueprint(seed);
            template.build((lx, ly, lz, material) -> {
                long key = chunkKey((cx + lx) >> 4, (cz + lz) >> 4);
                map.computeIfAbsent(key, k -> new ArrayList<>(512))
                        .add(new int[] {lx, ly, lz, material.ordinal()});
            });
            buckets = map;
        }
        return buckets;
    }

    /**
     * Chunk x fills the high 32 bits and chunk z, masked to unsigned, the low 32, so each pair
     * gets its own key; chunk (1, −1) gives 0x1FFFFFFFF.
     */
    private static long chunkKey(int chunkX, int chunkZ) {
        return ((long) chunkX << 32) ^ (chunkZ & 0xFFFFFFFFL);
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager,
                            ChunkGenerator generator, RandomSource random,
                            BoundingBox chunkBox, ChunkPos chunk, BlockPos chunkOrigin) {
        List<int[]> voxels = buckets().get(chunkKey(chunk.x, chunk.z));
        if (voxels == null) {
            return;
        }

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int[] v : voxels) {
            int wx = cx + v[0];
            int wy = cy + v[1];
            int wz = cz + v[2];
            // The bucket matches only the chunk column, so each voxel is still clipped to chunkBox
            // before writing.
            if (!chunkBox.isInside(wx, wy, wz)) {
                continue;
            }
            pos.set(wx, wy, wz);
            BlockState state = Palette.STATES[v[3]];
            // Air voxels carve only where something non-air stands, and solid voxels never replace
            // bedrock; flag 2 sends the change to clients without neighbour updates.
            if (state.isAir()) {
                if (!level.getBlockState(pos).isAir()) {
                    level.setBlock(pos, state, 2);
                }
            } else if (!level.getBlockState(pos).is(Blocks.BEDROCK)) {
                level.setBlock(pos, state, 2);
            }
        }
    }

    /**
     * Indexed by Material ordinal, because the array follows values() order; the holder class
     * defers registry lookup to first placement, and an unregistered block id makes that
     * initialization fail.
     */
    private static final class Palette {
        private static final BlockState[] STATES = Arrays.stream(RuinedTowerBlueprint.Material.values())
                .map(material -> BuiltInRegistries.BLOCK
                        .getOptional(ResourceLocation.parse(material.blockId()))
                        .orElseThrow(() -> new IllegalStateException("Unknown tower block " + material.blockId()))
                        .defaultBlockState())
                .toArray(BlockState[]::new);
    }
}
