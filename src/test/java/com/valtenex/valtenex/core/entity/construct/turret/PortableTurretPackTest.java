/*
 * Checks the portable turret pack round trip. Using a pack that stores 12 health on the ground in
 * front of the player spawns a portable turret with that health and leaves an empty pack in the
 * hand. After 40 ticks the turret's health is unchanged. The player is then aimed at the turret,
 * and using the empty pack removes the turret and returns a full pack that still stores 12 health.
 */
package com.valtenex.valtenex.core.entity.construct.turret;

import com.valtenex.valtenex.items.ModItems;
import com.valtenex.valtenex.items.PortableTurretPackItem;

import host.server.HostServer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J11: the pack deploys a portable turret with its stored health, and the empty pack packs it back (health kept). */
class PortableTurretPackTest {

    @Test
    void packDeploysPortableTurretAndEmptyPackRetrievesIt() {
        HostServer host = TurretTestHost.start();
        try {
            ServerPlayer player = host.player();
            ItemStack pack = new ItemStack(ModItems.PORTABLE_TURRET_PACK.get());
            // Storing 12 of 30 health makes the carried value easy to tell apart from a full
            // turret.
            PortableTurretPackItem.setHealthData(pack, 12.0F, 30.0F);
            player.setItemInHand(InteractionHand.MAIN_HAND, pack);
            BlockPos feet = player.blockPosition();
            BlockPos ground = new BlockPos(feet.getX(), feet.getY() - 1, feet.getZ() + 2);
            // The hit is on the top face of the block one below and two ahead of the player's
            // feet, so the turret is placed on that block.
            pack.getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(
                    new Vec3(ground.getX() + 0.5D, ground.getY() + 1.0D, ground.getZ() + 0.5D), Direction.UP, ground, false)));

            TurretConstructEntity turret = TurretTestHost.turrets(player).get(0);
            assertTrue(turret.isPortable());
            assertEquals(12.0F, turret.getHealth(), 1.0E-4F);
            ItemStack empty = player.getItemInHand(InteractionHand.MAIN_HAND);
            // Deploying swaps the stack in hand for the empty pack item, which is later used to
            // pack the turret back.
            assertTrue(empty.is(ModItems.EMPTY_PORTABLE_TURRET_PACK.get()));
            host.tick(40);
            assertEquals(12.0F, turret.getHealth(), 1.0E-4F, "portable turrets do not decay");

            // Look at the turret and pack it back.
            Vec3 look = turret.position().add(0.0D, 0.3D, 0.0D).subtract(player.getEyePosition());
            // Yaw follows the convention that 0 faces +Z. A turret along +X gives look = (1, y,
            // 0), and atan2(-1, 0) is -90 degrees.
            player.setYRot((float) Math.toDegrees(Math.atan2(-look.x, look.z)));
            // Pitch is negated, so a target above eye level gives a negative, upward angle.
            player.setXRot((float) -Math.toDegrees(Math.atan2(look.y, Math.sqrt(look.x * look.x + look.z * look.z))));
            empty.getItem().use(player.level(), player, InteractionHand.MAIN_HAND);
            assertTrue(turret.isRemoved());
            ItemStack packed = player.getItemInHand(InteractionHand.MAIN_HAND);
            assertTrue(packed.is(ModItems.PORTABLE_TURRET_PACK.get()));
            // The packed stack stores the turret's 12 health rather than a fresh full value.
            assertEquals(12.0F, PortableTurretPackItem.getStoredHealth(packed), 1.0E-4F);
        } finally {
            host.stop();
        }
    }
}
