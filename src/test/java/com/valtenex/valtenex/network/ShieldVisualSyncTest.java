/*
 * Puts an owner holding a stick shield in its offhand among eight zombies, with a watcher three
 * blocks away, and reads the last payload each player received. The owner must get the HUD sync
 * only, and the watcher the decals and amplifier links. A player who comes into range later must
 * get the same payloads once tracking starts, and removing the stick must send empty lists to
 * watchers.
 */
package com.valtenex.valtenex.network;

import com.valtenex.valtenex.config.Config;
import com.valtenex.valtenex.network.packet.AmplifierLinksPayload;
import com.valtenex.valtenex.network.packet.ShieldDecalsPayload;
import com.valtenex.valtenex.network.packet.SyncShieldPayload;

import host.server.HostServer;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J24: HUD sync to the owner, decals and amplifier links to watchers, replayed on start-tracking, cleared when the shield goes. */
class ShieldVisualSyncTest {

    @Test
    void ownerHudWatcherDecalsAndLinksReplayAndCleanup() {
        HostServer host = NetworkTestHost.start();
        // The entry is an item id, "=", then comma-separated shield types; the stick gets aura and
        // amplification.
        Config.ITEM_SHIELD_TYPES.set(List.of("minecraft:stick=aura,amplification"));
        try {
            ServerPlayer owner = host.player();
            ServerPlayer watcher = NetworkTestHost.join(host, "Watcher", 3.0D);
            // Eight zombies from 3 blocks left of the owner to 4 right, 2 blocks ahead, all close
            // enough to be linked.
            for (int i = 0; i < 8; i++) {
                host.run("summon minecraft:zombie " + (owner.getX() - 3 + i) + " " + owner.getY() + " " + (owner.getZ() + 2));
            }
            owner.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.STICK));
            // One tick lets the server work out the shield and send its payloads.
            host.tick(1);

            SyncShieldPayload hud = NetworkTestHost.last(owner, "sync_shield");
            // A full shield of 20, an aura that damages, full amplification progress and no
            // protected entities.
            assertEquals(20.0D, hud.currentShield());
            assertEquals("minecraft:stick", hud.shieldStates().get(0).itemId);
            assertTrue(hud.shieldStates().get(0).auraDamaging);
            assertEquals(1.0D, hud.shieldStates().get(0).amplificationProgress);
            assertEquals(0, hud.protectedEntityIds().length);

            ShieldDecalsPayload decals = NetworkTestHost.last(watcher, "shield_decals");
            assertEquals(owner.getId(), decals.anchorId());
            assertEquals(1, decals.visuals().size());
            assertEquals(0, NetworkTestHost.sent(owner, "shield_decals"), "the owner has its HUD sync instead");
            AmplifierLinksPayload links = NetworkTestHost.last(watcher, "amplifier_links");
            assertEquals(owner.getId(), links.ownerId());
            // Eight zombies are in range, yet the list is capped at MAX_TARGETS, each link with a
            // single line.
            assertEquals(AmplifierLinksPayload.MAX_TARGETS, links.links().size(), "8 zombies in range, at most 6 links");
            assertTrue(links.links().stream().allMatch(l -> l.lines() == 1));

            // At 500 blocks the late player does not track the owner and gets no decals; after
            // moving to 3 blocks away and one tick it must receive the same visuals and links.
            ServerPlayer late = NetworkTestHost.join(host, "Late", 500.0D);
            host.tick(1);
            assertEquals(0, NetworkTestHost.sent(late, "shield_decals"));
            late.teleportTo(late.serverLevel(), owner.getX() - 3.0D, owner.getY(), owner.getZ(), 0.0F, 0.0F);
            host.tick(1);
            assertEquals(decals.visuals(), NetworkTestHost.<ShieldDecalsPayload>last(late, "shield_decals").visuals());
            assertEquals(links.links(), NetworkTestHost.<AmplifierLinksPayload>last(late, "amplifier_links").links());

            // With the offhand emptied, watchers get empty visual and link lists on the next tick.
            owner.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
            host.tick(1);
            assertTrue(NetworkTestHost.<ShieldDecalsPayload>last(watcher, "shield_decals").visuals().isEmpty());
            assertTrue(NetworkTestHost.<AmplifierLinksPayload>last(watcher, "amplifier_links").links().isEmpty());
        } finally {
            // Stopping in finally shuts the server even when an assertion fails.
            host.stop();
        }
    }
}
