/*
 * Carries one charged-attack action code from a client and applies it to the sending player on the
 * network work queue. Each action changes state in ChargedAttackManager,
 * ChargedAttackDamageTracker or ChargedAttackSweepHandler, keyed by the player's UUID. The locked
 * start path, release, cancel and every sweep outcome send a charge sync of 0.0 to the player.
 * Messages with no sender, or from players without charged-attack ability, are ignored. Unknown
 * codes do nothing.
 */
package com.valtenex.valtenex.network.packet;

import com.valtenex.valtenex.bootstrap.GyBuses;
import com.valtenex.valtenex.core.attack_mode.PlayerAttackLockManager;
import com.valtenex.valtenex.core.attack_mode.burst_fire.BurstFireManager;
import com.valtenex.valtenex.core.attack_mode.charged_attack.ChargedAttackDamageTracker;
import com.valtenex.valtenex.core.attack_mode.charged_attack.ChargedAttackEvent;
import com.valtenex.valtenex.core.attack_mode.charged_attack.ChargedAttackManager;
import com.valtenex.valtenex.core.attack_mode.charged_attack.ChargedAttackSweepHandler;
import com.valtenex.valtenex.network.NetworkHandler;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/** 蓄力攻击系统的统一网络消息。 */
public class ChargedAttackMessage {

    /** 0=开始蓄力, 1=更新蓄力, 2=释放蓄力, 3=取消蓄力, 4=蓄力挥砍。 */
    private int action;

    /**
     * The no-arg constructor leaves action at 0, which is the start-charging code.
     */
    public ChargedAttackMessage() {}

    public ChargedAttackMessage(int action) {
        this.action = action;
    }

    /**
     * Reads the same VarInt that toBytes writes, with no range check, so an unknown code reaches
     * handle and matches no case.
     */
    public ChargedAttackMessage(FriendlyByteBuf buf) {
        this.action = buf.readVarInt();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeVarInt(this.action);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(
            () -> {
                // getSender is null when the message did not arrive from a server-side player
                // connection.
                ServerPlayer serverPlayer = context.getSender();
                if (serverPlayer == null) return;
                UUID playerId = serverPlayer.getUUID();

                // 没有蓄力攻击能力时忽略所有蓄力相关操作
                if (!ChargedAttackManager.hasChargedAttack(serverPlayer)) return;

                // Arrow cases do not fall through; a break inside a case block leaves the switch
                // early.
                switch (this.action) {
                    case 0 -> {
                        // 攻击锁定中: 取消蓄力, 改为对准星目标进行普通攻击。
                        if (PlayerAttackLockManager.isLocked(playerId)) {
                            ChargedAttackManager.cancelCharging(playerId);
                            Entity target = ChargedAttackSweepHandler.findTargetInCrosshair(serverPlayer, false);
                            if (target != null) {
                                serverPlayer.attack(target);
                            }
                            NetworkHandler.sendChargedAttackSyncToPlayer(serverPlayer, 0.0);
                            // Leaves the switch, so startCharging is skipped while the player is
                            // locked.
                            break;
                        }
                        ChargedAttackManager.startCharging(serverPlayer);
                    }
                    case 1 -> ChargedAttackManager.updateCharging(playerId, serverPlayer);
                    case 2 -> {
                        // The tracker's stored value is used first, and releaseCharge supplies the
                        // charge only when that value is zero or less. For example, a tracker
                        // value of 0.0 and a releaseCharge of 0.6 give 0.6 and post RELEASED. If
                        // both are 0.0, nothing is posted, but the raycast still runs with 0.0.
                        double chargeValue = ChargedAttackDamageTracker.getChargeValue(playerId);
                        if (chargeValue <= 0.0) chargeValue = ChargedAttackManager.releaseCharge(playerId);
                        if (chargeValue > 0.0) GyBuses.INTERNAL.post(new ChargedAttackEvent(ChargedAttackEvent.Type.RELEASED, serverPlayer));
                        ChargedAttackSweepHandler.damageNonLivingTargetsAlongRaycast(serverPlayer, chargeValue);
                        NetworkHandler.sendChargedAttackSyncToPlayer(serverPlayer, 0.0);
                    }
                    case 3 -> {
                        // Clears both the charging state and the tracked value, so neither source
                        // holds a charge for a later release.
                        ChargedAttackManager.cancelCharging(playerId);
                        ChargedAttackDamageTracker.removePlayer(playerId);
                        NetworkHandler.sendChargedAttackSyncToPlayer(serverPlayer, 0.0);
                    }
                    case 4 -> {
                        // 仅允许剑类武器触发
                        if (!ChargedAttackSweepHandler.isSwordItem(serverPlayer.getMainHandItem())) {
                            NetworkHandler.sendChargedAttackSyncToPlayer(serverPlayer, 0.0);
                            break;
                        }
                        // A lock or combo cooldown blocks the sweep without clearing any stored
                        // charge, unlike action 3.
                        if (PlayerAttackLockManager.isLocked(playerId) ||
                            BurstFireManager.isInComboCooldown(playerId)) {
                            NetworkHandler.sendChargedAttackSyncToPlayer(serverPlayer, 0.0);
                            break;
                        }
                        // Uses the same charge lookup as action 2, but the event, the sweep and
                        // the raycast damage all run only when the charge is positive.
                        double chargeValue = ChargedAttackDamageTracker.getChargeValue(playerId);
                        if (chargeValue <= 0.0) chargeValue = ChargedAttackManager.releaseCharge(playerId);
                        if (chargeValue > 0.0) {
                            GyBuses.INTERNAL.post(new ChargedAttackEvent(ChargedAttackEvent.Type.RELEASED, serverPlayer));
                            ChargedAttackSweepHandler.executeChargedSweepAttack(serverPlayer, chargeValue);
                            ChargedAttackSweepHandler.damageNonLivingTargetsAlongRaycast(serverPlayer, chargeValue);
                        }
                        NetworkHandler.sendChargedAttackSyncToPlayer(serverPlayer, 0.0);
                    }
                    // 默认/未知 action：忽略
                }
            }
        );
        // Marked handled at once; the queued work runs later on the main thread.
        context.setPacketHandled(true);
    }
}
