/*
 * Keeps every client shield particle in one lazily created singleton and decides which particles
 * are added, yield and expire. Hit particles come in through addParticle overloads that end in the
 * full version. There, a positive burstId below the entity's break cutoff is rejected, and a newer
 * one becomes the entity's current burst, which marks older particles to yield. spawnBreakBurst
 * throttles per entity, drops a fresh hit burst, raises the cutoff, evicts plain particles if room
 * is short and adds a break shard for each direction ShieldRingLayout.visit supplies. tick() ages
 * and expires particles, while forgetEntity and clear reset the per-entity maps.
 */
package com.valtenex.valtenex.client.effect.particle;

import com.valtenex.valtenex.core.shield.ShieldRingLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.world.phys.Vec3;

public class ShieldParticleRenderManager {

    /**
     * Created by the first getInstance call and kept until the class unloads.
     */
    private static ShieldParticleRenderManager instance;
    /** Baseline particle budget. */
    private static final int MAX_PARTICLES = 360;
    /**
     * 新发粒子开头短暂高亮后渐降到基础透明度，让击中点保持一点存在感。
     */
    public static final int APPEAR_TICKS = 3;
    /** 粒子消散渐变区（透明从基础值降到 0 的拍数）。 */
    public static final int FADE_TICKS = 2;

    /**
     * When a break arrives, hit particles of the current burst at this age or younger are deleted
     * outright instead of fading.
     */
    private static final int CANCEL_BURST_MAX_AGE = 3;
    /**
     * A second break for the same entity within this many ticks is ignored. With a break at
     * tickCounter 10, one at 11 is dropped and one at 12 is accepted.
     */
    private static final int BREAK_DEDUPE_TICKS = 2;

    /**
     * 击中粒子方块的几何中心距实体中心的半径。
     */
    public static final double BUBBLE_RADIUS = 1.0;

    private final List<ShieldParticleData> particles = new ArrayList<>();
    /**
     * Highest positive burst id seen per entity; it only grows, as set by beginBurst.
     */
    private final Map<Integer, Integer> currentBurstId = new HashMap<>();
    /**
     * Burst id of the entity's last break. Hit bursts with a smaller positive id are rejected, and
     * an equal id is still accepted.
     */
    private final Map<Integer, Integer> breakCutoff = new HashMap<>();
    /**
     * tickCounter value of the last accepted break per entity, used for BREAK_DEDUPE_TICKS.
     */
    private final Map<Integer, Integer> lastBreakTick = new HashMap<>();
    private int tickCounter = 0;

    private ShieldParticleRenderManager() {
    }

    public static ShieldParticleRenderManager getInstance() {
        if (instance == null) {
            instance = new ShieldParticleRenderManager();
        }
        return instance;
    }

    public void addParticle(int entityId,
                            double originOffsetX, double originOffsetY, double originOffsetZ,
                            double offsetX, double offsetY, double offsetZ,
                            double dirX, double dirY, double dirZ) {
        addParticle(entityId, originOffsetX, originOffsetY, originOffsetZ,
                    offsetX, offsetY, offsetZ, dirX, dirY, dirZ, 0);
    }

    public void addParticle(int entityId,
                            double originOffsetX, double originOffsetY, double originOffsetZ,
                            double offsetX, double offsetY, double offsetZ,
                            double dirX, double dirY, double dirZ, int burstId) {
        addParticle(entityId, originOffsetX, originOffsetY, originOffsetZ,
                    offsetX, offsetY, offsetZ, dirX, dirY, dirZ, burstId, 0);
    }

    public void addParticle(int entityId,
                            double originOffsetX, double originOffsetY, double originOffsetZ,
                            double offsetX, double offsetY, double offsetZ,
                            double dirX, double dirY, double dirZ, int burstId,
                            int startAge) {
        addParticle(entityId, originOffsetX, originOffsetY, originOffsetZ,
                offsetX, offsetY, offsetZ, dirX, dirY, dirZ, burstId, startAge, null);
    }

