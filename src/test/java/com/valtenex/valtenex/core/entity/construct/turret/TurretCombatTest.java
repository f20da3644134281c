package com.valtenex.valtenex.core.entity.construct.turret;

import com.valtenex.valtenex.core.entity.construct.HostileTargetManager;

import host.server.HostServer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J6: a live turret turns to the nearest hostile and shoots it; players and its owner's constructs are never targets. */
class TurretCombatTest {

    @Test
    void turretShootsZombieButNotOwnerOrOwnConstructs() {
        HostServer host = TurretTestHost.start();
        try {
            ServerPlayer player = host.player();
            TurretConstructEntity turret = TurretTestHost.buildTurret(host);
            Zombie zombie = EntityType.ZOMBIE.create(player.level());
            zombie.moveTo(player.getX() + 6.0D, player.getY(), player.getZ() + 8.0D, 0.0F, 0.0F);
            player.level().addFreshEntity(zombie);
            float playerHealth = player.getHealth();

            host.tick(40);
            assertTrue(zombie.getHealth() < zombie.getMaxHealth(), "zombie health " + zombie.getHealth());
            assertEquals(playerHealth, player.getHealth(), "the owner took no bullet");
            assertTrue(HostileTargetManager.shouldAttackPlayer(zombie, player));
            assertFalse(turret.isOwnConstruct(zombie, player.getUUID()));
            assertTrue(turret.isOwnConstruct(turret, player.getUUID()));
        } finally {
            host.stop();
        }
    }
}
