// Stand-in for net.minecraft.core.particles.DustParticleOptions (Minecraft 1.21.1), not the game's code: a coloured dust particle.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    private final float scale;

    /**
     * Colour is discarded here; the game keeps it.
     */
    public DustParticleOptions(Vector3f color, float scale) {
        this.scale = Math.max(0.01F, Math.min(4.0F, scale));
    }

    public float getScale() {
        return scale;
    }

    @Override
    public ParticleType<DustParticleOptions> getType() {
        return ParticleTypes.DUST;
    }
}
