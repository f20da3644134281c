/*
 * Records for each player the server tick at which the combo cooldown ends, using
 * PlayerAttackLockManager's tick count, and reports whether that tick is still ahead.
 */
package com.valtenex.valtenex.core.attack_mode.burst_fire;

import com.valtenex.valtenex.core.attack_mode.PlayerAttackLockManager;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 连发模式：一轮连击后的冷却期内不允许蓄力挥砍。
 */
public final class BurstFireManager {
    /** Player -> server tick at which the combo cooldown ends. */
    private static final Map<UUID, Integer> COMBO_COOLDOWN_UNTIL = new ConcurrentHashMap<>();

    private BurstFireManager() {
    }

    public static void startComboCooldown(UUID playerId, int ticks) {
        // Starting at tick 200 with 10 ticks stores 210, so the cooldown covers ticks 200 to 209.
        // Starting again replaces the old end tick.
        COMBO_COOLDOWN_UNTIL.put(playerId, PlayerAttackLockManager.serverTick() + ticks);
    }

    public static boolean isInComboCooldown(UUID playerId) {
        Integer until = COMBO_COOLDOWN_UNTIL.get(playerId);
        return until != null && PlayerAttackLockManager.serverTick() < until;
    }
}
