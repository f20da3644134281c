/*
 * Keeps a deadline server tick for each player in a concurrent map. lock stores the current tick
 * plus the duration, and isLocked checks whether the current tick is still below it. An expired
 * entry stays in the map until unlock removes it.
 */
package com.valtenex.valtenex.core.attack_mode;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * 攻击锁定：锁定期间开始蓄力会变为对准星目标的普通攻击，蓄力挥砍被拒绝。
 */
public final class PlayerAttackLockManager {
    /** Player -> server tick at which the lock ends. */
    private static final Map<UUID, Integer> LOCKED_UNTIL = new ConcurrentHashMap<>();

    private PlayerAttackLockManager() {
    }

    public static void lock(UUID playerId, int ticks) {
        // Locking again overwrites the earlier deadline, even with a shorter one. A lock at tick
        // 100 for 20 ticks stores 120, so the player is locked during ticks 100 to 119.
        LOCKED_UNTIL.put(playerId, serverTick() + ticks);
    }

    public static void unlock(UUID playerId) {
        LOCKED_UNTIL.remove(playerId);
    }

    public static boolean isLocked(UUID playerId) {
        Integer until = LOCKED_UNTIL.get(playerId);
        return until != null && serverTick() < until;
    }

    /** The running server's tick count; 0 when no server runs. */
    public static int serverTick() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? 0 : server.getTickCount();
    }
}
