package com.valtenex.valtenex.core.attack_mode.charged_attack;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** The charge each player's charged attack will deal its damage with, tracked while charging. */
public final class ChargedAttackDamageTracker {
    private static final Map<UUID, Double> CHARGES = new ConcurrentHashMap<>();

    private ChargedAttackDamageTracker() {
    }

    public static void setChargeValue(UUID playerId, double charge) {
        // Overwrites any earlier charge recorded for the player.
        CHARGES.put(playerId, charge);
    }

    /** 0 when nothing is tracked. */
    public static double getChargeValue(UUID playerId) {
        return CHARGES.getOrDefault(playerId, 0.0D);
    }

    public static void removePlayer(UUID playerId) {
        // After removal, getChargeValue returns 0 for this player.
        CHARGES.remove(playerId);
    }
}
