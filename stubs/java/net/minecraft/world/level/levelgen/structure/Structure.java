// Stand-in for net.minecraft.world.level.levelgen.structure.Structure (Minecraft 1.21.1), not the game's code: a structure kind that picks a start point in a chunk and lays out its pieces.
package net.minecraft.world.level.levelgen.structure;

import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class Structure {
    /** Decodes a structure JSON: its "type" names the registered StructureType whose codec reads the rest. */
    public static final Codec<Structure> DIRECT_CODEC = json -> {
        JsonObject obj = json.getAsJsonObject();
        ResourceLocation type = obj.has("type") ? ResourceLocation.tryParse(obj.get("type").getAsString()) : null;
        StructureType<?> structureType = type == null ? null : BuiltInRegistries.STRUCTURE_TYPE.get(type);
        if (structureType == null) {
            return DataResult.error(() -> "Unknown structure type " + obj.get("type"));
        }
        return structureType.codec().decode(obj).flatMap(DataResult::success);
    };

    protected final StructureSettings settings;

    protected Structure(StructureSettings settings) {
        this.settings = settings;
    }

    /** A codec that reads only the common settings and hands them to the factory. */
    public static <S extends Structure> MapCodec<S> simpleCodec(Function<StructureSettings, S> factory) {
        return new MapCodec<>() {
            @Override
            public DataResult<S> decode(JsonObject input) {
                return StructureSettings.decode(input).flatMap(settings -> DataResult.success(factory.apply(settings)));
            }
        };
    }

    public abstract StructureType<?> type();

    protected abstract Optional<GenerationStub> findGenerationPoint(GenerationContext context);

    public GenerationStep.Decoration step() {
        return settings.step();
    }

    /** The start of this structure in a chunk, or {@link StructureStart#INVALID_START} when it has no piece there. */
    public StructureStart generate(RegistryAccess registries, ChunkGenerator generator, RandomState randomState,
                                   StructureTemplateManager templates, long seed, ChunkPos chunkPos, LevelHeightAccessor heightAccessor) {
        GenerationContext context = new GenerationContext(registries, generator, randomState, templates, seed, chunkPos, heightAccessor);
        // No biome check is made on the found point, unlike the game, which drops points outside
        // the structure's biomes.
        Optional<GenerationStub> stub = findGenerationPoint(context);
        if (stub.isPresent()) {
            StructurePiecesBuilder builder = new StructurePiecesBuilder();
            stub.get().generator().accept(builder);
            StructureStart start = new StructureStart(this, chunkPos, builder.build());
            if (start.isValid()) return start;
        }
        return StructureStart.INVALID_START;
    }

    /** The settings every structure JSON carries; the stand-in reads the decoration step. */
    public record StructureSettings(GenerationStep.Decoration step) {
        /**
         * Reads only the step, unlike the game, whose settings also carry biomes, spawn overrides
         * and terrain adaptation.
         */
        static DataResult<StructureSettings> decode(JsonObject input) {
            if (!input.has("step")) {
                return DataResult.success(new StructureSettings(GenerationStep.Decoration.SURFACE_STRUCTURES));
            }
            String step = input.get("step").getAsString();
            try {
                return DataResult.success(new StructureSettings(GenerationStep.Decoration.valueOf(step.toUpperCase(Locale.ROOT))));
            } catch (IllegalArgumentException e) {
                return DataResult.error(() -> "Unknown generation step " + step);
            }
        }
    }

    public record GenerationContext(RegistryAccess registryAccess, ChunkGenerator chunkGenerator, RandomState randomState,
                                    StructureTemplateManager structureTemplateManager, long seed, ChunkPos chunkPos,
                                    LevelHeightAccessor heightAccessor) {
    }

    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
    }
}
