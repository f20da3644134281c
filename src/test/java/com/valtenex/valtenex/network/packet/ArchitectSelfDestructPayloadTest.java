/*
 * Equips the architect fuselage, spawns a turret owned by the player and registers it with
 * ConstructManager, then sends ArchitectSelfDestructPayload as the client would. After one tick
 * the turret must be dead and the player must have received the expected chat message.
 */
package com.valtenex.valtenex.network.packet;

import com.valtenex.valtenex.core.entity.construct.ConstructManager;
import com.valtenex.valtenex.core.entity.construct.drone.ModEntities;
import com.valtenex.valtenex.core.entity.construct.turret.TurretConstructEntity;
import com.valtenex.valtenex.items.ModItems;
import com.valtenex.valtenex.network.NetworkTestHost;

import host.server.HostServer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J16 (payload): the client's self-destruct payload destroys the architect's constructs in its dimension. */
class ArchitectSelfDestructPayloadTest {

    @Test
    void payloadFromTheClientSelfDestructsTheConstructs() {
        HostServer host = NetworkTestHost.start();
        try {
            ServerPlayer player = host.player();
            // The player wears the architect fuselage in the chest slot before the payload is
            // sent.
            player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.ARCHITECT_FUSELAGE.get()));
            TurretConstructEntity turret = ModEntities.TURRET_CONSTRUCT.get().create(player.level());
            turret.setOwnerUUID(player.getUUID());
            turret.moveTo(player.getX() + 3.0D, player.getY(), player.getZ(), 0.0F, 0.0F);
            player.level().addFreshEntity(turret);
            // The turret is both added to the level and registered under the owner's UUID as
            // "turret"; the test then checks that this entity is killed.
            ConstructManager.getInstance().registerConstructEntity(player.getUUID(), "turret", turret);
            host.tick(1);

            // Sent from the client side; the following tick runs before the checks.
            PacketDistributor.sendToServer(new ArchitectSelfDestructPayload());
            host.tick(1);
            assertFalse(turret.isAlive());
            // The message is matched by its exact text; on failure all recent messages are shown.
            assertTrue(player.recentMessages().stream().anyMatch(m -> m.contains("已手动自毁当前构造体")), player.recentMessages().toString());
        } finally {
            host.stop();
        }
    }
}
