/*
 * Works out for each player which turret variant modules are equipped, caches the result as a
 * bitmask, and turns it into dynamic attribute bonuses and turret state. A recalculation (the
 * attributes-calculated event or the public apply method) scans the equipped stacks and stores the
 * flags. It then pushes them onto live placed and portable turrets and sets or removes the scaled
 * attributes. Other code reads the cached flags and the tunable values through the static getters,
 * and a scheduled task uses the same cache every 10 ticks to heal players standing near their own
 * point-defense turret. The cache is shared static state, emptied per player on logout or all at
 * once by clearAll.
 */
package com.valtenex.valtenex.core.entity.construct.turret;

import com.valtenex.valtenex.config.Config;
import com.valtenex.valtenex.core.TickScheduler;
import com.valtenex.valtenex.core.attribute.AttributeManager;
import com.valtenex.valtenex.core.defs.DefsManager;
import com.valtenex.valtenex.core.defs.MechanicValueDefs;
import com.valtenex.valtenex.core.entity.construct.ConstructManager;
import com.valtenex.valtenex.core.level.ModLevelManager;
import com.valtenex.valtenex.core.modifier.player.health.PlayerHealthManager;
import com.valtenex.valtenex.core.shield.DisableSystem;
import com.valtenex.valtenex.core.shield.ShieldManager;
import com.valtenex.valtenex.core.shield_transfer.ShieldTransferManager;
import com.valtenex.valtenex.event.PlayerAttributesCalculatedEvent;
import com.valtenex.valtenex.storage.PlayerStoreUtils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * 炮台变体规则引擎。
 *
 * <p>按"已装备"的模块动态下发 turret 构装属性：
 * <ul>
 *   <li>点防模块 → 炮台生命 +% per mod 等级 + 附近回血 / 回护盾</li>
 *   <li>战争机械模块 → 攻速 / 炮塔旋转速度 +% per mod 等级</li>
 * </ul>
 *
 * <p>变体标记每位玩家缓存一份，并同步到所有存续 turret 实体。
 * flag 位：1 = 战争机械，2 = 点防。
 */
@EventBusSubscriber(modid = "valtenex")
public final class TurretVariantManager {

    /**
     * Static-only holder that is never instantiated.
     */
    private TurretVariantManager() {}

    /**
     * Mechanic set ids serve two purposes: an item whose effective special sets contain one counts
     * as that module, and the same id scopes the lookup of that module's tunable values.
     */
    public static final String SET_POINT_DEFENSE = "turret_point_defense_items";
    public static final String SET_WAR_MACHINE = "turret_war_machine_items";

    /**
     * Value keys inside the point-defense set, each paired with the code default used when neither
     * the defs nor MechanicValueDefs supply a value.
     */
    public static final String KEY_PD_HEALTH_PER_LEVEL = "health_per_level";
    public static final String KEY_PD_HEAL_RADIUS = "heal_radius";
    public static final String KEY_PD_HEALTH_REGEN = "health_regen_per_second";
    public static final String KEY_PD_SHIELD_REGEN = "shield_regen_per_second";
    public static final String KEY_PD_SHIELD_POWER_BONUS = "shield_power_bonus";
    public static final String KEY_PD_SHIELD_RADIUS_BONUS = "shield_radius_bonus";
    public static final double DEFAULT_PD_HEALTH_PER_LEVEL = 0.02D;
    public static final double DEFAULT_PD_HEAL_RADIUS = 5.0D;
    public static final double DEFAULT_PD_HEALTH_REGEN = 0.6D;
    public static final double DEFAULT_PD_SHIELD_REGEN = 0.6D;
    public static final double DEFAULT_PD_SHIELD_POWER_BONUS = 0.30D;
    public static final double DEFAULT_PD_SHIELD_RADIUS_BONUS = 0.30D;
    /**
     * Value keys inside the war-machine set; the missile entries are read only through the missile
     * getters below, which round and clamp them.
     */
    public static final String KEY_WM_FIRE_RATE_PER_LEVEL = "fire_rate_per_level";
    public static final String KEY_WM_ROTATION_PER_LEVEL = "rotation_speed_per_level";
    public static final String KEY_WM_MISSILE_INTERVAL_TICKS = "missile_interval_ticks";
    public static final String KEY_WM_MISSILE_BASE_PAIRS = "missile_base_pairs";
    public static final String KEY_WM_MISSILE_LEVELS_PER_PAIR = "missile_levels_per_pair";
    public static final String KEY_WM_MISSILE_MAX_PAIRS = "missile_max_pairs";
    public static final String KEY_WM_MISSILE_DAMAGE_RATIO = "missile_damage_ratio";
    public static final String KEY_WM_MISSILE_BLAST_RADIUS = "missile_blast_radius";
    public static final double DEFAULT_WM_FIRE_RATE_PER_LEVEL = 0.02D;
    public static final double DEFAULT_WM_ROTATION_PER_LEVEL = 0.02D;
    public static final double DEFAULT_WM_MISSILE_INTERVAL_TICKS = 80.0D;
    public static final double DEFAULT_WM_MISSILE_BASE_PAIRS = 1.0D;
    public static final double DEFAULT_WM_MISSILE_LEVELS_PER_PAIR = 4.0D;
    public static final double DEFAULT_WM_MISSILE_MAX_PAIRS = 15.0D;
    public static final double DEFAULT_WM_MISSILE_DAMAGE_RATIO = 1.0D;
    public static final double DEFAULT_WM_MISSILE_BLAST_RADIUS = 2.2D;

