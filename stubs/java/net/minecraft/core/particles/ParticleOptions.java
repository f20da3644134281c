// Stand-in for net.minecraft.core.particles.ParticleOptions (Minecraft 1.21.1), not the game's code: a particle to spawn, with its type.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
