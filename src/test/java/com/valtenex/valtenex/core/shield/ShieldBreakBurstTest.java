/*
 * Makes a stick an aura shield, puts it in the offhand, and follows the shield pool through one
 * absorbed hit and one breaking hit. A 15-point hurt must leave 5 shield and full health, which
 * ties DEFAULT_CAPACITY to 20, and must send no burst. An 8-point hit from a zombie two blocks
 * along +Z then uses the last 5 shield and takes 3 health. That hit breaks the shield and sends a
 * burst whose dz points at the zombie. Posting the break event again must give a higher burst id,
 * and BREAK_COOLDOWN_TICKS + 1 ticks later the pool is full again.
 */
package com.valtenex.valtenex.core.shield;

import com.valtenex.valtenex.config.Config;
import com.valtenex.valtenex.event.ShieldInstanceBreakEvent;
import com.valtenex.valtenex.network.NetworkTestHost;
import com.valtenex.valtenex.network.packet.ShieldBreakBurstPayload;

import host.server.HostServer;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * J23 (server part): an equipped shield item absorbs hits before health; at zero it breaks and a burst aimed along the
 * hit goes to the client (its 19 shards: client.ShieldBreakShardsTest).
 */
class ShieldBreakBurstTest {

    @Test
    void shieldAbsorbsThenBreaksWithABurstAlongTheHit() {
        HostServer host = NetworkTestHost.start();
        // Each config entry has the form item=type. It is set before the first tick, so the
        // equipped stick counts as a shield when the manager reads it.
        Config.ITEM_SHIELD_TYPES.set(List.of("minecraft:stick=aura"));
        try {
            ServerPlayer player = host.player();
            player.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.STICK));
            // One tick lets the equipped stick be seen, and until then the pool stays at its old
            // values.
            host.tick(1);
            assertEquals(ShieldManager.DEFAULT_CAPACITY, ShieldManager.getMaxShield(player.getUUID()));
            assertEquals(ShieldManager.DEFAULT_CAPACITY, ShieldManager.getCurrentShield(player.getUUID()));
            float health = player.getHealth();

            host.run("hurt 15");
            assertEquals(5.0D, ShieldManager.getCurrentShield(player.getUUID()), 1.0E-6);
            assertEquals(health, player.getHealth());
            assertEquals(0, NetworkTestHost.sent(player, "shield_break_burst"));

            host.run("summon minecraft:zombie " + player.getX() + " " + player.getY() + " " + (player.getZ() + 2));
            Zombie zombie = player.level().getEntitiesOfClass(Zombie.class, player.getBoundingBox().inflate(4), z -> true).get(0);
            // The hurt command takes the zombie's id here, and the burst direction comes from
            // where that zombie stands. The zombie is discarded afterwards, so it cannot hit the
            // player again.
            host.run("hurt 8 " + zombie.getId());
            zombie.discard();
            assertEquals(0.0D, ShieldManager.getCurrentShield(player.getUUID()));
            // 8 damage minus the 5 shield left leaves 3 to come off health.
            assertEquals(health - 3.0F, player.getHealth(), 1.0E-4);
            ShieldBreakBurstPayload burst = NetworkTestHost.last(player, "shield_break_burst");
            assertEquals(player.getId(), burst.entityId());
            assertTrue(burst.burstId() > 0);
            // Aimed at the zombie standing on +Z.
            assertTrue(burst.dz() > 0.9D, "impact direction " + burst.dz());

            NeoForge.EVENT_BUS.post(new ShieldInstanceBreakEvent(player.getUUID(), player));
            ShieldBreakBurstPayload next = NetworkTestHost.last(player, "shield_break_burst");
            assertTrue(next.burstId() > burst.burstId(), "burst ids increase");

            // One tick past the cooldown is enough to refill the pool to DEFAULT_CAPACITY.
            host.tick(ShieldManager.BREAK_COOLDOWN_TICKS + 1);
            assertEquals(ShieldManager.DEFAULT_CAPACITY, ShieldManager.getCurrentShield(player.getUUID()));
        } finally {
            host.stop();
        }
    }
}
