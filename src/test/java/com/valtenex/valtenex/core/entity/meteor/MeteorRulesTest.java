/*
 * Checks three meteor rules, each on a fresh server and with no ticks in between. The first is the
 * crater: breakEllipsoid clears exactly the blocks inside an ellipsoid but leaves bedrock, water
 * and a furnace. The second is the split: killing a meteor of each size spawns a fixed number of
 * fragments of each smaller size. The third is the debris: a medium meteor killed inside a cube of
 * stone, bedrock and furnaces changes none of those blocks.
 */
package com.valtenex.valtenex.core.entity.meteor;

import com.valtenex.valtenex.core.world.IslandTeleporter;

import host.Host;
import host.launch.Launch;
import host.server.HostServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rules J18 rests on: crater shape and the blocks it and the debris spare, and the sizes a broken meteor splits into. */
class MeteorRulesTest {

    @Test
    void craterIsAnEllipsoidSparingBedrockLiquidsAndBlockEntities() {
        Host.load(Launch.isClient());
        HostServer host = HostServer.create(new MinecraftServer(HostServer.registryAccess()) {
        });
        ServerLevel island = host.server.getLevel(IslandTeleporter.ISLAND_DIMENSION);
        // Inside one generated chunk of solid stone: positions in unloaded chunks are left alone.
        Vec3 center = new Vec3(8.5D, 10.5D, 8.5D);
        // The three kinds of block to be spared sit next to the centre, well inside the radii, so
        // clearing them would fail the test.
        BlockPos bedrock = new BlockPos(8, 10, 8);
        BlockPos water = new BlockPos(9, 10, 8);
        BlockPos furnace = new BlockPos(8, 10, 9);
        island.setBlock(bedrock, Blocks.BEDROCK.defaultBlockState(), 3);
        island.setBlock(water, Blocks.WATER.defaultBlockState(), 3);
        island.setBlock(furnace, Blocks.FURNACE.defaultBlockState(), 3);

        // The centre is a block centre, so each block's offset from it is a whole number, and the
        // ellipsoid test below can use dx, dy and dz directly.
        MeteorCrater.breakEllipsoid(island, center, 4.0D, 2.0D, 4.0D);

        // The loops reach one block past each radius (5 against 4, 3 against 2), so blocks just
        // outside the shape are checked to stay solid.
        for (int dx = -5; dx <= 5; dx++) {
            for (int dy = -3; dy <= 3; dy++) {
                for (int dz = -5; dz <= 5; dz++) {
                    BlockPos pos = new BlockPos(8 + dx, 10 + dy, 8 + dz);
                    // n is the block's normalised distance, and the block is cleared exactly when
                    // n is at most 1. For example, (4,0,0) gives 16/16 = 1.0 and is cleared, while
                    // (3,1,2) gives 0.5625 + 0.25 + 0.25 = 1.0625 and stays.
                    double n = (dx * dx) / 16.0D + (dy * dy) / 4.0D + (dz * dz) / 16.0D;
                    boolean spared = pos.equals(bedrock) || pos.equals(water) || pos.equals(furnace);
                    assertEquals(n > 1.0D || spared, !island.getBlockState(pos).isAir(), pos::toString);
                }
            }
        }
        assertTrue(island.getBlockState(bedrock).is(Blocks.BEDROCK));
        assertTrue(island.getBlockState(water).is(Blocks.WATER));
        assertTrue(island.getBlockState(furnace).is(Blocks.FURNACE));
        host.stop();
    }

    @Test
    void brokenMeteorsSplitIntoSmallerFragments() {
        Host.load(Launch.isClient());
        HostServer host = HostServer.create(new MinecraftServer(HostServer.registryAccess()) {
        });
        ServerLevel level = host.player().serverLevel();
        // Fragment counts per size SMALL, MEDIUM, LARGE, HUGE.
        String[] expected = {"[0, 0, 0, 0]", "[2, 0, 0, 0]", "[2, 1, 0, 0]", "[0, 3, 2, 0]"};
        for (MeteorSize size : MeteorSize.values()) {
            // Meteors sit 100 blocks apart, at x 100 to 400, so each search box of width 80 around
            // x holds only that meteor's fragments.
            double x = 100.0D * (size.ordinal() + 1);
            MeteorEntity meteor = MeteorEntities.create(size, level);
            meteor.setPos(x, 20.0D, 0.0D);
            level.addFreshEntity(meteor);
            // The fragments are counted straight after kill with no tick, so the split must happen
            // during the kill itself.
            meteor.kill();
            int[] counts = new int[4];
            level.getEntitiesOfClass(MeteorEntity.class, new AABB(x - 40, -64, -40, x + 40, 100, 40), MeteorEntity::isFragment)
                    .forEach(f -> counts[f.getSize().ordinal()]++);
            assertEquals(expected[size.ordinal()], java.util.Arrays.toString(counts), size.name());
        }
        host.stop();
    }

    @Test
    void debrisSparesStoneBedrockAndBlockEntities() {
        Host.load(Launch.isClient());
        HostServer host = HostServer.create(new MinecraftServer(HostServer.registryAccess()) {
        });
        ServerLevel island = host.server.getLevel(IslandTeleporter.ISLAND_DIMENSION);
        // A medium meteor breaks up inside a block of stone, bedrock and furnaces: its debris
        // (within 5.5 blocks across and 2.5 up or down of its centre) must leave them all in place.
        for (int dx = -6; dx <= 6; dx++) {
            for (int dy = -3; dy <= 3; dy++) {
                for (int dz = -6; dz <= 6; dz++) {
                    island.setBlock(new BlockPos(8 + dx, 10 + dy, 8 + dz), block(dx, dz).defaultBlockState(), 3);
                }
            }
        }
        MeteorEntity meteor = MeteorEntities.create(MeteorSize.MEDIUM, island);
        // The y position is 10.5 minus the medium hitbox radius, so adding the radius back gives
        // the block centre at 10.5 used in the crater test.
        meteor.setPos(8.5D, 10.5D - MeteorSize.MEDIUM.hitboxRadius(), 8.5D);
        island.addFreshEntity(meteor);
        // The check follows the kill directly, so any debris placed during the kill would already
        // show.
        meteor.kill();
        for (int dx = -6; dx <= 6; dx++) {
            for (int dy = -3; dy <= 3; dy++) {
                for (int dz = -6; dz <= 6; dz++) {
                    BlockPos pos = new BlockPos(8 + dx, 10 + dy, 8 + dz);
                    assertTrue(island.getBlockState(pos).is(block(dx, dz)), pos::toString);
                }
            }
        }
        host.stop();
    }

    /**
     * Returns a furnace when dx + dz is a multiple of 3, otherwise bedrock for even dx and stone
     * for odd dx. Java's % keeps the sign, but a result of 0 still marks multiples for negative
     * values, so (-1,-2) gives a furnace, (2,0) bedrock and (1,0) stone.
     */
    private static Block block(int dx, int dz) {
        return (dx + dz) % 3 == 0 ? Blocks.FURNACE : dx % 2 == 0 ? Blocks.BEDROCK : Blocks.STONE;
    }
}