    /**
     * Namespace and attribute id pairs under which the dynamic bonuses are set and later removed;
     * set and remove must use the same pair, or a stale bonus would remain on the player.
     */
    private static final String NS_POINT_DEFENSE = "turret_point_defense";
    private static final String NS_WAR_MACHINE = "turret_war_machine";
    private static final String ATTR_PD_HEALTH_PERCENT = "construct_turret_point_defense_health_percent";
    private static final String ATTR_WM_ATTACK_SPEED_PERCENT = "construct_turret_war_machine_attack_speed_percent";
    private static final String ATTR_WM_ROTATION_SPEED_PERCENT = "construct_turret_war_machine_rotation_speed_percent";
    /** 点防回血/回护盾 tick 间隔：每 10 tick 一次。 */
    private static final int POINT_DEFENSE_REGEN_INTERVAL_TICKS = 10;

    /** 缓存 uuid → 变体 flag（位掩码）。0 表示无任何变体模块。 */
    private static final Map<UUID, Integer> PLAYER_VARIANT_FLAGS = new ConcurrentHashMap<>();

    /** 注册点防炮台附近回血（经 TickScheduler 节流）。 */
    static {
        // Registration runs once, when the class is initialized, and hooks the nearby-regen task
        // to the scheduler at the 10-tick interval.
        TickScheduler.register("turret_point_defense_regen", POINT_DEFENSE_REGEN_INTERVAL_TICKS,
                TurretVariantManager::tickPointDefenseNearbyRegen);
    }

    // ── 事件钩子 ───────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onAttributesCalculated(PlayerAttributesCalculatedEvent event) {
        UUID playerUUID = event.getPlayerUUID();
        ServerPlayer player = event.getPlayer();
        // The event may carry no ServerPlayer; in that case the server comes from the lifecycle
        // hooks and may itself be null, which detectVariantFlags and the value lookups accept.
        MinecraftServer server = player != null ? player.getServer() : ServerLifecycleHooks.getCurrentServer();
        int flags = detectVariantFlags(server, playerUUID);
        // The cache is updated before the sync and the apply step, so any getVariantFlags call
        // from here on sees the fresh mask.
        PLAYER_VARIANT_FLAGS.put(playerUUID, flags);
        syncExistingTurrets(playerUUID, flags);

        if (player != null) {
            applyTurretVariantBonuses(player, flags);
        } else {
            // Without a player object the bonuses are still written by UUID alone, so offline or
            // not-yet-attached players keep consistent attributes.
            applyDynamicAttributesForUuid(server, playerUUID, flags);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Dropping the entry makes hasCachedVariantFlags false and getVariantFlags return 0 for
        // this player until the next recalculation.
        PLAYER_VARIANT_FLAGS.remove(event.getEntity().getUUID());
    }

    /** 重新检测玩家装备的变体 flag，缓存并同步到存续 turret，再下发动态属性。 */
    public static void applyTurretVariantBonuses(ServerPlayer player) {
        // Same pipeline as the event handler but always with a live player: detect, cache, sync
        // turrets, apply bonuses.
        UUID uuid = player.getUUID();
        int flags = detectVariantFlags(player.getServer(), uuid);
        PLAYER_VARIANT_FLAGS.put(uuid, flags);
        syncExistingTurrets(uuid, flags);
        applyTurretVariantBonuses(player, flags);
    }

