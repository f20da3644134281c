package com.valtenex.valtenex.client.effect.energywave;

import net.minecraft.world.phys.Vec3;

/** Energy-wave visuals. Only the shared axis helper and the level-unload reset are used here. */
public final class EnergyWaveVisualManager {

    private EnergyWaveVisualManager() {
    }

    /**
     * An up reference that is never parallel to forward: world up, or +X when forward is within
     * about 8 degrees of vertical, so that findUp(f).cross(f) always has a length.
     */
    public static Vec3 findUp(Vec3 forward) {
        // Scaled by length, so forward need not be normalized. A zero forward gets world up.
        return Math.abs(forward.y) > 0.99 * forward.length() ? new Vec3(1.0, 0.0, 0.0) : new Vec3(0.0, 1.0, 0.0);
    }

    public static void clear() {
        // No energy wave is spawned on this side yet, so a level unload has nothing to drop.
    }
}
