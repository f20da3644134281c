package com.valtenex.valtenex.core.damage;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.world.phys.Vec3;

/** The last direction a player's shield was hit from; break bursts aim along it. */
public final class ShieldParticleHandler {
    /**
     * Directions are only handed out through getLastImpactDir, which returns copies.
     */
    private static final Map<UUID, double[]> LAST_IMPACT = new ConcurrentHashMap<>();

    private ShieldParticleHandler() {
    }

    /** Stores the unit vector from the player's centre toward the hit; a zero vector is ignored. */
    public static void recordImpact(UUID playerId, Vec3 direction) {
        // A near-zero vector has no usable direction. The previously stored impact is kept.
        if (direction.lengthSqr() < 1.0E-8) {
            return;
        }
        Vec3 d = direction.normalize();
        LAST_IMPACT.put(playerId, new double[]{d.x, d.y, d.z});
    }

    /** {@code [x, y, z]} of the last impact, or null when none is stored. */
    @Nullable
    public static double[] getLastImpactDir(UUID playerId) {
        double[] dir = LAST_IMPACT.get(playerId);
        // A copy is returned so callers cannot change the stored direction.
        return dir == null ? null : dir.clone();
    }

    public static void clear(UUID playerId) {
        LAST_IMPACT.remove(playerId);
    }
}
