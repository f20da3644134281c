/*
 * Checks the island dimension against a local BattlefieldTerrain model and the structures placed
 * in it. The first test boots a host server and builds a terrain from the salt the level's random
 * state gives for "valtenex:battlefield". It then samples that model to pick columns of each
 * surface band and compares them with the generated blocks, and it checks the town start, every
 * cell of the town template and both tower types. The second test runs RuinedTowerBlueprint on its
 * own: the same seed gives the same voxels, every voxel stays inside its box, each material names
 * a registered block, and placeHouse honours the override sizes.
 */
package com.valtenex.valtenex.core.world;

import com.valtenex.valtenex.core.world.terrain.BattlefieldTerrain;
import com.valtenex.valtenex.core.world.terrain.RuinedTowerBlueprint;

import com.google.gson.JsonParser;

import host.Host;
import host.launch.Launch;
import host.server.HostServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J20: the island dimension from data, its terrain bands, the town and the towers. */
class IslandWorldTest {

    /**
     * Surface blocks accepted for a column of the central island band; checkBand fails if the
     * generated top block is not in the set it is given.
     */
    private static final Set<Block> ISLAND = Set.of(Blocks.CALCITE, Blocks.DIORITE, Blocks.POLISHED_DIORITE, Blocks.STONE, Blocks.CRACKED_STONE_BRICKS);
    /**
     * Blocks of the outer ring; GRAVEL is also in RIM, so a gravel surface passes either band.
     */
    private static final Set<Block> RING = Set.of(Blocks.TUFF, Blocks.ANDESITE, Blocks.SMOOTH_BASALT, Blocks.GRAVEL);
    private static final Set<Block> RIM = Set.of(Blocks.GRAVEL, Blocks.COBBLESTONE);

