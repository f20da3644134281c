// Stand-in for net.minecraft.core.particles.ParticleType (Minecraft 1.21.1), not the game's code: a particle kind, named by its registry id.
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;

public abstract class ParticleType<T extends ParticleOptions> {
    protected ParticleType() {
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.PARTICLE_TYPE.getKey(this));
    }
}
