package com.valtenex.valtenex.core.world;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

/**
 * World settings for the island dimension: the time 16000 and clear weather. The game rules
 * are the server's, one set for every level, so none is set here and the other levels keep
 * their day and weather cycles. The island reads the overworld's level data, which the two
 * setters below leave as it is; LevelMixin fixes the island's time at 16000.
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
        level.setDayTime(16000L);
        // Sets a clear-weather duration of 6000 ticks with rain and thunder off.
        level.setWeatherParameters(6000, 0, false, false);
    }
}
