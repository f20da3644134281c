/*
 * Spawns two motionless small fireballs side by side in front of the player and sends a
 * ProjectileScalePayload of 0.5 for only one of them. After one tick, it compares the sizes of
 * their sprites in the last frame.
 */
package com.valtenex.valtenex.client;

import com.valtenex.valtenex.network.packet.ProjectileScalePayload;

import host.client.Frame;
import host.server.HostServer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Issue 4 (client): a projectile whose weakened scale was received is drawn at that scale. */
class ProjectileScaleRenderTest {

    @Test
    void weakenedFireballDrawsSmaller() {
        HostServer host = ClientTestHost.start();
        try {
            ServerLevel level = host.player().serverLevel();
            Vec3 eye = host.player().getEyePosition();
            // Both start at Vec3.ZERO speed, 2 blocks apart and 5 blocks along z, so they stay put
            // for the comparison.
            SmallFireball full = new SmallFireball(level, eye.x - 1, eye.y, eye.z + 5, Vec3.ZERO);
            SmallFireball weak = new SmallFireball(level, eye.x + 1, eye.y, eye.z + 5, Vec3.ZERO);
            level.addFreshEntity(full);
            level.addFreshEntity(weak);
            // Only the weak fireball receives a scale; the full one is the reference drawn at its
            // normal size.
            PacketDistributor.sendToPlayersTrackingEntity(weak, new ProjectileScalePayload(weak.getId(), 0.5F));
            host.tick(1);
            // Dividing by the reference diagonal cancels the base sprite size, so a 0.5 scale
            // yields a ratio of 0.5, within 1e-3.
            assertEquals(0.5, diagonal(weak.getId()) / diagonal(full.getId()), 1e-3, Frame::lastSummary);
        } finally {
            host.stop();
        }
    }

    /** The drawn sprite's diagonal (first to third corner). */
    private static double diagonal(int id) {
        // The draw is found by its description, which includes the entity id; orElseThrow fails
        // the test if that fireball was not drawn.
        float[] p = Frame.lastDraws().stream().filter(d -> d.what().equals("entity minecraft:small_fireball #" + id))
                .findFirst().orElseThrow().positions();
        // Positions are flat x, y, z triples, so the first corner is at indices 0–2 and the third
        // corner at 6–8.
        return Math.sqrt(Math.pow(p[6] - p[0], 2) + Math.pow(p[7] - p[1], 2) + Math.pow(p[8] - p[2], 2));
    }
}
