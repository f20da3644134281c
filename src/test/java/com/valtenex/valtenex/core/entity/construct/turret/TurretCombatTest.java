/*
 * Two combat tests on a built turret. In the first, a zombie about 10 blocks away loses health
 * within 40 ticks while the owner takes no damage, and isOwnConstruct tells the turret itself
 * apart from the zombie. In the second, the server's client sink records the entity events sent
 * for a turret while it is killed. Replaying them on a fresh client-side copy must produce no
 * ejected shells.
 */
package com.valtenex.valtenex.core.entity.construct.turret;

import com.valtenex.valtenex.core.entity.construct.HostileTargetManager;

import host.server.HostServer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * J6: a live turret turns to the nearest hostile and shoots it; players and its owner's constructs are never targets.
 * Its shot events are its own: the end of its death is no shot.
 */
class TurretCombatTest {

    @Test
    void turretShootsZombieButNotOwnerOrOwnConstructs() {
        HostServer host = TurretTestHost.start();
        try {
            ServerPlayer player = host.player();
            TurretConstructEntity turret = TurretTestHost.buildTurret(host);
            Zombie zombie = EntityType.ZOMBIE.create(player.level());
            // The offset (6, 0, 8) puts the zombie 10 blocks from the owner horizontally.
            zombie.moveTo(player.getX() + 6.0D, player.getY(), player.getZ() + 8.0D, 0.0F, 0.0F);
            player.level().addFreshEntity(zombie);
            float playerHealth = player.getHealth();

            host.tick(40);
            assertTrue(zombie.getHealth() < zombie.getMaxHealth(), "zombie health " + zombie.getHealth());
            assertEquals(playerHealth, player.getHealth(), "the owner took no bullet");
            // The zombie counts as hostile to the owner, so the test target is one the turret may
            // choose.
            assertTrue(HostileTargetManager.shouldAttackPlayer(zombie, player));
            assertFalse(turret.isOwnConstruct(zombie, player.getUUID()));
            assertTrue(turret.isOwnConstruct(turret, player.getUUID()));
        } finally {
            host.stop();
        }
    }

    @Test
    void dyingTurretEjectsNoShell() {
        HostServer host = TurretTestHost.start();
        try {
            TurretConstructEntity turret = TurretTestHost.buildTurret(host);
            // The sink set next keeps only events for this turret's id, in the order they are
            // sent.
            List<Byte> events = new ArrayList<>();
            ((ServerLevel) turret.level()).clientSink = m -> {
                if (m instanceof ServerLevel.EntityEventSent e && e.entityId() == turret.getId()) {
                    events.add(e.event());
                }
            };
            turret.kill();
            // The 25 ticks cover the death sequence up to the turret's removal.
            host.tick(25);
            assertTrue(turret.isRemoved());
            assertTrue(events.contains((byte) 60), "the death poof " + events);
            // A client copy reads the same events.
            TurretConstructEntity copy = (TurretConstructEntity) turret.getType().create(turret.level());
            // The copy is never added to the world. Feeding it the recorded events shows whether
            // any of them is read as a shot.
            events.forEach(copy::handleEntityEvent);
            assertTrue(copy.getClientEjectedShells().isEmpty());
        } finally {
            host.stop();
        }
    }
}
