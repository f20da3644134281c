// Stand-in for net.minecraft.world.level.chunk.ChunkGenerator (Minecraft 1.21.1), not the game's code: the stages that fill a chunk (structure starts, noise, surface, carvers, decoration, mobs), decoded from JSON by its "type".
package net.minecraft.world.level.chunk;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class ChunkGenerator {
    /** Decodes a generator JSON: its "type" names the codec registered in the chunk generator registry. */
    public static final Codec<ChunkGenerator> CODEC = json -> {
        // This stub reads only a JSON object; the game's codec dispatches on the type through the
        // registry's name codec and works with any DynamicOps format, such as NBT.
        JsonObject obj = json.getAsJsonObject();
        ResourceLocation type = obj.has("type") ? ResourceLocation.tryParse(obj.get("type").getAsString()) : null;
        MapCodec<? extends ChunkGenerator> codec = type == null ? null : BuiltInRegistries.CHUNK_GENERATOR.get(type);
        if (codec == null) {
            return DataResult.error(() -> "Unknown chunk generator type " + obj.get("type"));
        }
        return codec.decode(obj).flatMap(DataResult::success);
    };

    protected final BiomeSource biomeSource;

    public ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }

    protected abstract MapCodec<? extends ChunkGenerator> codec();

    public BiomeSource getBiomeSource() {
        return biomeSource;
    }

    /**
     * For each structure set whose placement picks this chunk, stores the start of the first of its structures
     * that has one here.
     */
    public void createStructures(RegistryAccess registries, RandomState random, StructureManager structures, ChunkAccess chunk,
                                 StructureTemplateManager templates, long seed) {
        ChunkPos pos = chunk.getPos();
        Registry<Structure> structureRegistry = registries.<Structure>registry(Registries.STRUCTURE).orElse(null);
        Registry<StructureSet> sets = registries.<StructureSet>registry(Registries.STRUCTURE_SET).orElse(null);
        if (structureRegistry == null || sets == null) return;
        for (StructureSet set : sets) {
            if (!set.placement().isStructureChunk(seed, pos.x, pos.z)) continue;
            // This stub tries the entries in listed order and ignores their weights; the game
            // draws entries by weight from a chunk-seeded random and drops each one that fails,
            // until one succeeds.
            for (StructureSet.StructureSelectionEntry entry : set.structures()) {
                Structure structure = structureRegistry.get(entry.structure());
                if (structure == null) continue;
                StructureStart start = structure.generate(registries, this, random, templates, seed, pos, chunk.getHeightAccessorForGeneration());
                if (start.isValid()) {
                    chunk.setStartForStructure(structure, start);
                    break;
                }
            }
        }
    }

    public abstract CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState random, StructureManager structures, ChunkAccess chunk);

    public abstract void buildSurface(WorldGenRegion region, StructureManager structures, RandomState random, ChunkAccess chunk);

    public abstract void applyCarvers(WorldGenRegion region, long seed, RandomState random, BiomeManager biomes,
                                      StructureManager structures, ChunkAccess chunk, GenerationStep.Carving step);

    /** Places, step by step, the pieces of every structure start that reaches this chunk; the stand-in has no other features. */
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structures) {
        if (!structures.shouldGenerateStructures()) return;
        ChunkPos pos = chunk.getPos();
        SectionPos section = SectionPos.of(pos, level.getMinSection());
        BoundingBox area = new BoundingBox(pos.getMinBlockX(), level.getMinBuildHeight(), pos.getMinBlockZ(),
                pos.getMaxBlockX(), level.getMaxBuildHeight() - 1, pos.getMaxBlockZ());
        WorldgenRandom random = new WorldgenRandom(new XoroshiroRandomSource(level.getSeed()));
        long decorationSeed = random.setDecorationSeed(level.getSeed(), pos.getMinBlockX(), pos.getMinBlockZ());
        List<Structure> all = level.registryAccess().<Structure>registry(Registries.STRUCTURE).map(Registry::stream)
                .map(s -> s.toList()).orElse(List.of());
        for (GenerationStep.Decoration step : GenerationStep.Decoration.values()) {
            int index = 0;
            for (Structure structure : all) {
                if (structure.step() != step) continue;
                random.setFeatureSeed(decorationSeed, index++, step.ordinal());
                for (StructureStart start : structures.startsForStructure(section, structure)) {
                    start.placeInChunk(level, structures, this, random, area, pos);
                }
            }
        }
    }

    public abstract void spawnOriginalMobs(WorldGenRegion region);

    public abstract int getGenDepth();

    public abstract int getSeaLevel();

    public abstract int getMinY();

    public abstract int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor height, RandomState random);

    public abstract NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor height, RandomState random);

    public abstract void addDebugScreenInfo(List<String> info, RandomState random, BlockPos pos);
}