    // ── 内部 ───────────────────────────────────────────────────────────────────

    private static void applyTurretVariantBonuses(ServerPlayer player, int flags) {
        // Thin bridge so both paths end in the UUID-based attribute writer.
        applyDynamicAttributesForUuid(player.getServer(), player.getUUID(), flags);
    }

    private static void applyDynamicAttributesForUuid(@Nullable MinecraftServer server,
                                                      UUID playerUUID,
                                                      int flags) {
        // Negative levels clamp to 0, and each per-level value also clamps to 0, so a bonus is
        // never negative; for example, level 10 with health_per_level 0.02 gives 0.2.
        int modLevel = Math.max(0, ModLevelManager.getModLevel(playerUUID));

        // 2 = 点防
        if ((flags & TurretConstructEntity.VARIANT_POINT_DEFENSE) != 0) {
            double healthPerLevel = resolveValue(server, playerUUID, SET_POINT_DEFENSE,
                    KEY_PD_HEALTH_PER_LEVEL, DEFAULT_PD_HEALTH_PER_LEVEL);
            AttributeManager.setDynamicAttribute(playerUUID, NS_POINT_DEFENSE, ATTR_PD_HEALTH_PERCENT,
                    modLevel * Math.max(0.0D, healthPerLevel));
        } else {
            // Removing the attribute when the bit is clear takes away the bonus of a module that
            // is no longer equipped.
            AttributeManager.removeDynamicAttribute(playerUUID, NS_POINT_DEFENSE, ATTR_PD_HEALTH_PERCENT);
        }

        // 1 = 战争机械
        if ((flags & TurretConstructEntity.VARIANT_WAR_MACHINE) != 0) {
            // Fire rate and rotation scale independently; with the defaults, level 10 gives 0.2
            // for each attribute.
            double ratePerLevel = resolveValue(server, playerUUID, SET_WAR_MACHINE,
                    KEY_WM_FIRE_RATE_PER_LEVEL, DEFAULT_WM_FIRE_RATE_PER_LEVEL);
            double rotationPerLevel = resolveValue(server, playerUUID, SET_WAR_MACHINE,
                    KEY_WM_ROTATION_PER_LEVEL, DEFAULT_WM_ROTATION_PER_LEVEL);
            AttributeManager.setDynamicAttribute(playerUUID, NS_WAR_MACHINE, ATTR_WM_ATTACK_SPEED_PERCENT,
                    modLevel * Math.max(0.0D, ratePerLevel));
            AttributeManager.setDynamicAttribute(playerUUID, NS_WAR_MACHINE, ATTR_WM_ROTATION_SPEED_PERCENT,
                    modLevel * Math.max(0.0D, rotationPerLevel));
        } else {
            // Both war-machine attributes are removed together, matching how they are set.
            AttributeManager.removeDynamicAttribute(playerUUID, NS_WAR_MACHINE, ATTR_WM_ATTACK_SPEED_PERCENT);
            AttributeManager.removeDynamicAttribute(playerUUID, NS_WAR_MACHINE, ATTR_WM_ROTATION_SPEED_PERCENT);
        }
    }

    /**
     * Starts from 0 and only ORs bits in, so the result holds exactly the variants found on at
     * least one equipped stack.
     */
    private static int detectVariantFlags(@Nullable MinecraftServer server, UUID playerUUID) {
        int flags = 0;
        for (ItemStack stack : PlayerStoreUtils.getEquippedStacks(playerUUID)) {
            // Empty stacks and stacks the DisableSystem marks as disabled for this player count as
            // not equipped.
            if (stack.isEmpty() || DisableSystem.isItemDisabled(playerUUID, stack)) {
                continue;
            }
            Item item = stack.getItem();
            // The registry id string is the key the defs lookup uses to find an item's special
            // mechanic sets.
            String itemId = BuiltInRegistries.ITEM.getKey(item).toString();
            // An item matches through the config item list or through its defs sets; with a null
            // server only the config list is consulted. One item can set both bits.
            if (Config.isTurretWarMachineModuleItem(item)
                    || (server != null && DefsManager.getEffectiveSpecialMechanicSets(server, itemId).contains(SET_WAR_MACHINE))) {
                flags |= TurretConstructEntity.VARIANT_WAR_MACHINE;
            }
            if (Config.isTurretPointDefenseModuleItem(item)
                    || (server != null && DefsManager.getEffectiveSpecialMechanicSets(server, itemId).contains(SET_POINT_DEFENSE))) {
                flags |= TurretConstructEntity.VARIANT_POINT_DEFENSE;
            }
        }
        return flags;
    }

