// Stand-in for net.minecraft.world.level.levelgen.FlatLevelSource (Minecraft 1.21.1), not the game's code: flat layers from the world's floor up, no structures, carvers or features.
package net.minecraft.world.level.levelgen;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class FlatLevelSource extends ChunkGenerator {
    /** {"layers": [{"block": id, "height": n}, ...]}, bottom layer first. */
    public static final MapCodec<FlatLevelSource> CODEC = new MapCodec<>() {
        @Override
        public DataResult<FlatLevelSource> decode(JsonObject input) {
            // Reads the layers straight from this object, unlike the game, whose flat generator
            // nests them in settings that also choose biome and structures.
            List<BlockState> layers = new ArrayList<>();
            for (JsonElement e : input.getAsJsonArray("layers")) {
                JsonObject layer = e.getAsJsonObject();
                ResourceLocation id = ResourceLocation.tryParse(layer.get("block").getAsString());
                Block block = id == null ? null : BuiltInRegistries.BLOCK.getOptional(id).orElse(null);
                if (block == null) return DataResult.error(() -> "Unknown block " + layer.get("block"));
                for (int i = 0; i < layer.get("height").getAsInt(); i++) layers.add(block.defaultBlockState());
            }
            return DataResult.success(new FlatLevelSource(layers));
        }
    };

    private final List<BlockState> layers;

    public FlatLevelSource(List<BlockState> layers) {
        // The biome is always plains here, unlike the game, where the flat settings choose it.
        super(new FixedBiomeSource(ResourceLocation.withDefaultNamespace("plains")));
        this.layers = List.copyOf(layers);
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    /** A flat world has no structure sets of its own. */
    @Override
    public void createStructures(RegistryAccess registries, RandomState random, StructureManager structures, ChunkAccess chunk,
                                 StructureTemplateManager templates, long seed) {
    }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState random, StructureManager structures, ChunkAccess chunk) {
        // Unlike the game, layers past the chunk's height are not cut off, and no heightmaps are
        // updated while blocks are placed.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int minY = chunk.getMinBuildHeight();
        for (int i = 0; i < layers.size(); i++) {
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    chunk.setBlockState(pos.set(chunk.getPos().getMinBlockX() + x, minY + i, chunk.getPos().getMinBlockZ() + z), layers.get(i), false);
                }
            }
        }
        return CompletableFuture.completedFuture(chunk);
    }

    @Override
    public void buildSurface(WorldGenRegion region, StructureManager structures, RandomState random, ChunkAccess chunk) {
    }

    @Override
    public void applyCarvers(WorldGenRegion region, long seed, RandomState random, BiomeManager biomes, StructureManager structures,
                             ChunkAccess chunk, GenerationStep.Carving step) {
    }

    @Override
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structures) {
    }

    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {
    }

    @Override
    public int getGenDepth() {
        return 384;
    }

    @Override
    public int getSeaLevel() {
        return -63;
    }

    @Override
    public int getMinY() {
        return -64;
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor height, RandomState random) {
        for (int i = layers.size() - 1; i >= 0; i--) {
            if (type.isOpaque().test(layers.get(i))) return height.getMinBuildHeight() + i + 1;
        }
        return height.getMinBuildHeight();
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor height, RandomState random) {
        return new NoiseColumn(height.getMinBuildHeight(), layers.toArray(new BlockState[0]));
    }

    @Override
    public void addDebugScreenInfo(List<String> info, RandomState random, BlockPos pos) {
    }
}
