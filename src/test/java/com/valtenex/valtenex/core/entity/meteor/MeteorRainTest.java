package com.valtenex.valtenex.core.entity.meteor;

import com.valtenex.valtenex.core.world.IslandTeleporter;

import host.Host;
import host.launch.Launch;
import host.server.HostServer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J19: natural meteor rain in the island, outside the origin circle and the town, capped at 24. */
class MeteorRainTest {

    @Test
    void rainFallsAroundAPlayerOnTheIslandAwayFromOriginAndTown() {
        Host.load(Launch.isClient());
        HostServer host = HostServer.create(new MinecraftServer(HostServer.registryAccess()) {
        });
        ServerLevel island = host.server.getLevel(IslandTeleporter.ISLAND_DIMENSION);
        // Standing at z 300 keeps the player outside the 256-block origin circle and the town box,
        // so rain can fall around them.
        int y = island.getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 300);
        host.run("goto valtenex:island 0.5 " + y + " 300.5");

        // The spawn exclusion zone: the origin circle (256 blocks) and the town box with its margin.
        assertFalse(MeteorSpawner.spawnOne(island, new Vec3(0.5D, 250.0D, 200.5D), MeteorSize.SMALL, true));
        // Radius sqrt(200.5² + 200.5²) ≈ 283.5 clears the circle but lies in the town box.
        assertFalse(MeteorSpawner.spawnOne(island, new Vec3(200.5D, 250.0D, 200.5D), MeteorSize.SMALL, true));
        // Radius 330.5 is outside both, so the spawn is allowed.
        assertTrue(MeteorSpawner.spawnOne(island, new Vec3(0.5D, 250.0D, 330.5D), MeteorSize.SMALL, true));
        // Above the build height too: the rain starts 250 blocks over a player, who may stand high.
        assertTrue(MeteorSpawner.spawnOne(island, new Vec3(0.5D, 400.0D, 330.5D), MeteorSize.SMALL, true));
        AABB area = new AABB(-600, -64, -300, 600, 640, 900);
        // These probe meteors are cleared so only rain is counted below.
        island.getEntitiesOfClass(MeteorEntity.class, area, m -> true).forEach(MeteorEntity::discard);

        Set<Integer> seen = new HashSet<>();
        int natural = 0;
        // The loop stops once three natural meteors are seen, or after 4000 ticks.
        for (int tick = 0; tick < 4000 && natural < 3; tick++) {
            host.tick(1);
            // A pass checks the cap once, so its cluster members may pass 24 by at most 10.
            assertTrue(MeteorEntity.getActiveCount(island) <= 24 + 10);
            for (MeteorEntity m : island.getEntitiesOfClass(MeteorEntity.class, area, m -> !m.isFragment())) {
                // Entity ids make each meteor checked only once, on the tick it first appears.
                if (seen.add(m.getId())) {
                    natural++;
                    double r = Math.sqrt(m.getX() * m.getX() + m.getZ() * m.getZ());
                    // The town box with its margin: x and z strictly between -110 and 215.
                    boolean inTown = m.getX() > -110 && m.getX() < 215 && m.getZ() > -110 && m.getZ() < 215;
                    assertTrue(r > 255.0D && !inTown, "natural meteor at " + m.position());
                    // A bound of 200 rather than 250 leaves room for a meteor that has already
                    // fallen before it is first seen.
                    assertTrue(m.getY() > y + 200, "natural meteors start high above the player");
                }
            }
        }
        assertTrue(natural >= 3, "the rain spawned meteors");

        // With 24 meteors active, the rain adds none.
        island.getEntitiesOfClass(MeteorEntity.class, area, m -> true).forEach(MeteorEntity::discard);
        host.tick(1);
        // No gravity keeps these meteors aloft, so none lands and frees a slot during the wait.
        for (int i = 0; MeteorEntity.getActiveCount(island) < 24; i++) {
            MeteorEntity m = MeteorEntities.create(MeteorSize.SMALL, island);
            m.setNoGravity(true);
            m.setPos(-300.0D - i * 8, 200.0D, 300.0D);
            island.addFreshEntity(m);
        }
        // 800 ticks give the rain many chances, and the count staying at exactly 24 shows it added
        // none.
        host.tick(800);
        List<MeteorEntity> all = island.getEntitiesOfClass(MeteorEntity.class, area, m -> true);
        assertEquals(24, all.size());
        assertEquals(24, MeteorEntity.getActiveCount(island));
        host.stop();
    }
}
