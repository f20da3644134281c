package com.valtenex.valtenex.network.packet;

import com.valtenex.valtenex.client.effect.particle.ShieldParticleRenderManager;
import com.valtenex.valtenex.client.effect.particle.ShieldParticleTimerManager;

import net.minecraft.world.phys.Vec3;

/**
 * One shield particle of a ring, built by {@link ShieldRingPayload} on the client: the offset of
 * its origin from the entity, its start and flight vectors, its spawn delay and its burst.
 */
public class ShieldParticlePacket {
    public final int entityId;
    public final double originX;
    public final double originY;
    public final double originZ;
    public final double offsetX;
    public final double offsetY;
    public final double offsetZ;
    public final double dirX;
    public final double dirY;
    public final double dirZ;
    /**
     * Ticks before the particle appears; 0 or less spawns it at once.
     */
    public final int delay;
    /**
     * Groups the particles of one ring; 0 marks an idle ring, which clients show only with idle
     * particles enabled.
     */
    public final int burstId;

    public ShieldParticlePacket(int entityId, double originX, double originY, double originZ,
                                double offsetX, double offsetY, double offsetZ,
                                double dirX, double dirY, double dirZ, int delay, int burstId) {
        this.entityId = entityId;
        this.originX = originX;
        this.originY = originY;
        this.originZ = originZ;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;
        this.dirX = dirX;
        this.dirY = dirY;
        this.dirZ = dirZ;
        this.delay = delay;
        this.burstId = burstId;
    }

    /** Adds the particle now, or hands it to the timer when it has a delay (ShieldRingLayout's 2/4/6 ticks). */
    public static void spawn(ShieldParticlePacket packet, Vec3 ringAxis) {
        // Delayed particles keep the same ring axis, so they join the ring in its original
        // orientation.
        if (packet.delay > 0) {
            ShieldParticleTimerManager.getInstance().schedule(packet, ringAxis);
            return;
        }
        ShieldParticleRenderManager.getInstance().addParticle(packet.entityId,
                packet.originX, packet.originY, packet.originZ,
                packet.offsetX, packet.offsetY, packet.offsetZ,
                packet.dirX, packet.dirY, packet.dirZ, packet.burstId, 0, ringAxis);
    }
}
