/*
 * Equips the iron ingot turret module on the head and checks the turret's timing, owner, placement
 * and removal. No turret exists 5 ticks before the configured build time, and exactly one does 2
 * ticks after it. That turret belongs to the player and sits 1.2 blocks ahead along +Z. Clearing
 * the slot removes it within 2 ticks.
 */
package com.valtenex.valtenex.core.entity.construct.turret;

import host.server.HostServer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J5: equipping the turret module builds a turret for build_time ticks in front of the player; unequipping removes it. */
class TurretBuildTest {

    @Test
    void moduleBuildsTurretInFrontOfOwnerAndUnequipRemovesIt() {
        HostServer host = TurretTestHost.start();
        try {
            ServerPlayer player = host.player();
            // The build time is read per module item key, so the test follows whatever value the
            // server supplies.
            int buildTime = TurretInstanceParams.getBuildTime(host.server, "minecraft:iron_ingot");
            player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_INGOT));
            host.tick(buildTime - 5);
            assertTrue(TurretTestHost.turrets(player).isEmpty(), "still building");
            // The total is buildTime - 5 + 7 = buildTime + 2 ticks, the same margin
            // TurretTestHost.buildTurret uses.
            host.tick(7);
            assertEquals(1, TurretTestHost.turrets(player).size());
            TurretConstructEntity turret = TurretTestHost.turrets(player).get(0);
            assertEquals(player.getUUID(), turret.getOwnerUUID());
            // Yaw 0 faces +Z: 1.2 blocks ahead and 1 up at spawn.
            Vec3 expected = player.position().add(0.0D, 1.0D, 1.2D);
            assertEquals(expected.x, turret.getX(), 1.0E-6);
            // Only x and z are compared, because the turret's height can change after it spawns.
            assertEquals(expected.z, turret.getZ(), 1.0E-6);

            player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
            host.tick(2);
            assertTrue(turret.isRemoved());
            assertTrue(TurretTestHost.turrets(player).isEmpty());
        } finally {
            host.stop();
        }
    }
}
