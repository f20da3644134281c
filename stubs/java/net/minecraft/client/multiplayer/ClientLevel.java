// Stand-in for net.minecraft.client.multiplayer.ClientLevel (Minecraft 1.21.1), not the game's code: the client's copy of a level: blocks read through from the integrated server's level, its own entity copies, particles and sounds.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import javax.annotation.Nullable;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class ClientLevel extends Level {
    /** Particle lifetime in ticks. */
    public static final int PARTICLE_LIFETIME = 40;
    private final Level source;
    private final DimensionSpecialEffects effects;
    private final List<Particle> particles = new ArrayList<>();
    private final List<String> sounds = new ArrayList<>();

    /** A live particle: its type, position, motion and age. */
    public static final class Particle {
        public final ParticleOptions type;
        public double x, y, z, xd, yd, zd;
        public int age;

        Particle(ParticleOptions type, double x, double y, double z, double xd, double yd, double zd) {
            this.type = type;
            this.x = x;
            this.y = y;
            this.z = z;
            this.xd = xd;
            this.yd = yd;
            this.zd = zd;
        }
    }

    /** The client view of the server level {@code source} (same dimension, type and registries). */
    public ClientLevel(Level source, DimensionSpecialEffects effects) {
        super(source.dimension(), source.dimensionType(), source.registryAccess(), true);
        this.source = source;
        this.effects = effects;
    }

    public DimensionSpecialEffects effects() {
        return effects;
    }

    /** The server's chunk once it is loaded there (the chunk data the client was sent), else an empty one. */
    @Override
    public ChunkAccess getChunk(int chunkX, int chunkZ, ChunkStatus status, boolean load) {
        ChunkAccess sent = source.getChunk(chunkX, chunkZ, ChunkStatus.FULL, false);
        if (sent != null) return sent;
        return chunks.computeIfAbsent(ChunkPos.asLong(chunkX, chunkZ), k -> new LevelChunk(this, new ChunkPos(chunkX, chunkZ)));
    }

    /** Takes the server's clocks (what the time packets carry). */
    public void setTimes(long gameTime, long dayTime) {
        this.gameTime = gameTime;
        this.dayTime = dayTime;
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource category, float volume, float pitch, boolean distanceDelay) {
        // Only recorded as text; the game plays the sound.
        sounds.add(String.format(Locale.ROOT, "%s (%s) at (%.1f, %.1f, %.1f) volume %.2f pitch %.2f", sound, category, x, y, z, volume, pitch));
    }

    @Override
    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource category, float volume, float pitch) {
        // The player is ignored; the game plays it only when that is the local player.
        playLocalSound(x, y, z, sound, category, volume, pitch, false);
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xd, double yd, double zd) {
        // Kept in this level with a fixed lifetime; the game hands particles to its particle
        // engine.
        particles.add(new Particle(particle, x, y, z, xd, yd, zd));
    }

    /** Moves each particle by its motion and drops those past their lifetime. */
    public void tickParticles() {
        particles.removeIf(p -> {
            p.x += p.xd;
            p.y += p.yd;
            p.z += p.zd;
            return ++p.age >= PARTICLE_LIFETIME;
        });
    }

    public List<Particle> particles() {
        return List.copyOf(particles);
    }

    /** The sounds played since the last call. */
    public List<String> takeSounds() {
        List<String> out = List.copyOf(sounds);
        sounds.clear();
        return out;
    }
}
