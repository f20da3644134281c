/*
 * Checks turret persistence in two ways. NBT written by saveWithoutId and loaded into a new entity
 * keeps the owner, instance key and health. Logging out removes the turret, and logging back in
 * re-equips the module and restores one turret at the same x and z with about half health. The
 * construct manager then tracks exactly that one entity.
 */
package com.valtenex.valtenex.core.entity.construct.turret;

import com.valtenex.valtenex.core.entity.construct.ConstructManager;
import com.valtenex.valtenex.core.entity.construct.drone.ModEntities;

import host.server.HostServer;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J10: a turret's NBT round-trips, and its construct data brings it back for its owner after logout and login. */
class TurretSaveRestoreTest {

    @Test
    void turretNbtAndConstructDataSurviveLogoutAndLogin() {
        HostServer host = TurretTestHost.start();
        try {
            ServerPlayer player = host.player();
            TurretConstructEntity turret = TurretTestHost.buildTurret(host);
            // Half health gives a value that a freshly built turret would not have, so a restore
            // to full health would fail the test.
            turret.setHealth(turret.getMaxHealth() / 2.0F);

            CompoundTag saved = turret.saveWithoutId(new CompoundTag());
            TurretConstructEntity copy = new TurretConstructEntity(ModEntities.TURRET_CONSTRUCT.get(), player.level());
            copy.load(saved);
            assertEquals(player.getUUID(), copy.getOwnerUUID());
            // The instance key is the module's item id, so it reads the same as the equipped item.
            assertEquals("minecraft:iron_ingot", copy.getInstanceKey());
            assertEquals(turret.getHealth(), copy.getHealth());

            host.run("logout");
            host.tick(1);
            // One tick after logout the turret is gone from the world, leaving only the saved
            // construct data to restore it.
            assertTrue(turret.isRemoved(), "constructs leave with their owner");

            ServerPlayer back = host.login();
            assertEquals(Items.IRON_INGOT, back.getItemBySlot(EquipmentSlot.HEAD).getItem(), "the module comes back equipped");
            TurretConstructEntity restored = TurretTestHost.turrets(back).get(0);
            assertEquals(back.getUUID(), restored.getOwnerUUID());
            assertEquals(turret.getX(), restored.getX(), 1.0E-6);
            assertEquals(turret.getZ(), restored.getZ(), 1.0E-6);
            // The health ratio is compared with a 0.02 tolerance, so it survives rounding when max
            // health is set again on restore.
            assertEquals(0.5F, restored.getHealth() / restored.getMaxHealth(), 0.02F);
            host.tick(2);
            // After two ticks only the restored turret is registered, so no duplicate was added
            // for the owner.
            assertEquals(1, ConstructManager.getInstance().getActiveConstructEntities(back.getUUID(), "turret").size());
            assertEquals(List.of(restored), TurretTestHost.turrets(back));
        } finally {
            host.stop();
        }
    }
}