    /** 把当前变体 flag 应用到所有存续 turret 实体（含便携炮台）。 */
    private static void syncExistingTurrets(UUID playerUUID, int flags) {
        // Only turrets that are TurretConstructEntity instances and still alive get the new flags;
        // other entries in the map are ignored.
        Map<UUID, Entity> map =
                ConstructManager.getInstance().getActiveConstructEntities(playerUUID, "turret");
        if (map != null && !map.isEmpty()) {
            for (Entity entity : map.values()) {
                if (entity instanceof TurretConstructEntity turret && turret.isAlive()) {
                    turret.setVariantFlags(flags);
                }
            }
        }
        // Portable turrets are synced separately, even when the placed-turret map is null or
        // empty.
        PortableTurretManager.syncVariantFlags(playerUUID, flags);
    }

    /** 查询某玩家的变体 flag（缓存，未缓存时为 0）。 */
    public static int getVariantFlags(UUID playerUUID) {
        // An unknown player reads as 0, the same as one with no modules; hasCachedVariantFlags
        // tells the two apart.
        return PLAYER_VARIANT_FLAGS.getOrDefault(playerUUID, 0);
    }

    /** 是否已缓存变体状态。未缓存时调用方不能把 0 当成有效结论。 */
    public static boolean hasCachedVariantFlags(UUID playerUUID) {
        return PLAYER_VARIANT_FLAGS.containsKey(playerUUID);
    }

    public static boolean hasPointDefense(UUID playerUUID) {
        // Both checks read the cache only and never rescan equipment.
        return (getVariantFlags(playerUUID) & TurretConstructEntity.VARIANT_POINT_DEFENSE) != 0;
    }

    public static boolean hasWarMachine(UUID playerUUID) {
        return (getVariantFlags(playerUUID) & TurretConstructEntity.VARIANT_WAR_MACHINE) != 0;
    }

    // ── 点防炮台护盾强度加成 ─────────────────────────────────────────────

