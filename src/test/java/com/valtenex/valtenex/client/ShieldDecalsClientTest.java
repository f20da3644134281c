/*
 * Joins a second player named Owner through NetworkTestHost.join and gives that player a stick
 * shield. It checks that the watching client draws shield_field geometry around the owner, offset
 * from the camera. It then checks that the field fades out within 12 ticks after the owner's
 * offhand is emptied.
 */
package com.valtenex.valtenex.client;

import com.valtenex.valtenex.config.Config;
import com.valtenex.valtenex.network.NetworkTestHost;

import host.server.HostServer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J24 (client side): a watcher draws another player's shield decals at that player, until the decals are cleared. */
class ShieldDecalsClientTest {

    @Test
    void watcherDrawsAnotherOwnersFieldsUntilCleared() {
        HostServer host = ClientTestHost.start();
        // The stick is mapped to the aura type before it is equipped, so wearing it counts as a
        // shield.
        Config.ITEM_SHIELD_TYPES.set(List.of("minecraft:stick=aura"));
        try {
            ServerPlayer owner = NetworkTestHost.join(host, "Owner", 6.0D);
            host.tick(1);
            // The owner must already be in the client's level before its shield is set.
            assertNotNull(Minecraft.getInstance().level.getEntity(owner.getId()));
            owner.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.STICK));
            host.tick(3);
            var fields = ClientTestHost.draws("AFTER_PARTICLES", "valtenex:shield_field");
            assertFalse(fields.isEmpty());
            // Camera-relative: the owner stands 6 blocks along +X.
            float[] p = fields.get(0).positions();
            float minX = Float.MAX_VALUE;
            for (int i = 0; i < p.length; i += 3) minX = Math.min(minX, p[i]);
            // With the owner 6 blocks out, every vertex lying beyond x = 1 shows the field is
            // centred on the owner and not the camera.
            assertTrue(minX > 1.0F, "drawn round the owner, not the watcher: " + minX);

            owner.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
            // Emptying the offhand clears the decals, and 12 ticks allows the fade to finish.
            host.tick(12);
            assertTrue(ClientTestHost.draws("AFTER_PARTICLES", "valtenex:shield_field").isEmpty(), "faded out after the clear");
        } finally {
            host.stop();
        }
    }
}
