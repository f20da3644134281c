/*
 * Three tests, each with a variant module equipped in the chest slot. War machine, from a gold
 * ingot, must spawn turret missiles within 600 ticks while the turret is reloading after firing at
 * four zombies, and the blasts send simulated explosion packets. Point defense, from raw gold,
 * must heal the owner 0.6 HP over 20 ticks. A portable turret deployed from the pack must keep its
 * war machine flag for 40 ticks after its owner logs out.
 */
package com.valtenex.valtenex.core.entity.construct.turret;

import com.valtenex.valtenex.items.ModItems;

import host.server.HostServer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * J7: the war machine module adds missile pairs during the reload after a burst; J8: point defense
 * heals the owner near the turret every 10 ticks. Flags come from the equipped modules; a portable
 * turret keeps them while its owner is offline.
 */
class TurretVariantTest {

    @Test
    void warMachineFiresMissilesDuringReload() {
        HostServer host = TurretTestHost.start();
        try {
            ServerPlayer player = host.player();
            // Zombies leave a creative player alone, so the owner outlives the whole burst.
            player.setGameMode(GameType.CREATIVE);
            // Per the TurretTestHost config, a gold ingot is the war machine module.
            player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.GOLD_INGOT));
            TurretConstructEntity turret = TurretTestHost.buildTurret(host);
            // The owner's flags must equal the war machine bit alone, with no other variant bits
            // set.
            assertEquals(TurretConstructEntity.VARIANT_WAR_MACHINE, TurretVariantManager.getVariantFlags(player.getUUID()));
            assertTrue(turret.hasWarMachine());
            for (int i = 0; i < 4; i++) {
                Zombie zombie = EntityType.ZOMBIE.create(player.level());
                // With i running from 0 to 3 the x offsets are -6, -2, 2 and 6, a row 14 blocks
                // ahead of the owner.
                zombie.moveTo(player.getX() + 4.0D * i - 6.0D, player.getY(), player.getZ() + 14.0D, 0.0F, 0.0F);
                // Kept in range: the bullets' knockback would carry them off.
                zombie.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1.0D);
                player.level().addFreshEntity(zombie);
            }
            boolean missiles = false;
            // The loop stops at the first tick a missile exists within 64 blocks of the player, or
            // after 600 ticks.
            for (int t = 0; t < 600 && !missiles; t++) {
                host.tick(1);
                missiles = !player.level().getEntitiesOfClass(TurretMissileEntity.class, player.getBoundingBox().inflate(64.0D), m -> true).isEmpty();
            }
            assertTrue(missiles, "a missile volley during reload");
            // Reloading is checked on the same tick the missile is first seen.
            assertTrue(turret.isReloading());
            // Missiles blow up within their 90-tick life; each blast's flash goes to the player.
            host.tick(91);
            assertTrue(player.connection.sentCounts().getOrDefault("valtenex:simulated_explosion", 0) > 0);
        } finally {
            host.stop();
        }
    }

    @Test
    void pointDefenseHealsOwnerNearTurret() {
        HostServer host = TurretTestHost.start();
        try {
            ServerPlayer player = host.player();
            // Per the config, raw gold is the point defense module.
            player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.RAW_GOLD));
            TurretConstructEntity turret = TurretTestHost.buildTurret(host);
            assertTrue(turret.hasPointDefense());
            player.setHealth(10.0F);
            // Two heal steps fall within 20 ticks, starting from 10 health.
            host.tick(20);
            // 0.6 HP per second, applied as 0.3 every 10 ticks.
            assertEquals(10.6F, player.getHealth(), 1.0E-4F);
        } finally {
            host.stop();
        }
    }

    @Test
    void portableTurretKeepsVariantWhileOwnerIsOffline() {
        HostServer host = TurretTestHost.start();
        try {
            ServerPlayer player = host.player();
            player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.GOLD_INGOT));
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PORTABLE_TURRET_PACK.get()));
            // One tick passes with the module already equipped before the pack is used.
            host.tick(1);
            BlockPos feet = player.blockPosition();
            BlockPos ground = new BlockPos(feet.getX(), feet.getY() - 1, feet.getZ() + 2);
            player.getMainHandItem().getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(
                    new Vec3(ground.getX() + 0.5D, ground.getY() + 1.0D, ground.getZ() + 0.5D), Direction.UP, ground, false)));
            TurretConstructEntity turret = TurretTestHost.turrets(player).get(0);
            // The flags are checked 20 ticks after deployment, not on the tick of placement.
            host.tick(20);
            assertTrue(turret.isPortable() && turret.hasWarMachine());

            host.run("logout");
            host.tick(40);
            // The message prints the flags, so a failure shows which bits were left.
            assertTrue(!turret.isRemoved() && turret.hasWarMachine(), "flags " + turret.getVariantFlags());
        } finally {
            host.stop();
        }
    }
}