    /**
     * 点防炮台护盾强度乘区。
     *
     * <p>炮台存活、带点防变体且受主人护盾转移保护时，按词条 {@code shield_power_bonus}
     * 计算倍率；否则返回 1.0。
     *
     * @param anchor 护盾锚定实体
     */
    public static double getPointDefenseShieldPowerMultiplier(@Nullable LivingEntity anchor) {
        // The bonus needs every condition to hold: a living point-defense turret whose owner is
        // known and whose owner's shield transfer currently protects it. Any failure gives the
        // neutral 1.0.
        if (!(anchor instanceof TurretConstructEntity turret) || !turret.isAlive() || !turret.hasPointDefense()) {
            return 1.0;
        }
        UUID ownerUuid = turret.getOwnerUUID();
        if (ownerUuid == null) return 1.0;
        if (!ShieldTransferManager.isEntityProtected(ownerUuid, turret.getUUID())) {
            return 1.0;
        }

        // The lookup is keyed on the owner, so the turret's bonus follows its owner's defs values.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        double bonusPerLevel = resolveValue(server, ownerUuid, SET_POINT_DEFENSE,
                KEY_PD_SHIELD_POWER_BONUS, DEFAULT_PD_SHIELD_POWER_BONUS);
        // Once the checks above pass, the two boolean arguments are always true and only the
        // resolved bonus changes the result.
        return TurretAimMath.computePointDefenseShieldMultiplier(true, true, bonusPerLevel);
    }

    /**
     * 点防炮台护盾半径乘区（词条 {@code shield_radius_bonus}）。
     *
     * <p>条件与 {@link #getPointDefenseShieldPowerMultiplier} 相同，不满足时返回 1.0（无加成）。
     */
    public static double getPointDefenseShieldRadiusMultiplier(@Nullable LivingEntity anchor) {
        if (!(anchor instanceof TurretConstructEntity turret) || !turret.isAlive() || !turret.hasPointDefense()) {
            return 1.0;
        }
        UUID ownerUuid = turret.getOwnerUUID();
        if (ownerUuid == null) return 1.0;
        if (!ShieldTransferManager.isEntityProtected(ownerUuid, turret.getUUID())) {
            return 1.0;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        double bonusPerLevel = resolveValue(server, ownerUuid, SET_POINT_DEFENSE,
                KEY_PD_SHIELD_RADIUS_BONUS, DEFAULT_PD_SHIELD_RADIUS_BONUS);
        // Same helper and the same guards as the power multiplier, fed the radius bonus instead.
        return TurretAimMath.computePointDefenseShieldMultiplier(true, true, bonusPerLevel);
    }

    // ── 战争机械：导弹词条访问 ────────────────────────────────────────────

    public static int getMissileIntervalTicks(@Nullable MinecraftServer server, UUID playerUUID) {
        // The value is rounded to whole ticks and floored at 10; for example, a configured 4.4
        // rounds to 4 and becomes 10, while the default 80 stays 80.
        return Math.max(10, (int) Math.round(resolveValue(server, playerUUID, SET_WAR_MACHINE,
                KEY_WM_MISSILE_INTERVAL_TICKS, DEFAULT_WM_MISSILE_INTERVAL_TICKS)));
    }

    public static int getMissileBasePairs(@Nullable MinecraftServer server, UUID playerUUID) {
        // Zero is allowed here, unlike the levels-per-pair and max-pairs counts.
        return Math.max(0, (int) Math.round(resolveValue(server, playerUUID, SET_WAR_MACHINE,
                KEY_WM_MISSILE_BASE_PAIRS, DEFAULT_WM_MISSILE_BASE_PAIRS)));
    }

    public static int getMissileLevelsPerPair(@Nullable MinecraftServer server, UUID playerUUID) {
        // Floored at 1, so a configured 0 or negative value becomes 1 after rounding.
        return Math.max(1, (int) Math.round(resolveValue(server, playerUUID, SET_WAR_MACHINE,
                KEY_WM_MISSILE_LEVELS_PER_PAIR, DEFAULT_WM_MISSILE_LEVELS_PER_PAIR)));
    }

    public static int getMissileMaxPairs(@Nullable MinecraftServer server, UUID playerUUID) {
        // Floored at 1 after rounding; the default is 15.
        return Math.max(1, (int) Math.round(resolveValue(server, playerUUID, SET_WAR_MACHINE,
                KEY_WM_MISSILE_MAX_PAIRS, DEFAULT_WM_MISSILE_MAX_PAIRS)));
    }

    public static double getMissileDamageRatio(@Nullable MinecraftServer server, UUID playerUUID) {
        // Only clamped to be non-negative, not rounded, so fractional ratios pass through.
        return Math.max(0.0D, resolveValue(server, playerUUID, SET_WAR_MACHINE,
                KEY_WM_MISSILE_DAMAGE_RATIO, DEFAULT_WM_MISSILE_DAMAGE_RATIO));
    }

    public static double getMissileBlastRadius(@Nullable MinecraftServer server, UUID playerUUID) {
        // Floored at 0.5 and not rounded; the default of 2.2 passes unchanged.
        return Math.max(0.5D, resolveValue(server, playerUUID, SET_WAR_MACHINE,
                KEY_WM_MISSILE_BLAST_RADIUS, DEFAULT_WM_MISSILE_BLAST_RADIUS));
    }

    /** 统一词条访问入口：回退到 MechanicValueDefs 默认值或代码默认值。 */
    private static double resolveValue(@Nullable MinecraftServer server,
                                       UUID playerUUID,
                                       String mechanicSet,
                                       String key,
                                       double fallback) {
        // Two-level fallback: the MechanicValueDefs default for this set and key is tried first,
        // then the code constant, and the result is what DefsManager resolves when no per-player
        // value applies.
        return DefsManager.resolveMechanicValue(server, playerUUID, mechanicSet, key,
                MechanicValueDefs.defaultValueOf(mechanicSet, key, fallback));
    }

    // ── 点防炮台附近自动回血 / 回护盾 ───────────────────────────────────────

    /**
     * 每 10 tick：玩家在 {@code heal_radius} 内有自己的点防炮台时，按
     * {@code health_regen_per_second × 0.5} 回复生命（封顶玩家生命上限），
     * 并按 {@code shield_regen_per_second × 0.5} 回复护盾。
     */
    private static void tickPointDefenseNearbyRegen() {
        // Does nothing while no server is running.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // Converts the run interval into seconds at 20 ticks per second: 10 / 20 = 0.5, so
        // per-second rates are halved per run.
        double perTickSeconds = POINT_DEFENSE_REGEN_INTERVAL_TICKS / 20.0D;

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!player.isAlive() || player.isSpectator()) continue;
            UUID uuid = player.getUUID();
            // Relies on the cached flags, so a player whose flags have not been calculated yet is
            // skipped.
            if (!hasPointDefense(uuid)) continue;

            double radius = Math.max(0.0D, resolveValue(server, uuid, SET_POINT_DEFENSE,
                    KEY_PD_HEAL_RADIUS, DEFAULT_PD_HEAL_RADIUS));
            // A radius of 0 or a negative configured radius disables the effect for that player.
            if (radius <= 0.0D) continue;

            if (!isNearOwnPointDefenseTurret(player, radius)) continue;

            double regenPerSec = Math.max(0.0D, resolveValue(server, uuid, SET_POINT_DEFENSE,
                    KEY_PD_HEALTH_REGEN, DEFAULT_PD_HEALTH_REGEN));
            // With the default 0.6 per second, each run heals 0.3.
            double healAmount = regenPerSec * perTickSeconds;
            if (healAmount > 0.0D) {
                double maxHp = PlayerHealthManager.getPlayerHealthCap(player);
                // Skips dead players and players already at the cap; the cap comes from
                // PlayerHealthManager rather than the vanilla max health.
                if (player.getHealth() > 0.0F && player.getHealth() < maxHp) {
                    // Clamps so healing never goes past the cap; at 19.9 health with a cap of 20,
                    // only 0.1 is healed.
                    float actual = (float) Math.min(healAmount, maxHp - player.getHealth());
                    if (actual > 0.0F) player.heal(actual);
                }
            }

            double shieldRegenPerSec = Math.max(0.0D, resolveValue(server, uuid, SET_POINT_DEFENSE,
                    KEY_PD_SHIELD_REGEN, DEFAULT_PD_SHIELD_REGEN));
            double shieldAmount = shieldRegenPerSec * perTickSeconds;
            // Shield is added only to players who have some shield capacity; the default gives 0.3
            // per run.
            if (shieldAmount > 0.0D && ShieldManager.getMaxShield(uuid) > 0.0D) {
                ShieldManager.addShield(uuid, shieldAmount);
            }
        }

    }

    private static boolean isNearOwnPointDefenseTurret(ServerPlayer player, double radius) {
        // Squared distances avoid a square root; a radius of 5 compares against 25.
        double radiusSqr = radius * radius;
        Map<UUID, Entity> turrets =
                ConstructManager.getInstance().getActiveConstructEntities(player.getUUID(), "turret");
        if (turrets != null && !turrets.isEmpty()) {
            for (Entity entity : turrets.values()) {
                // A placed turret qualifies only if it is alive, not dying, has the point-defense
                // variant and is in the player's own level, since distances across levels are
                // meaningless.
                if (entity instanceof TurretConstructEntity turret
                        && turret.isAlive() && !turret.isDeadOrDying()
                        && turret.hasPointDefense()
                        && turret.level() == player.level()
                        && turret.distanceToSqr(player) <= radiusSqr) {
                    // Returns on the first match, so the turret checks stop early.
                    return true;
                }
            }
        }

        // Portable turrets are checked second, with the same variant, level and distance tests but
        // without the alive and dying checks used for placed ones.
        for (TurretConstructEntity turret : PortableTurretManager.getLivePortableTurrets(player.getUUID())) {
            if (turret.hasPointDefense()
                    && turret.level() == player.level()
                    && turret.distanceToSqr(player) <= radiusSqr) {
                return true;
            }
        }
        return false;
    }

    /** 清空缓存。 */
    public static void clearAll() {
        // Only the flag cache is emptied; dynamic attributes already set are not removed here.
        PLAYER_VARIANT_FLAGS.clear();
    }


}