    @Test
    void islandChunksHaveTheBattlefieldBandsTheTownAndTowers() throws Exception {
        Host.load(Launch.isClient());
        HostServer host = HostServer.create(new MinecraftServer(HostServer.registryAccess()) {
        });
        ServerLevel island = host.server.getLevel(IslandTeleporter.ISLAND_DIMENSION);
        // The cast throws ClassCastException if the dimension uses another generator; the
        // generator is needed later to generate and place the towers.
        IslandChunkGenerator generator = (IslandChunkGenerator) island.getChunkSource().getGenerator();
        // The salt comes from the level's own random state, so the local terrain model should
        // predict the generated columns; every band check below relies on that match.
        long salt = island.getChunkSource().randomState()
                .getOrCreateRandomFactory(ResourceLocation.fromNamespaceAndPath("valtenex", "battlefield")).at(0, 0, 0).nextLong();
        BattlefieldTerrain terrain = new BattlefieldTerrain(salt);
        // Moves the console player into the island dimension before any columns are generated
        // there.
        host.run("goto valtenex:island 0.5 60 0.5");

        // Surface bands: the island near the centre, a crater rim, the outer ring, then the void.
        checkBand(host, island, terrain, 0, s -> s.zone() < 0.6 && s.crater() <= 0.28 && s.rim() <= 0.14, ISLAND);
        // Same area and zone as the island band, but a rim value above 0.14 selects crater rim
        // columns.
        checkBand(host, island, terrain, 0, s -> s.zone() < 0.6 && s.crater() <= 0.28 && s.rim() > 0.14, RIM);
        // The scan starts at z 300, where zone values from 0.6 up to 1.6 are looked for, and the
        // surface must come from the ring set.
        checkBand(host, island, terrain, 300, s -> s.zone() >= 0.6 && s.zone() < 1.6 && s.crater() <= 0.28 && s.rim() <= 0.14, RING);
        // A column at x 600 lies beyond the ring; the command's reply must end in "all air", so
        // nothing is generated there.
        assertTrue(host.run("column 600 0").endsWith("all air"));
        // Samples 31 columns, x from -120 to 120 in steps of 8 at z 40; height() must equal the
        // sample's height, and plateau columns (no crater, rim under 0.05) must lie strictly
        // between 31 and 41.
        for (int x = -120; x <= 120; x += 8) {
            BattlefieldTerrain.Sample s = terrain.sample(x, 40);
            assertEquals(s.height(), terrain.height(x, 40));
            if (s.crater() == 0.0D && s.rim() < 0.05D) {
                assertTrue(s.height() > 31.0D && s.height() < 41.0D, "plateau height " + s.height());
            }
        }

        // The town: its start only in chunk (0, 0), written at (-93, 32, -93) from the template and town1.bin alike.
        Structure town = island.registryAccess().registryOrThrow(Registries.STRUCTURE).get(ResourceLocation.parse("valtenex:town1"));
        // The chunk is generated only up to STRUCTURE_STARTS, which is enough to read which
        // structure starts it holds.
        assertTrue(island.getChunk(0, 0, ChunkStatus.STRUCTURE_STARTS, true).getStartForStructure(town).isValid());
        StructureStart other = island.getChunk(1, 0, ChunkStatus.STRUCTURE_STARTS, true).getStartForStructure(town);
        // A null start is accepted as well as an invalid one, since the neighbour chunk may store
        // none for the town.
        assertTrue(other == null || !other.isValid());
        // Generates that column so the block read below has been placed.
        host.run("column -93 -93");
        assertTrue(island.getBlockState(new BlockPos(-93, 32, -93)).is(Blocks.STONE_BRICKS));
        StructureTemplate template = island.getStructureManager().get(ResourceLocation.parse("valtenex:town1")).orElseThrow();
        int cells = 0;
        // Filtering the template once per registered block visits each template entry once; cells
        // counts all of them.
        for (Block block : BuiltInRegistries.BLOCK) {
            // Town1Structure.ORIGIN offsets the template positions, so info.pos() is a world
            // position; default settings mean no rotation or mirroring.
            for (StructureTemplate.StructureBlockInfo info : template.filterBlocks(Town1Structure.ORIGIN, new StructurePlaceSettings(), block)) {
                assertEquals(info.state(), island.getBlockState(info.pos()), info.pos()::toString);
                cells++;
            }
        }
        // The count must equal width times height times depth, so every cell of the template's box
        // has an entry and each one was compared with the world.
        assertEquals(template.getSize().getX() * template.getSize().getY() * template.getSize().getZ(), cells);

        // Both tower structure types build a RuinedTowerPiece from its blueprint.
        for (String type : List.of("valtenex:ruined_tower", "valtenex:arcane_tower")) {
            // Builds a structure from JSON holding only its type; getOrThrow fails if the type is
            // not registered or needs more fields.
            Structure tower = Structure.DIRECT_CODEC.parse(JsonParser.parseString("{\"type\":\"" + type + "\"}")).getOrThrow();
            // The ruined tower starts in chunk (20, 0) and the arcane tower in chunk (24, 0).
            ChunkPos chunk = new ChunkPos(type.endsWith("ruined_tower") ? 20 : 24, 0);
            StructureStart start = tower.generate(island.registryAccess(), generator, island.getChunkSource().randomState(),
                    island.getStructureManager(), island.getSeed(), chunk, island);
            assertTrue(start.getPieces().get(0) instanceof RuinedTowerPiece);
            // Places the start into the 3 by 3 chunks around its own, each with a box covering one
            // whole chunk from y -63 to 318, with a fixed random seed of 0 so placement repeats.
            for (int cx = chunk.x - 1; cx <= chunk.x + 1; cx++) {
                for (int cz = -1; cz <= 1; cz++) {
                    start.placeInChunk(island, island.structureManager(), generator, RandomSource.create(0L),
                            new BoundingBox(cx * 16, -63, cz * 16, cx * 16 + 15, 318, cz * 16 + 15), new ChunkPos(cx, cz));
                }
            }
            // Probes the middle of the start chunk (x offset 8, z 8) at 24 blocks above the
            // piece's bottom; both tower types must put crying obsidian there with an amethyst
            // block above it.
            int x = chunk.getMinBlockX() + 8;
            int y = start.getPieces().get(0).getBoundingBox().minY() + 24;
            assertTrue(island.getBlockState(new BlockPos(x, y, 8)).is(Blocks.CRYING_OBSIDIAN), type);
            assertTrue(island.getBlockState(new BlockPos(x, y + 1, 8)).is(Blocks.AMETHYST_BLOCK), type);
        }
        host.stop();
    }

