/*
 * Keeps a per-owner registry of portable turret entities in a static concurrent map, so that when
 * a player's attributes finish calculating, that player's turrets get their variant flags and
 * attributes refreshed. Turrets enter through register and leave through unregister or by lazy
 * pruning inside getLivePortableTurrets, which both sync paths use to pick their targets. The
 * whole map is cleared when the server stops.
 */
package com.valtenex.valtenex.core.entity.construct.turret;

import com.valtenex.valtenex.event.PlayerAttributesCalculatedEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

/**
 * 维护每个玩家持有的所有便捷炮塔实例。<br>
 *
 * <p>仅登记 portable 标志为 true 的炮塔，静态放置的炮塔不会进入这里。
 *
 * <p>监听两个 NeoForge 事件：
 * <ul>
 *   <li>{@link PlayerAttributesCalculatedEvent}：玩家属性计算完成后
 *       刷新所有该玩家持有的便捷炮塔。</li>
 *   <li>{@link ServerStoppingEvent}：关服时全量清理。</li>
 * </ul>
 */
@EventBusSubscriber(modid = "valtenex")
public final class PortableTurretManager {

    /**
     * Keyed by owner UUID; each value is a concurrent key set, so adds and removals can happen
     * while another caller iterates it. Sets emptied by unregister or a lookup are dropped from
     * the map.
     */
    private static final Map<UUID, Set<TurretConstructEntity>> PORTABLE_TURRETS = new ConcurrentHashMap<>();

    private PortableTurretManager() {}

    // ─── 注册 / 反注册 ──────────────────────────────────────────────────────

    /**
     * 把一座炮塔登记为该主人的便捷炮塔。仅在服务端生效，且炮塔的 portable 标志必须为 true，
     * 主人 UUID 不能为空。
     */
    public static void register(TurretConstructEntity turret) {
        // Null, non-portable and client-side turrets are ignored, so only server-side portable
        // entities are ever held.
        if (turret == null || !turret.isPortable() || turret.level().isClientSide) return;
        UUID ownerUUID = turret.getOwnerUUID();
        if (ownerUUID == null) return;
        // computeIfAbsent creates the owner's set atomically on first registration; registering
        // the same turret twice leaves one entry because the value is a set.
        PORTABLE_TURRETS.computeIfAbsent(ownerUUID, k -> ConcurrentHashMap.newKeySet()).add(turret);
    }

    /**
     * 从挂起表中移除该炮塔。任何调用方都可幂等调用（重复反注册无副作用）。
     * 主人未知时从所有主人的集合中移除。
     */
    public static void unregister(TurretConstructEntity turret) {
        if (turret == null) return;
        UUID ownerUUID = turret.getOwnerUUID();
        if (ownerUUID != null) {
            Set<TurretConstructEntity> set = PORTABLE_TURRETS.get(ownerUUID);
            if (set != null) {
                set.remove(turret);
                // The two-argument remove only drops the entry while it still maps to this exact
                // set.
                if (set.isEmpty()) PORTABLE_TURRETS.remove(ownerUUID, set);
            }
        } else {
            // Without an owner the turret cannot be found by key, so every owner's set is scanned;
            // sets emptied here stay in the map.
            for (Set<TurretConstructEntity> set : PORTABLE_TURRETS.values()) {
                set.remove(turret);
            }
        }
    }

    /**
     * 取出某主人仍然存活的全部便捷炮塔。同时清理已移除 / 不再便捷的引用。
     */
    public static List<TurretConstructEntity> getLivePortableTurrets(UUID ownerUUID) {
        Set<TurretConstructEntity> set = PORTABLE_TURRETS.get(ownerUUID);
        if (set == null || set.isEmpty()) return Collections.emptyList();
        List<TurretConstructEntity> alive = new ArrayList<>();
        // Pruning runs on the stored set itself, so stale references are gone for later calls too,
        // including turrets whose portable flag has been turned off.
        set.removeIf(t -> t == null || t.isRemoved() || !t.isPortable());
        for (TurretConstructEntity t : set) {
            // Turrets that are dead or dying are skipped for this call but stay in the set until
            // they are removed.
            if (t.isAlive() && !t.isDeadOrDying()) alive.add(t);
        }
        if (set.isEmpty()) PORTABLE_TURRETS.remove(ownerUUID, set);
        return alive;
    }

    // ─── 局部精细同步 ───────────────────────────────────────────────────────

    /**
     * 把玩家最新的变体位掩码广播给该玩家的所有便捷炮塔。
     */
    public static void syncVariantFlags(UUID ownerUUID, int flags) {
        for (TurretConstructEntity turret : getLivePortableTurrets(ownerUUID)) {
            turret.setVariantFlags(flags);
        }
    }

    /**
     * 强制刷新某主人所有便捷炮塔的变体位掩码与最终属性。
     * 由 {@link PlayerAttributesCalculatedEvent} 触发。
     */
    public static void refreshAttributesForOwner(UUID ownerUUID) {
        // The flags are read once for the owner and set on each turret before that turret's
        // attribute refresh.
        int variantFlags = TurretVariantManager.getVariantFlags(ownerUUID);
        for (TurretConstructEntity turret : getLivePortableTurrets(ownerUUID)) {
            turret.setVariantFlags(variantFlags);
            turret.refreshConstructAttributes();
        }
    }

    // ─── 事件订阅 ───────────────────────────────────────────────────────────

    /**
     * 玩家属性计算完成 → 批量刷新所有便捷炮塔的属性。
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onPlayerAttributesCalculated(PlayerAttributesCalculatedEvent event) {
        // LOW priority runs this after listeners of normal or higher priority on the same event.
        refreshAttributesForOwner(event.getPlayerUUID());
    }

    /**
     * 服务端关停时清空整个挂起表。
     */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        clearAll();
    }

    public static void clearAll() {
        PORTABLE_TURRETS.clear();
    }
}
