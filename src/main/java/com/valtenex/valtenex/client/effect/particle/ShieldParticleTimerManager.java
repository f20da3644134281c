package com.valtenex.valtenex.client.effect.particle;

import com.valtenex.valtenex.network.packet.ShieldParticlePacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/**
 * Client-side singleton holding ring particles whose spawn is delayed (the ShieldRingLayout delays
 * of 2/4/6 ticks); each is handed to the render manager when its delay has run out.
 */
public class ShieldParticleTimerManager {

    /**
     * Created on the first getInstance call.
     */
    private static ShieldParticleTimerManager instance;

    private final List<Pending> pending = new ArrayList<>();

    private static final class Pending {
        final ShieldParticlePacket packet;
        final Vec3 ringAxis;
        int ticksLeft;

        Pending(ShieldParticlePacket packet, Vec3 ringAxis) {
            this.packet = packet;
            this.ringAxis = ringAxis;
            // A delay of 0 or 1 comes due on the next tick.
            this.ticksLeft = packet.delay;
        }
    }

    private ShieldParticleTimerManager() {
    }

    public static ShieldParticleTimerManager getInstance() {
        if (instance == null) {
            instance = new ShieldParticleTimerManager();
        }
        return instance;
    }

    public void schedule(ShieldParticlePacket packet, Vec3 ringAxis) {
        pending.add(new Pending(packet, ringAxis));
    }

    /**
     * Counts every delay down by one; a particle that comes due is added at age 0 unless a break
     * of its entity has made its burst obsolete meanwhile.
     */
    public void tick() {
        ShieldParticleRenderManager manager = ShieldParticleRenderManager.getInstance();
        pending.removeIf(p -> {
            // Decrement first: a delay of 2 stays through one tick and is added on the second.
            if (--p.ticksLeft > 0) {
                return false;
            }
            ShieldParticlePacket pk = p.packet;
            if (!manager.isObsolete(pk.entityId, pk.burstId)) {
                manager.addParticle(pk.entityId, pk.originX, pk.originY, pk.originZ,
                        pk.offsetX, pk.offsetY, pk.offsetZ, pk.dirX, pk.dirY, pk.dirZ, pk.burstId, 0, p.ringAxis);
            }
            // Due entries leave the list whether they were added or dropped as obsolete.
            return true;
        });
    }

    public void dropAllPending(int entityId) {
        // Only this entity's entries go; the others keep counting.
        pending.removeIf(p -> p.packet.entityId == entityId);
    }

    public void clear() {
        pending.clear();
    }
}
