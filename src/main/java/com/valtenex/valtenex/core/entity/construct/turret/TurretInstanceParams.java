/*
 * Resolves per-item numeric turret parameters from the mechanic-value definitions of the
 * turret_module_items set, either on the server or on the client from registry data. Each lookup
 * first builds a fallback for the key, passing the DEFAULT_ constant to MechanicValueDefs as the
 * default to use for that set and key. It then asks DefsManager for the item's value, handing that
 * fallback along. Two helpers turn the raw double into clamped integers for build time and
 * instance count.
 */
package com.valtenex.valtenex.core.entity.construct.turret;

import com.valtenex.valtenex.core.defs.DefsManager;
import com.valtenex.valtenex.core.defs.MechanicValueDefs;

import javax.annotation.Nullable;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;

/**
 * 按具体炮台物品聚合的运行参数（倍率/建造时间等）提供者。
 * <p>
 *     所有数值都从 {@link DefsManager} 解析。
 * </p>
 */
public final class TurretInstanceParams {

    /**
     * Every lookup in this class goes through this one set name, for both the fallback and the
     * per-item value.
     */
    public static final String MECHANIC_SET = "turret_module_items";
    public static final String KEY_BUILD_TIME = "build_time";
    public static final String KEY_BASE_HEALTH = "base_health";
    public static final String KEY_BASE_DAMAGE = "base_damage";
    public static final String KEY_BASE_COUNT = "base_count";
    public static final String KEY_ATTACK_INTERVAL = "attack_interval";
    public static final String KEY_ATTACK_RANGE = "attack_range";
    public static final String KEY_DEGEN_PER_SECOND = "degen_per_second";
    public static final String KEY_SHOTS_PER_BURST = "shots_per_burst";
    public static final String KEY_RELOAD_DURATION_SECONDS = "reload_duration_seconds";

    public static final double DEFAULT_BUILD_TIME = 600.0D;
    public static final double DEFAULT_BASE_HEALTH = 30.0D;
    public static final double DEFAULT_BASE_DAMAGE = 0.35D;
    public static final double DEFAULT_BASE_COUNT = 1.0D;
    public static final double DEFAULT_ATTACK_INTERVAL = 0.15384615384615385D;
    public static final double DEFAULT_ATTACK_RANGE = 25.0D;
    public static final double DEFAULT_DEGEN_PER_SECOND = 1.0D;
    public static final double DEFAULT_SHOTS_PER_BURST = 64.0D;
    public static final double DEFAULT_RELOAD_DURATION_SECONDS = 1.5D;

    private TurretInstanceParams() {
    }

    /**
     * Server-side lookup. The fallback is computed first and passed to DefsManager together with
     * the item id, the set and the key. The server argument may be null.
     */
    public static double resolve(@Nullable MinecraftServer server, String itemId, String paramKey) {
        double fallback = fallbackFor(paramKey);
        return DefsManager.resolveMechanicValueForItem(server, itemId, MECHANIC_SET, paramKey, fallback);
    }

    /**
     * Client counterpart that reads from the given RegistryAccess instead of a server. It builds
     * the same fallbacks, so both sides start from the same defaults for the nine listed keys.
     */
    public static double resolveClient(RegistryAccess access, String itemId, String paramKey) {
        double fallback = fallbackFor(paramKey);
        return DefsManager.clientResolveMechanicValueForItem(access, itemId, MECHANIC_SET, paramKey, fallback);
    }

    /**
     * Only the nine KEY_ constants get a set default; any other key gets 0.0 as its fallback.
     */
    private static double fallbackFor(String paramKey) {
        return switch (paramKey) {
            case KEY_BUILD_TIME -> MechanicValueDefs.defaultValueOf(MECHANIC_SET, KEY_BUILD_TIME, DEFAULT_BUILD_TIME);
            case KEY_BASE_HEALTH -> MechanicValueDefs.defaultValueOf(MECHANIC_SET, KEY_BASE_HEALTH, DEFAULT_BASE_HEALTH);
            case KEY_BASE_DAMAGE -> MechanicValueDefs.defaultValueOf(MECHANIC_SET, KEY_BASE_DAMAGE, DEFAULT_BASE_DAMAGE);
            case KEY_BASE_COUNT -> MechanicValueDefs.defaultValueOf(MECHANIC_SET, KEY_BASE_COUNT, DEFAULT_BASE_COUNT);
            case KEY_ATTACK_INTERVAL -> MechanicValueDefs.defaultValueOf(MECHANIC_SET, KEY_ATTACK_INTERVAL, DEFAULT_ATTACK_INTERVAL);
            case KEY_ATTACK_RANGE -> MechanicValueDefs.defaultValueOf(MECHANIC_SET, KEY_ATTACK_RANGE, DEFAULT_ATTACK_RANGE);
            case KEY_DEGEN_PER_SECOND -> MechanicValueDefs.defaultValueOf(MECHANIC_SET, KEY_DEGEN_PER_SECOND, DEFAULT_DEGEN_PER_SECOND);
            case KEY_SHOTS_PER_BURST -> MechanicValueDefs.defaultValueOf(MECHANIC_SET, KEY_SHOTS_PER_BURST, DEFAULT_SHOTS_PER_BURST);
            case KEY_RELOAD_DURATION_SECONDS -> MechanicValueDefs.defaultValueOf(MECHANIC_SET, KEY_RELOAD_DURATION_SECONDS, DEFAULT_RELOAD_DURATION_SECONDS);
            default -> 0.0D;
        };
    }

    /**
     * Rounds to the nearest whole number and clamps to at least 1. 600.0 gives 600, while 0.4
     * rounds to 0 and is raised to 1, so the result is never zero or negative.
     */
    public static int getBuildTime(@Nullable MinecraftServer server, String itemId) {
        return Math.max(1, (int) Math.round(resolve(server, itemId, KEY_BUILD_TIME)));
    }

    /**
     * Truncates toward zero instead of rounding and never goes below 0. 2.9 gives 2, and -1.5
     * gives -1, which is raised to 0. TurretManager registers this as each item's instance quota.
     */
    public static int getBaseCount(@Nullable MinecraftServer server, String itemId) {
        return Math.max(0, (int) resolve(server, itemId, KEY_BASE_COUNT));
    }
}