    public void addParticle(int entityId,
                            double originOffsetX, double originOffsetY, double originOffsetZ,
                            double offsetX, double offsetY, double offsetZ,
                            double dirX, double dirY, double dirZ, int burstId,
                            int startAge, Vec3 ringAxis) {
        // burstId 0 skips all burst handling: it is never rejected by the cutoff, never raises the
        // current burst and never yields on arrival.
        if (burstId > 0) {
            int cutoff = breakCutoff.getOrDefault(entityId, 0);
            if (burstId < cutoff) {
                return;
            }
            // Runs before the capacity check, so even a particle dropped for lack of room still
            // advances the burst and makes older particles yield.
            beginBurst(entityId, burstId);
        }
        if (particles.size() >= MAX_PARTICLES) {
            return;
        }
        ShieldParticleData particle = new ShieldParticleData(
                entityId,
                originOffsetX, originOffsetY, originOffsetZ,
                offsetX, offsetY, offsetZ,
                dirX, dirY, dirZ,
                ThreadLocalRandom.current().nextFloat(),
                ThreadLocalRandom.current().nextFloat(),
                burstId, ShieldParticleData.KIND_HIT, startAge, ringAxis);
        // A burst that is newer than the cutoff but older than the current burst is added already
        // yielding. Starting at age 0, it is removed after 5 ticks (APPEAR_TICKS + FADE_TICKS).
        if (burstId > 0 && burstId < currentBurstId.getOrDefault(entityId, 0)) {
            markYield(particle);
        }
        particles.add(particle);
    }

    public void spawnBreakBurst(int entityId,
                                double cx, double cy, double cz,
                                double impactX, double impactY, double impactZ,
                                int burstId, long seed) {
        Integer last = lastBreakTick.get(entityId);
        if (last != null && tickCounter - last < BREAK_DEDUPE_TICKS) {
            return;
        }
        lastBreakTick.put(entityId, tickCounter);

        // Normalises the impact vector, and a length at or below 1e-6 falls back to straight up
        // (0, 1, 0).
        double il = Math.sqrt(impactX * impactX + impactY * impactY + impactZ * impactZ);
        double ix, iy, iz;
        if (il > 1.0e-6) {
            ix = impactX / il; iy = impactY / il; iz = impactZ / il;
        } else {
            ix = 0.0; iy = 1.0; iz = 0.0;
        }

        // Must run before beginBurst, because it matches particles against the current burst id,
        // which beginBurst would replace with the break's id.
        cancelFreshHitBurst(entityId);
        beginBurst(entityId, burstId);
        // From now on, addParticle rejects and isObsolete reports every positive burst id below
        // this break's id for the entity.
        breakCutoff.put(entityId, burstId);
        ShieldParticleTimerManager.getInstance().dropAllPending(entityId);

        // Seeded, so the same seed gives the same shard seeds, in visit order.
        Random random = new Random(seed);
        // Free room for the break shards by evicting plain, unanchored particles.
        int needed = ShieldRingLayout.POINT_COUNT - (MAX_PARTICLES - particles.size());
        if (needed > 0) {
            Iterator<ShieldParticleData> it = particles.iterator();
            while (needed > 0 && it.hasNext()) {
                ShieldParticleData old = it.next();
                if (old.burstId == 0 && !old.anchored) {
                    it.remove();
                    needed--;
                }
            }
        }

        // The delay argument is ignored: every shard is created at once with start age 0, and the
        // normalised impact direction serves as both shard axis and ring axis.
        ShieldRingLayout.visit(new Vec3(ix, iy, iz), false, false, (dir, delay) -> {
            addBreakShard(entityId, cx, cy, cz,
                    dir.x, dir.y, dir.z, ix, iy, iz, burstId, random);
        });
    }

    /**
     * Only the entity's hit particles from its current burst that are no older than
     * CANCEL_BURST_MAX_AGE are removed; older ones are left to yield through beginBurst.
     */
    private void cancelFreshHitBurst(int entityId) {
        int current = currentBurstId.getOrDefault(entityId, 0);
        if (current <= 0) {
            return;
        }
        particles.removeIf(p -> p.entityId == entityId
                && !p.isBreak()
                && p.burstId == current
                && p.age <= CANCEL_BURST_MAX_AGE);
    }

