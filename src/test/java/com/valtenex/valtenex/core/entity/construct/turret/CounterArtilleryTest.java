/*
 * Covers the counter-artillery module on a built turret. First a slow small fireball aimed at the
 * owner must be removed before it lands, with the owner's health unchanged. Then a large fireball
 * falling onto known ground is crossed by a weak bullet through
 * TurretCounterArtilleryManager.tryInterceptOnBulletPath, so it survives with no strength left. A
 * scale packet goes to the client, and when it later hits the ground the block beneath stays
 * exactly as it was.
 */
package com.valtenex.valtenex.core.entity.construct.turret;

import com.valtenex.valtenex.core.entity.construct.drone.DroneBullet;

import host.server.HostServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * J9: with counter-artillery the turret shoots down a small fireball flying at its owner, and a
 * large fireball weakened to nothing by a bullet crossing it hits without exploding.
 */
class CounterArtilleryTest {

    @Test
    void turretShootsDownFireballAndExhaustedFireballDoesNotExplode() {
        HostServer host = TurretTestHost.start();
        try {
            ServerPlayer player = host.player();
            // Per the TurretTestHost config, raw iron is the counter-artillery module, and the
            // turret picks it up from the chest slot.
            player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.RAW_IRON));
            TurretConstructEntity turret = TurretTestHost.buildTurret(host);
            assertTrue(TurretCounterArtilleryManager.hasCounterArtillery(player.getUUID()));

            Vec3 from = player.position().add(2.0D, 3.0D, 14.0D);
            // The direction vector runs from the spawn point to the player's feet, so the fireball
            // heads straight at the owner.
            SmallFireball small = new SmallFireball(player.level(), from.x, from.y, from.z, player.position().subtract(from));
            // A low acceleration keeps the fireball slow, so it spends many ticks inside the
            // turret's range before it could arrive.
            small.accelerationPower = 0.02D;
            player.level().addFreshEntity(small);
            float health = player.getHealth();
            // The loop runs at most 100 ticks and stops early once the fireball is gone.
            for (int t = 0; t < 100 && !small.isRemoved(); t++) {
                host.tick(1);
            }
            assertTrue(small.isRemoved());
            assertEquals(health, player.getHealth(), "shot down before it reached the owner");

            // A 1.99-damage bullet takes 5.97 of the large fireball's 6: it lives on with nothing left.
            BlockPos ground = new BlockPos(player.blockPosition().getX() + 8, player.blockPosition().getY() - 1, player.blockPosition().getZ() - 8);
            // The block state is recorded before any impact, so the final assertSame can show that
            // no explosion changed it.
            BlockState groundState = player.level().getBlockState(ground);
            Vec3 start = new Vec3(ground.getX() + 0.5D, ground.getY() + 4.0D, ground.getZ() + 0.5D);
            LargeFireball large = new LargeFireball(EntityType.LARGE_FIREBALL, player.level());
            large.moveTo(start.x, start.y, start.z, 0.0F, 0.0F);
            large.setDeltaMovement(0.0D, -0.1D, 0.0D);
            player.level().addFreshEntity(large);
            // One tick lets the fireball move in the world, and start is then reread from its
            // actual position.
            host.tick(1);
            start = large.position();
            DroneBullet bullet = new DroneBullet(player.level(), turret, 1.99F);
            // The bullet path runs 2 blocks along x, centred on the fireball, so it crosses it and
            // the interception is reported.
            assertTrue(TurretCounterArtilleryManager.tryInterceptOnBulletPath(bullet, start.add(-1.0D, 0.0D, 0.0D), start.add(1.0D, 0.0D, 0.0D)));
            assertTrue(!large.isRemoved(), "weakened, not destroyed");
            assertTrue(player.connection.sentCounts().getOrDefault("valtenex:projectile_scale", 0) > 0, "drawn smaller on the client");
            // Falling at about 0.1 per tick from 4 blocks up, the fireball reaches the ground well
            // within the 60-tick cap.
            for (int t = 0; t < 60 && !large.isRemoved(); t++) {
                host.tick(1);
            }
            assertTrue(large.isRemoved());
            assertSame(groundState, player.level().getBlockState(ground), "the explosion was cancelled");
        } finally {
            host.stop();
        }
    }
}
