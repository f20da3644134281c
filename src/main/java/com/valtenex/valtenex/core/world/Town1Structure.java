/*
 * Generates a single town at a fixed spot: only chunk (0, 0) returns a generation stub, which adds
 * one Town1Piece at ORIGIN whatever the terrain height, and every other chunk yields nothing.
 */
package com.valtenex.valtenex.core.world;

import com.valtenex.valtenex.valtenex;
import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

public class Town1Structure extends Structure {
    public static final MapCodec<Town1Structure> CODEC = simpleCodec(Town1Structure::new);
    public static final BlockPos ORIGIN = new BlockPos(-93, 32, -93);

    public Town1Structure(StructureSettings settings) {
        super(settings);
    }

    @Override
    public StructureType<?> type() {
        return ModWorldgen.TOWN1.get();
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext ctx) {
        ChunkPos chunk = ctx.chunkPos();
        // Logs probes of the nine chunks around the origin, showing whether the structure is being
        // tried there.
        if (Math.abs(chunk.x) <= 1 && Math.abs(chunk.z) <= 1) {
            valtenex.LOGGER.info("[town1] findGenerationPoint chunk={}", chunk);
        }
        if (chunk.x != 0 || chunk.z != 0) {
            return Optional.empty();
        }
        return Optional.of(new GenerationStub(ORIGIN, pieces ->
                pieces.addPiece(new Town1Piece(ctx.structureTemplateManager(), ORIGIN))));
    }
}
