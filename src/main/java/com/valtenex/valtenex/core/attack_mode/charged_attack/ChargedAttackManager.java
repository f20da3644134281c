package com.valtenex.valtenex.core.attack_mode.charged_attack;

import com.valtenex.valtenex.bootstrap.GyBuses;
import com.valtenex.valtenex.config.Config;
import com.valtenex.valtenex.core.attack_mode.PlayerAttackLockManager;
import com.valtenex.valtenex.core.defs.DefsRuntimeIndex;
import com.valtenex.valtenex.core.shield.DisableSystem;
import com.valtenex.valtenex.network.NetworkHandler;
import com.valtenex.valtenex.storage.PlayerStoreUtils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * 蓄力攻击状态机（服务端）：start 记录开始时刻，update 同步当前蓄力，release 返回自开始以来
 * 积累的蓄力（0 到 1，{@link #FULL_CHARGE_TICKS} 蓄满），cancel 丢弃。
 */
public final class ChargedAttackManager {
    public static final String MODULE = "charged_attack";
    /**
     * The charge reaches 1.0 after 40 ticks of PlayerAttackLockManager.serverTick(); 20 ticks give
     * 0.5.
     */
    public static final int FULL_CHARGE_TICKS = 40;

    /** Player -> server tick at which charging started. */
    private static final Map<UUID, Integer> CHARGE_START = new ConcurrentHashMap<>();

    private ChargedAttackManager() {
    }

    /** An equipped, enabled item of the config list or the defs set charged_attack_items. */
    public static boolean hasChargedAttack(ServerPlayer player) {
        for (ItemStack stack : PlayerStoreUtils.getEquippedStacks(player.getUUID())) {
            if (!stack.isEmpty()
                    && (Config.isChargedAttackItem(stack.getItem())
                    || DefsRuntimeIndex.current().isModuleItem(MODULE, stack.getItem()))
                    && !DisableSystem.isItemDisabled(player.getUUID(), stack)) {
                return true;
            }
        }
        return false;
    }

    public static void startCharging(ServerPlayer player) {
        UUID id = player.getUUID();
        // Starting again overwrites the earlier start tick, so the charge restarts from 0.
        CHARGE_START.put(id, PlayerAttackLockManager.serverTick());
        // Whatever the damage tracker holds for the player is dropped before the new charge
        // begins.
        ChargedAttackDamageTracker.removePlayer(id);
        GyBuses.INTERNAL.post(new ChargedAttackEvent(ChargedAttackEvent.Type.STARTED, player));
    }

    /** Tracks the charge built so far and shows it to the player. */
    public static void updateCharging(UUID playerId, ServerPlayer player) {
        Integer start = CHARGE_START.get(playerId);
        // A player who is not charging gets no tracker update and no sync packet.
        if (start == null) {
            return;
        }
        double charge = chargeSince(start);
        ChargedAttackDamageTracker.setChargeValue(playerId, charge);
        NetworkHandler.sendChargedAttackSyncToPlayer(player, charge);
    }

    /** Ends charging and returns the charge built since it started; 0 when not charging. */
    public static double releaseCharge(UUID playerId) {
        // The start tick is removed here, so a second release returns 0.
        Integer start = CHARGE_START.remove(playerId);
        return start == null ? 0.0D : chargeSince(start);
    }

    public static void cancelCharging(UUID playerId) {
        CHARGE_START.remove(playerId);
    }

    /** GyBuses.INTERNAL listener (EventWiring): a release ends charging and drops its tracked charge. */
    public static void onChargedAttack(ChargedAttackEvent event) {
        if (event.getType() == ChargedAttackEvent.Type.RELEASED) {
            UUID id = event.getPlayer().getUUID();
            // The start tick is dropped here as well, so a later releaseCharge for this player
            // returns 0.
            CHARGE_START.remove(id);
            ChargedAttackDamageTracker.removePlayer(id);
        }
    }

    private static double chargeSince(int startTick) {
        // The charge is clamped to 0..1. Ten ticks give 0.25, and 60 ticks give 1.0 rather than
        // 1.5. A start tick later than now gives 0.
        return Math.min(1.0D, Math.max(0, PlayerAttackLockManager.serverTick() - startTick) / (double) FULL_CHARGE_TICKS);
    }
}
