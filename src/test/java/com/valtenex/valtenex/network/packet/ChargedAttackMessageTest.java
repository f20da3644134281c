/*
 * Calls ChargedAttackMessage.handle directly with a NetworkEvent.Context for the console player
 * and reads the results from events, sync payloads and trackers. Events are collected from
 * GyBuses.INTERNAL, and coal set as the charged-attack item is worn on the head. In this test
 * action 0 starts a charge, 1 updates it, 4 releases it as a sweep and 3 cancels it. Under an
 * attack lock, action 0 must attack the target in the crosshair instead of starting a charge.
 */
package com.valtenex.valtenex.network.packet;

import com.valtenex.valtenex.bootstrap.GyBuses;
import com.valtenex.valtenex.config.Config;
import com.valtenex.valtenex.core.attack_mode.PlayerAttackLockManager;
import com.valtenex.valtenex.core.attack_mode.charged_attack.ChargedAttackDamageTracker;
import com.valtenex.valtenex.core.attack_mode.charged_attack.ChargedAttackEvent;
import com.valtenex.valtenex.core.attack_mode.charged_attack.ChargedAttackManager;
import com.valtenex.valtenex.network.NetworkTestHost;

import host.server.HostServer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.network.NetworkEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J25: each ChargedAttackMessage action handled in a player's context does what the message says. */
class ChargedAttackMessageTest {

    /**
     * Handles the message in the player's context on SERVER_WORK, then ticks once so its effects
     * and the sync payload can be read.
     */
    private static void send(HostServer host, ServerPlayer player, int action) {
        new ChargedAttackMessage(action).handle(() -> new NetworkEvent.Context(player, NetworkRegistry.SERVER_WORK));
        host.tick(1);
    }

    /**
     * Reads the charge from the last charged_attack_sync payload the player received.
     */
    private static double charge(ServerPlayer player) {
        return NetworkTestHost.<ChargedAttackSyncPayload>last(player, "charged_attack_sync").charge();
    }

    @Test
    void startUpdateReleaseSweepCancelAndLock() {
        HostServer host = NetworkTestHost.start();
        Config.CHARGED_ATTACK_ITEMS.set(List.of("minecraft:coal"));
        List<ChargedAttackEvent.Type> events = new ArrayList<>();
        GyBuses.INTERNAL.addListener(ChargedAttackEvent.class, e -> events.add(e.getType()));
        try {
            ServerPlayer player = host.player();
            // Without coal worn, start is ignored and no event fires.
            send(host, player, 0);
            assertTrue(events.isEmpty(), "no charged-attack item: ignored");

            // Coal in the head slot makes the player count as holding a charged-attack item; the
            // iron sword goes in the main hand.
            player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.COAL));
            player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
            send(host, player, 0);
            // The start's own tick plus these 19 give 20 ticks before the update, which must read
            // as a charge of 0.5 within 0.051.
            host.tick(19);
            send(host, player, 1);
            assertEquals(0.5D, charge(player), 0.051D);
            // The synced charge must equal the value held by ChargedAttackDamageTracker.
            assertEquals(charge(player), ChargedAttackDamageTracker.getChargeValue(player.getUUID()));

            host.run("summon minecraft:zombie " + player.getX() + " " + player.getY() + " " + (player.getZ() + 2));
            // The zombie summoned 2 blocks ahead is found among zombies within 4 blocks of the
            // player's box.
            Zombie zombie = player.level().getEntitiesOfClass(Zombie.class, player.getBoundingBox().inflate(4), z -> true).get(0);
            // The sweep release must hurt the zombie and reset the charge; the update fired no
            // event, so only STARTED and RELEASED are recorded.
            send(host, player, 4);
            assertTrue(zombie.getHealth() < zombie.getMaxHealth(), "the sweep hit the zombie");
            assertEquals(0.0D, charge(player));
            assertEquals(List.of(ChargedAttackEvent.Type.STARTED, ChargedAttackEvent.Type.RELEASED), events);
            assertEquals(0.0D, ChargedAttackDamageTracker.getChargeValue(player.getUUID()), "the release ended the charge");

            // A second charge runs 10 ticks before action 3, after which releaseCharge finds
            // nothing to release.
            send(host, player, 0);
            host.tick(10);
            send(host, player, 3);
            assertEquals(0.0D, ChargedAttackManager.releaseCharge(player.getUUID()), "cancelled");

            // Yaw 0 faces along positive z, where the zombie stands, and pitch 20 tilts down
            // towards it, so it is in the crosshair.
            PlayerAttackLockManager.lock(player.getUUID(), 100);
            float before = zombie.getHealth();
            player.setYRot(0.0F);
            player.setXRot(20.0F);
            send(host, player, 0);
            assertTrue(zombie.getHealth() < before, "locked: a normal attack on the crosshair target");
            assertEquals(0.0D, ChargedAttackManager.releaseCharge(player.getUUID()), "locked: no charge started");
        } finally {
            // Stopping in finally shuts the server even when an assertion fails.
            host.stop();
        }
    }
}
