/*
 * Generates the island's terrain-only chunks in three stages. fillFromNoise fills each column with
 * stone from the minimum Y up to the floored height sampled from BattlefieldTerrain, with bedrock
 * on the bottom layer. buildSurface re-samples the same terrain and swaps the top few stone blocks
 * of each column for surface and sub-surface blocks chosen by the sample's crater, rim and zone
 * values. Every stage and height query rebuilds the terrain from a salt drawn from the same
 * RandomState factory, so they all agree on column heights. Carving and initial mob spawning do
 * nothing, and decoration places only Town1Structure starts before handing each chunk to
 * TownTemplatePlacer.
 */
package com.valtenex.valtenex.core.world;

import com.valtenex.valtenex.core.world.terrain.BattlefieldTerrain;
import com.valtenex.valtenex.valtenex;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.PositionalRandomFactory;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.RandomSupport;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * Generates the island terrain from {@link BattlefieldTerrain}: a stone column up to the sampled
 * height with bedrock at the bottom, a surface layer picked per column, no carvers, and only the
 * town structure placed during decoration.
 */
public class IslandChunkGenerator extends ChunkGenerator {

    /**
     * Only the biome source is serialized, under "biome_source". Heights, depth and sea level are
     * fixed in code, so dimension JSON cannot change them.
     */
    public static final MapCodec<IslandChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(BiomeSource.CODEC.fieldOf("biome_source").forGetter(gen -> gen.biomeSource))
                    .apply(instance, IslandChunkGenerator::new)
    );

    /** Salt for the terrain seed and the per-column surface randomness. */
    private static final ResourceLocation TERRAIN_SALT =
            ResourceLocation.fromNamespaceAndPath("valtenex", "battlefield");

    public IslandChunkGenerator(BiomeSource biomeSource) {
        super(biomeSource);
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    private BattlefieldTerrain terrain(RandomState random) {
        // Each call makes a fresh positional random at the origin and takes its first long. The
        // same RandomState therefore always gives the same salt and the same terrain, though a new
        // BattlefieldTerrain object is built on every call.
        long salt = random.getOrCreateRandomFactory(TERRAIN_SALT).at(0, 0, 0).nextLong();
        return new BattlefieldTerrain(salt);
    }

    private int surfaceHeight(int x, int z, RandomState random) {
        // Flooring rounds negative heights down, for example -2.3 becomes -3. This matches the top
        // block that fillFromNoise places, so height queries report the real column top.
        return (int) Math.floor(terrain(random).height(x, z));
    }

    // --- Terrain noise ---

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState random,
                                                        StructureManager structureManager, ChunkAccess chunk) {
        int startX = chunk.getPos().getMinBlockX();
        int startZ = chunk.getPos().getMinBlockZ();

        BlockState stone = Blocks.STONE.defaultBlockState();
        BlockState bedrock = Blocks.BEDROCK.defaultBlockState();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        BattlefieldTerrain terrain = terrain(random);

        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int wx = startX + x;
                int wz = startZ + z;
                // Uses the same flooring as surfaceHeight, so getBaseHeight and getBaseColumn
                // describe exactly the blocks placed here.
                int top = (int) Math.floor(terrain.height(wx, wz));

                // The range is inclusive at both ends. With a top of 40 the column holds 105
                // blocks (-64 to 40): one bedrock and 104 stone. If the top is below -64 the
                // column stays empty.
                for (int y = getMinY(); y <= top; y++) {
                    pos.set(wx, y, wz);
                    chunk.setBlockState(pos, y == getMinY() ? bedrock : stone, false);
                }
            }
        }

        // Primes the two world-generation heightmaps from the blocks just placed, so heightmap
        // queries in later generation steps see the new columns.
        Heightmap.primeHeightmaps(chunk, EnumSet.of(
                Heightmap.Types.OCEAN_FLOOR_WG,
                Heightmap.Types.WORLD_SURFACE_WG
        ));

        // All the work is done synchronously, so an already completed future is returned.
        return CompletableFuture.completedFuture(chunk);
    }

    // --- Surfacing ---

    @Override
    public void buildSurface(WorldGenRegion region, StructureManager structureManager, RandomState random,
                             ChunkAccess chunk) {
        int startX = chunk.getPos().getMinBlockX();
        int startZ = chunk.getPos().getMinBlockZ();
        BattlefieldTerrain terrain = terrain(random);
        // Uses the same salt as the terrain seed. Each column's random is seeded by its world x
        // and z, so its surface choices come out the same whatever order chunks are generated in.
        PositionalRandomFactory columnRandom = random.getOrCreateRandomFactory(TERRAIN_SALT);

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int wx = startX + x;
                int wz = startZ + z;
                BattlefieldTerrain.Sample sample = terrain.sample(wx, wz);
                int surfaceY = (int) Math.floor(sample.height());

                // Skips columns whose surface is within one block of the bottom (y -64 or -63, so
                // bedrock is never touched) or at y 319 and above, where 319 = 384 + (-64) - 1.
                if (surfaceY <= getMinY() + 1 || surfaceY >= getGenDepth() + getMinY() - 1) continue;

                // Draws from this random happen in a fixed order: filler depth, surface roll,
                // sub-surface roll, scatter chance, then scatter block. Changing that order
                // changes the result for every column.
                RandomSource colRandom = columnRandom.at(wx, 0, wz);
                // Gives a depth of 3, 4 or 5 blocks.
                int fillerDepth = 3 + colRandom.nextInt(3);
                BlockState top = surfaceBlock(sample, colRandom);
                BlockState sub = subSurfaceBlock(sample, colRandom);

                // Replace only stone: the top block gets the surface, the rest the sub-surface.
                for (int y = surfaceY; y > surfaceY - fillerDepth && y > getMinY(); y--) {
                    // The y > getMinY() bound keeps the bottom layer untouched. With surfaceY 40
                    // and depth 4, the loop visits y 40, 39, 38 and 37.
                    pos.set(wx, y, wz);
                    if (chunk.getBlockState(pos).is(Blocks.STONE)) {
                        chunk.setBlockState(pos, y == surfaceY ? top : sub, false);
                    }
                }

                // About 6% of columns get a loose cobblestone or andesite block one above the
                // surface, placed only if that cell is air.
                if (colRandom.nextDouble() < 0.06) {
                    pos.set(wx, surfaceY + 1, wz);
                    if (chunk.getBlockState(pos).isAir()) {
                        chunk.setBlockState(pos,
                                colRandom.nextBoolean()
                                        ? Blocks.COBBLESTONE.defaultBlockState()
                                        : Blocks.ANDESITE.defaultBlockState(),
                                false);
                    }
                }
            }
        }
    }

    /**
     * Surface block chosen by crater strength, rim and zone, with a random roll within each band.
     */
    private BlockState surfaceBlock(BattlefieldTerrain.Sample sample, RandomSource random) {
        // Checks run in order of precedence: strong crater, then moderate crater, then rim, then
        // zone. For example, crater 0.9 with roll 0.05 gives magma, but crater 0.7 with the same
        // roll gives blackstone.
        double crater = sample.crater();
        double rim = sample.rim();
        double zone = sample.zone();
        double roll = random.nextDouble();

        // Zone bands: below 0.6 is the island, 0.6 up to but not including 1.6 is the ring, and
        // anything else falls through to the final block list.
        boolean inIsland = zone < 0.6;
        boolean inRing = zone >= 0.6 && zone < 1.6;

        if (crater > 0.62) {
            if (crater > 0.86 && roll < 0.10) return Blocks.MAGMA_BLOCK.defaultBlockState();
            if (roll < 0.28) return Blocks.BLACKSTONE.defaultBlockState();
            if (roll < 0.52) return Blocks.BASALT.defaultBlockState();
            return Blocks.TUFF.defaultBlockState();
        }

        // Reached only when crater is between 0.28 and 0.62 inclusive, so rim and zone are ignored
        // for any column with crater above 0.28.
        if (crater > 0.28) {
            if (roll < 0.30) return Blocks.ANDESITE.defaultBlockState();
            if (roll < 0.55) return Blocks.GRAVEL.defaultBlockState();
            return Blocks.TUFF.defaultBlockState();
        }

        // Rim matters only where crater is at most 0.28.
        if (rim > 0.14) {
            if (roll < 0.30) return Blocks.GRAVEL.defaultBlockState();
            if (roll < 0.55) return Blocks.COBBLESTONE.defaultBlockState();
            if (roll < 0.55) return Blocks.CALCITE.defaultBlockState();
            return Blocks.COBBLESTONE.defaultBlockState();
        }

        if (inIsland) {
            if (roll < 0.30) return Blocks.CALCITE.defaultBlockState();
            if (roll < 0.60) return Blocks.DIORITE.defaultBlockState();
            if (roll < 0.72) return Blocks.POLISHED_DIORITE.defaultBlockState();
            if (roll < 0.84) return Blocks.STONE.defaultBlockState();
            return Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
        }

        if (inRing) {
            if (roll < 0.38) return Blocks.TUFF.defaultBlockState();
            if (roll < 0.62) return Blocks.ANDESITE.defaultBlockState();
            if (roll < 0.78) return Blocks.SMOOTH_BASALT.defaultBlockState();
            return Blocks.GRAVEL.defaultBlockState();
        }

        // Covers zone values of 1.6 and above outside craters and rims.
        if (roll < 0.32) return Blocks.DIORITE.defaultBlockState();
        if (roll < 0.56) return Blocks.CALCITE.defaultBlockState();
        if (roll < 0.76) return Blocks.TUFF.defaultBlockState();
        return Blocks.STONE.defaultBlockState();
    }

    /** Sub-surface block chosen by crater strength and zone. */
    private BlockState subSurfaceBlock(BattlefieldTerrain.Sample sample, RandomSource random) {
        // The crater threshold here is 0.5, not 0.62. A column with crater 0.55 therefore gets a
        // moderate-crater top block with tuff or deepslate beneath it.
        double roll = random.nextDouble();

        if (sample.crater() > 0.5) {
            return roll < 0.5 ? Blocks.TUFF.defaultBlockState() : Blocks.DEEPSLATE.defaultBlockState();
        }
        if (sample.zone() < 0.6) {
            return roll < 0.45 ? Blocks.CALCITE.defaultBlockState() : Blocks.DIORITE.defaultBlockState();
        }
        if (roll < 0.40) return Blocks.TUFF.defaultBlockState();
        if (roll < 0.70) return Blocks.ANDESITE.defaultBlockState();
        return Blocks.STONE.defaultBlockState();
    }

    // --- Carving (disabled) ---

    @Override
    public void applyCarvers(WorldGenRegion region, long seed, RandomState random,
                             BiomeManager biomeManager, StructureManager structureManager,
                             ChunkAccess chunk, GenerationStep.Carving step) {
        // Intentionally empty: no caves, no ravines.
    }

    // --- Decoration ---

    @Override
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {
        ChunkPos chunkPos = chunk.getPos();
        SectionPos section = SectionPos.of(chunkPos, level.getMinSection());

        // Place only the town structure. The feature index still counts every registered
        // structure of the step, so the feature seed matches the registry enumeration.
        Registry<Structure> registry =
                level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        // Groups every registered structure by its decoration step's ordinal. Within a step, list
        // order follows the registry stream, and that order sets each structure's feature index.
        Map<Integer, List<Structure>> byStep =
                registry.stream().collect(Collectors.groupingBy(s -> s.step().ordinal()));

        WorldgenRandom decoRandom = new WorldgenRandom(new XoroshiroRandomSource(RandomSupport.generateUniqueSeed()));
        // setDecorationSeed derives the seed from the world seed and the section's minimum block X
        // and Z, replacing the random's initial seed.
        long decorationSeed = decoRandom.setDecorationSeed(level.getSeed(), section.minBlockX(), section.minBlockZ());

        BoundingBox area = writableArea(chunk);
        int featureCount = GenerationStep.Decoration.values().length;

        // Walks every decoration step. Steps with no structures get an empty list and add nothing.
        for (int step = 0; step < featureCount; step++) {
            int featureIndex = 0;
            for (Structure structure : byStep.getOrDefault(step, Collections.emptyList())) {

                if (!(structure instanceof Town1Structure)) {
                    featureIndex++;
                    continue;
                }

                if (structureManager.shouldGenerateStructures()) {
                    // The seed is set from the step and this structure's index before its starts
                    // are placed, so the town's pieces get the same randomness in every chunk they
                    // cross.
                    decoRandom.setFeatureSeed(decorationSeed, featureIndex, step);
                    for (StructureStart start : structureManager.startsForStructure(section, structure)) {
                        try {
                            // The area confines writes to this chunk's columns. Each start is
                            // caught on its own, so one failing start is logged and the remaining
                            // starts are still placed.
                            start.placeInChunk(level, structureManager, this, decoRandom, area, chunkPos);
                        } catch (Exception e) {
                            valtenex.LOGGER.error("Failed to place structure piece for {} at {}", structure, chunkPos, e);
                        }
                    }
                }
                featureIndex++;
            }
        }

        // Runs for every chunk once the structure loop ends, whether or not structure generation
        // is enabled.
        TownTemplatePlacer.placeChunk(level, chunkPos);
    }

    /**
     * The region a structure piece may write into: every column of the chunk, from one above the
     * minimum build height to one below the maximum.
     */
    private static BoundingBox writableArea(ChunkAccess chunk) {
        ChunkPos chunkPos = chunk.getPos();
        LevelHeightAccessor heights = chunk.getHeightAccessorForGeneration();
        int minX = chunkPos.getMinBlockX();
        int minZ = chunkPos.getMinBlockZ();
        // With a build range of -64 to 320, pieces may write from y -63 to y 319.
        return new BoundingBox(minX, heights.getMinBuildHeight() + 1, minZ,
                minX + 15, heights.getMaxBuildHeight() - 1, minZ + 15);
    }

    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {
        // No initial mob spawning.
    }

    // --- Misc ---

    @Override
    public int getGenDepth() {
        // Together with the minimum Y of -64, this gives a generated span from y -64 to y 319.
        return 384;
    }

    @Override
    public int getSeaLevel() {
        // Sea level is 0, but this generator never places any fluid.
        return 0;
    }

    @Override
    public int getMinY() {
        return -64;
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        // Returns one above the top solid block. For example, a floored height of 40 gives 41.
        return surfaceHeight(x, z, random) + 1;
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState random) {
        int surfaceY = surfaceHeight(x, z, random);
        // A surface at 40 gives 105 entries, all plain stone with no bedrock or surface blocks. A
        // surface below -64 gives an empty column.
        BlockState[] blocks = new BlockState[Math.max(0, surfaceY - getMinY() + 1)];
        Arrays.fill(blocks, Blocks.STONE.defaultBlockState());
        return new NoiseColumn(getMinY(), blocks);
    }

    /**
     * Adds the terrain sample's crater, rim and ejecta values at this position to the debug screen.
     */
    @Override
    public void addDebugScreenInfo(List<String> info, RandomState random, BlockPos pos) {
        // Reads only crater, rim and ejecta; the zone value is not shown.
        BattlefieldTerrain.Sample sample = terrain(random).sample(pos.getX(), pos.getZ());
        info.add(String.format("valtenex:battlefield  crater=%.2f rim=%.2f ejecta=%.2f",
                sample.crater(), sample.rim(), sample.ejecta()));
    }
}
