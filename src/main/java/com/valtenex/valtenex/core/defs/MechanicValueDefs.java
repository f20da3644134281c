package com.valtenex.valtenex.core.defs;

import java.util.Map;

/**
 * Built-in defaults of the mechanic sets' values. Needs no server, so constructors and static
 * initialisers may read it; a per-item value from the defs data takes precedence over these.
 */
public final class MechanicValueDefs {

    /**
     * Map.of takes at most ten pairs per call. The largest set here has nine, so a set that grows
     * beyond ten needs Map.ofEntries.
     */
    private static final Map<String, Map<String, Double>> DEFAULTS = Map.of(
            "turret_module_items", Map.of(
                    "build_time", 600.0D,
                    "base_health", 30.0D,
                    "base_damage", 0.35D,
                    "base_count", 1.0D,
                    "attack_interval", 2.0D / 13.0D,
                    "attack_range", 25.0D,
                    "degen_per_second", 1.0D,
                    "shots_per_burst", 64.0D,
                    "reload_duration_seconds", 1.5D),
            "turret_counter_artillery_items", Map.of(
                    "intercept_efficiency", 3.0D,
                    "fallback_projectile_damage", 2.0D,
                    "intercept_hitbox_inflate", 0.45D,
                    "intercept_priority_range", 16.0D),
            "turret_point_defense_items", Map.of(
                    "health_per_level", 0.02D,
                    "heal_radius", 5.0D,
                    "health_regen_per_second", 0.6D,
                    "shield_regen_per_second", 0.6D,
                    "shield_power_bonus", 0.30D,
                    "shield_radius_bonus", 0.30D),
            "turret_war_machine_items", Map.of(
                    "fire_rate_per_level", 0.02D,
                    "rotation_speed_per_level", 0.02D,
                    "missile_interval_ticks", 80.0D,
                    "missile_base_pairs", 1.0D,
                    "missile_levels_per_pair", 4.0D,
                    "missile_max_pairs", 15.0D,
                    "missile_damage_ratio", 1.0D,
                    "missile_blast_radius", 2.2D));

    private MechanicValueDefs() {
    }

    /** The defined default of {@code key} in {@code set}, or {@code fallback} when none is defined. */
    public static double defaultValueOf(String set, String key, double fallback) {
        // An unknown set or key gives fallback. For example, defaultValueOf("turret_module_items",
        // "attack_range", 0) is 25 and an unknown key returns 0.
        Double value = DEFAULTS.getOrDefault(set, Map.of()).get(key);
        return value != null ? value : fallback;
    }
}