    /**
     * Places the shard at BUBBLE_RADIUS along dir with zero origin offset. It is anchored to the
     * world point (cx, cy, cz), and the impact axis is stored both in the axis fields and as the
     * ring axis for cellRight.
     */
    private void addBreakShard(int entityId, double cx, double cy, double cz,
                               double dirX, double dirY, double dirZ,
                               double axisX, double axisY, double axisZ,
                               int burstId, Random random) {
        if (particles.size() >= MAX_PARTICLES) {
            return;
        }
        ShieldParticleData particle = new ShieldParticleData(
                entityId,
                0.0, 0.0, 0.0,
                dirX * BUBBLE_RADIUS, dirY * BUBBLE_RADIUS, dirZ * BUBBLE_RADIUS,
                dirX, dirY, dirZ,
                random.nextFloat(), random.nextFloat(),
                burstId, ShieldParticleData.KIND_BREAK, 0, new Vec3(axisX, axisY, axisZ));
        particle.anchorX = cx;
        particle.anchorY = cy;
        particle.anchorZ = cz;
        particle.anchored = true;
        particle.axisX = axisX;
        particle.axisY = axisY;
        particle.axisZ = axisZ;
        particles.add(particle);
    }

    /**
     * Ignores ids at or below the current one, so the current burst never goes back. Every older
     * particle of the entity is marked to yield, including burstId 0 particles and earlier break
     * shards.
     */
    private void beginBurst(int entityId, int burstId) {
        int current = currentBurstId.getOrDefault(entityId, 0);
        if (burstId <= current) {
            return;
        }
        currentBurstId.put(entityId, burstId);
        for (ShieldParticleData p : particles) {
            if (p.entityId == entityId && p.burstId < burstId) {
                markYield(p);
            }
        }
    }

    /**
     * Only the first mark is stored, so later bursts do not push back a fade already under way.
     */
    private static void markYield(ShieldParticleData particle) {
        if (!particle.yielding) {
            particle.yielding = true;
            particle.yieldMarkAge = particle.age;
        }
    }

    /**
     * Uses the same rule as the cutoff rejection in addParticle: burst 0 is never obsolete.
     */
    boolean isObsolete(int entityId, int burstId) {
        return burstId > 0 && burstId < breakCutoff.getOrDefault(entityId, 0);
    }

    /**
     * Returns the live list itself, so callers see every later change, and any change they make
     * alters the manager's state.
     */
    public List<ShieldParticleData> getParticles() {
        return particles;
    }

    /**
     * tickCounter advances here and drives the break dedupe. Each particle ages once, then is
     * removed if its yield fade or its lifetime has run out.
     */
    public void tick() {
        tickCounter++;
        particles.removeIf(p -> {
            p.tick();
            if (p.yielding) {
                int startAge = Math.max(p.yieldMarkAge, APPEAR_TICKS);
                if (p.age >= startAge + FADE_TICKS) {
                    return true;
                }
            }
            return p.age >= p.lifetime;
        });
    }

    public void forgetEntity(int entityId) {
        currentBurstId.remove(entityId);
        breakCutoff.remove(entityId);
        lastBreakTick.remove(entityId);
        // Break shards of the entity are kept and expire through tick on their lifetime. Hit
        // particles are removed at once.
        particles.removeIf(p -> p.entityId == entityId && p.kind != ShieldParticleData.KIND_BREAK);
        ShieldParticleTimerManager.getInstance().dropAllPending(entityId);
    }

    /**
     * Also clears every entity's pending state in the timer manager, besides this manager's list
     * and maps.
     */
    public void clear() {
        ShieldParticleTimerManager.getInstance().clear();
        particles.clear();
        currentBurstId.clear();
        breakCutoff.clear();
        lastBreakTick.clear();
    }
}
