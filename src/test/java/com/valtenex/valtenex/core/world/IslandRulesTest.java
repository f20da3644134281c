/*
 * Checks that the island's fixed night leaves the overworld alone. The overworld keeps its
 * daylight and weather rules, and its day time grows by 100 over 100 ticks. The island stays at
 * day time 16000 with sky darken 8, even after setDayTime(6000), and has no rain, while the
 * overworld set to 6000 has darken 0. Last, it checks that WorldGenSettings reports a stable
 * lifecycle, and that on a client launch a creation context built as experimental reports stable
 * as well.
 */
package com.valtenex.valtenex.core.world;

import com.mojang.serialization.Lifecycle;

import host.Host;
import host.launch.Launch;
import host.server.HostServer;

import net.minecraft.client.gui.screens.worldselection.WorldCreationContext;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.levelgen.WorldGenSettings;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J22: the island's fixed night, the server's rules and the overworld's cycles untouched, and stable world settings. */
class IslandRulesTest {

    @Test
    void islandHasFixedNightAndOverworldKeepsItsCycles() {
        Host.load(Launch.isClient());
        HostServer host = HostServer.create(new MinecraftServer(HostServer.registryAccess()) {
        });
        ServerLevel island = host.server.getLevel(IslandTeleporter.ISLAND_DIMENSION);
        ServerLevel overworld = host.server.overworld();

        assertTrue(overworld.getGameRules().getBoolean(GameRules.RULE_DAYLIGHT), "the island leaves the server's rules alone");
        assertTrue(overworld.getGameRules().getBoolean(GameRules.RULE_WEATHER_CYCLE));

        long before = overworld.getDayTime();
        host.tick(100);
        // Exactly 100 ticks of time passed, so the overworld cycle was not frozen or skipped.
        assertEquals(before + 100, overworld.getDayTime());
        assertEquals(16000L, island.getDayTime());
        assertEquals(8, island.getSkyDarken());
        island.setDayTime(6000L);
        assertEquals(16000L, island.getDayTime(), "LevelMixin reports the island's time");
        assertFalse(island.isRaining());
        overworld.setDayTime(6000L);
        assertEquals(0, overworld.getSkyDarken());

        // The settings are built from the server's own level stems, so any experimental flag would
        // have to come from the stems this server loaded.
        WorldGenSettings settings = new WorldGenSettings(0L, host.server.registryAccess().registryOrThrow(Registries.LEVEL_STEM));
        assertSame(Lifecycle.stable(), settings.guardExperimental().lifecycle());
        if (Launch.isClient()) {
            assertSame(Lifecycle.stable(), new WorldCreationContext(Lifecycle.experimental()).worldSettingsStability());
        }
        host.stop();
    }
}
