/*
 * Spawns a turret missile near the player's eye moving along +x and lets it fly four ticks. It
 * then checks that the after-weather stage holds exactly one position_color draw of at least 8
 * vertices. After the missile is discarded, the test checks that the trail's draw is gone within
 * 13 ticks.
 */
package com.valtenex.valtenex.client;

import com.valtenex.valtenex.core.entity.construct.drone.ModEntities;
import com.valtenex.valtenex.core.entity.construct.turret.TurretMissileEntity;

import host.client.Frame;
import host.server.HostServer;

import java.util.List;

import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** J38 (trail): a flying turret missile leaves a camera-facing trail, which fades once the missile is gone. */
class MissileTrailTest {

    @Test
    void flyingMissileLeavesAFadingTrail() {
        HostServer host = ClientTestHost.start();
        try {
            TurretMissileEntity missile = new TurretMissileEntity(ModEntities.TURRET_MISSILE.get(), host.player().serverLevel());
            Vec3 eye = host.player().getEyePosition();
            // Start point: 3 blocks toward -x, 1 up and 6 toward +z from the eye, flying 0.6
            // blocks per tick along +x.
            missile.moveTo(eye.x - 3, eye.y + 1, eye.z + 6, 0.0F, 0.0F);
            missile.setDeltaMovement(0.6, 0.0, 0.0);
            host.player().serverLevel().addFreshEntity(missile);
            host.tick(4);
            List<Frame.Draw> trail = ClientTestHost.draws("AFTER_WEATHER", "minecraft:position_color");
            // One draw must carry the whole trail, and it needs at least 8 vertices.
            assertTrue(trail.size() == 1 && trail.get(0).vertices() >= 8, Frame::lastSummary);
            missile.discard();
            // The trail outlives the missile; 13 ticks gives it room to fade fully.
            host.tick(13);
            assertTrue(ClientTestHost.draws("AFTER_WEATHER", "minecraft:position_color").isEmpty(), Frame::lastSummary);
        } finally {
            host.stop();
        }
    }
}
