package com.valtenex.valtenex.core.level;

import com.valtenex.valtenex.event.PlayerLightPointStoreChangedEvent;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.neoforge.common.NeoForge;

/**
 * Light point store: each player's light point level and experience, kept per UUID for the server's
 * lifetime. Every change posts {@link PlayerLightPointStoreChangedEvent}.
 */
public final class ModLevelManager {

    private static final Map<UUID, ModLevelData> PLAYER_LEVELS = new ConcurrentHashMap<>();

    private ModLevelManager() {}

    public static int getModLevel(UUID playerUUID) {
        ModLevelData data = PLAYER_LEVELS.get(playerUUID);
        // An unknown player reads as level 0 without an entry being created.
        return data != null ? data.getLevel() : 0;
    }

    /** Experience gathered toward the next light point level. */
    public static int getUpgradeExp(UUID playerUUID) {
        ModLevelData data = PLAYER_LEVELS.get(playerUUID);
        // Same for unknown players: 0, with no entry created.
        return data != null ? data.getExp() : 0;
    }

    public static void addUpgradeExp(UUID playerUUID, int amount) {
        // The first experience creates the entry. The event is posted even for a zero amount.
        PLAYER_LEVELS.computeIfAbsent(playerUUID, k -> new ModLevelData()).addExp(amount);
        NeoForge.EVENT_BUS.post(new PlayerLightPointStoreChangedEvent(playerUUID));
    }
}