    /** Finds a column matching the sample rule and checks its generated surface block is of the band. */
    private static void checkBand(HostServer host, ServerLevel island, BattlefieldTerrain terrain, int z0,
                                  Predicate<BattlefieldTerrain.Sample> rule, Set<Block> band) {
        // Scans up to 40000 columns in a 200 by 200 square: x is i % 200 and z is z0 plus i / 200,
        // so i = 401 gives x 1, z z0 + 2; only the first matching column is checked.
        for (int i = 0; i < 40000; i++) {
            int x = i % 200;
            int z = z0 + i / 200;
            BattlefieldTerrain.Sample s = terrain.sample(x, z);
            if (rule.test(s)) {
                // The floor of the predicted height is taken as the surface block's y; the block
                // two above must not block motion, so the surface is open above.
                int top = (int) Math.floor(s.height());
                host.run("column " + x + " " + z);
                Block block = island.getBlockState(new BlockPos(x, top, z)).getBlock();
                assertTrue(band.contains(block), x + " " + z + ": " + BuiltInRegistries.BLOCK.getKey(block));
                assertFalse(island.getBlockState(new BlockPos(x, top + 2, z)).blocksMotion());
                return;
            }
        }
        // Reached only when none of the 40000 columns matches the rule.
        throw new AssertionError("no column of that band at z " + z0);
    }

    @Test
    void towerBlueprintIsDeterministicAndWithinItsBox() {
        // Equal seeds must give equal voxel lists, order and materials included; seed 8 must give
        // a different list.
        List<String> a = voxels(new RuinedTowerBlueprint(7L));
        assertEquals(a, voxels(new RuinedTowerBlueprint(7L)));
        assertNotEquals(a, voxels(new RuinedTowerBlueprint(8L)));
        RuinedTowerBlueprint bp = new RuinedTowerBlueprint(8L);
        // Footprint and total height do not depend on the seed, since seeds 0 and 8 must agree on
        // both.
        assertEquals(new RuinedTowerBlueprint(0L).footprint(), bp.footprint());
        assertEquals(new RuinedTowerBlueprint(0L).totalHeight(), bp.totalHeight());
        // Every voxel must stay within the footprint on x and z and between y -24 and 48 above the
        // total height.
        bp.build((lx, ly, lz, m) -> assertTrue(Math.abs(lx) <= bp.footprint() && Math.abs(lz) <= bp.footprint()
                && ly >= -24 && ly <= bp.totalHeight() + 48));
        // Each material's block id must parse and exist in the block registry; the failure message
        // names the id.
        for (RuinedTowerBlueprint.Material m : RuinedTowerBlueprint.Material.values()) {
            assertTrue(BuiltInRegistries.BLOCK.getOptional(ResourceLocation.parse(m.blockId())).isPresent(), m.blockId());
        }
        List<String> house = new ArrayList<>();
        // The overrides are set on the blueprint before placeHouse; with width 5 and height 3 the
        // house must reach cell 4,3,4 but never 5,1,5.
        bp.overrideWidth = 5;
        bp.overrideHeight = 3;
        bp.placeHouse(1, (x, y, z, m) -> house.add(x + "," + y + "," + z));
        assertTrue(house.contains("4,3,4") && !house.contains("5,1,5"));
    }

    /**
     * Records each emitted voxel as "x,y,z,material" in emission order, so equal lists mean the
     * same voxels in the same order.
     */
    private static List<String> voxels(RuinedTowerBlueprint bp) {
        List<String> out = new ArrayList<>();
        bp.build((x, y, z, m) -> out.add(x + "," + y + "," + z + "," + m));
        return out;
    }
}
