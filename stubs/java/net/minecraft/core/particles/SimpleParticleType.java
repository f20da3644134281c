// Stand-in for net.minecraft.core.particles.SimpleParticleType (Minecraft 1.21.1), not the game's code: a particle type that is its own options.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    /**
     * Takes no override-limiter flag, unlike the game's constructor.
     */
    protected SimpleParticleType() {
    }

    @Override
    public SimpleParticleType getType() {
        return this;
    }
}
