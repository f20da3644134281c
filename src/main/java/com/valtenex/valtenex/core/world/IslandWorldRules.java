package com.valtenex.valtenex.core.world;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.GameRules;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

/**
 * Per-dimension world rules for the island dimension: daylight cycle off
 * with the time fixed at 16000, and weather cycle off with clear weather.
 * Scoped to this dimension only; other levels are untouched.
 */
@EventBusSubscriber(modid = "valtenex")
public final class IslandWorldRules {
    private IslandWorldRules() {
    }

    @SubscribeEvent
    public static void onLevelLoad(LevelEvent.Load event) {
        if (event.getLevel() instanceof ServerLevel level) {
            apply(level);
        }
    }

    /** Reapplies the rules once the server has fully started and all levels exist. */
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // getLevel returns null while the dimension is not registered, and apply then does
        // nothing.
        apply(event.getServer().getLevel(IslandTeleporter.ISLAND_DIMENSION));
    }

    /**
     * Does nothing for a null level or any level outside the island dimension, so the two load
     * paths can call it for every level without further checks.
     */
    private static void apply(ServerLevel level) {
        if (level == null || !level.dimension().equals(IslandTeleporter.ISLAND_DIMENSION)) {
            return;
        }
        MinecraftServer server = level.getServer();
        // The game rules are set through the island level's own rule set, so the server's other
        // levels keep their own settings.
        level.getGameRules().getRule(GameRules.RULE_DAYLIGHT).set(false, server);
        level.getGameRules().getRule(GameRules.RULE_WEATHER_CYCLE).set(false, server);
        level.setDayTime(16000L);
        // Sets a clear-weather duration of 6000 ticks with rain and thunder off.
        level.setWeatherParameters(6000, 0, false, false);
    }
}
