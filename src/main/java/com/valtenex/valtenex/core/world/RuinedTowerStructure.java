package com.valtenex.valtenex.core.world;

import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * A single procedural ruined tower, rooted on the surface at the centre of its start chunk. Only
 * the base position and a seed go into the piece; RuinedTowerPiece regenerates the voxels from
 * the seed.
 */
public class RuinedTowerStructure extends Structure {
    /**
     * simpleCodec reads only the shared structure settings; this structure has no fields of its
     * own to save.
     */
    public static final MapCodec<RuinedTowerStructure> CODEC = simpleCodec(RuinedTowerStructure::new);

    public RuinedTowerStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    public StructureType<?> type() {
        return ModWorldgen.RUINED_TOWER.get();
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext ctx) {
        ChunkPos chunk = ctx.chunkPos();
        // Offset 8 is the chunk centre: the chunk starting at x 32 roots its tower at x 40.
        int x = chunk.getMinBlockX() + 8;
        int z = chunk.getMinBlockZ() + 8;
        // The first air Y above the generated surface, so the tower floor sits on the ground.
        int y = ctx.chunkGenerator().getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG,
                ctx.heightAccessor(), ctx.randomState());
        // The world seed mixed with the chunk gives each tower its own ruin, the same on every run.
        long seed = ctx.seed() ^ (chunk.toLong() * 0x9E3779B97F4A7C15L);
        // The stub position and the piece origin are the same column and height, so the piece is
        // centred on the spot that was checked.
        BlockPos base = new BlockPos(x, y, z);
        return Optional.of(new GenerationStub(base, pieces ->
                pieces.addPiece(new RuinedTowerPiece(x, y, z, seed))));
    }
}
