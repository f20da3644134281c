package com.valtenex.valtenex.client.effect.particle;

/**
 * Break-shard curves over the shard's 22-tick life; {@code a} is its age in ticks plus the partial
 * tick. Offsets are in blocks, angles in radians.
 */
final class ShieldBreakAnim {

    private ShieldBreakAnim() {
    }

    /** Life fraction passed, 0 to 1. */
    private static float life(ShieldParticleData p, float a) {
        // Clamped so ages past the lifetime hold the end pose. For example, lifetime 22 and a 11
        // give 0.5.
        return Math.max(0.0F, Math.min(1.0F, a / p.lifetime));
    }

    /** Cubic ease-out: fast at the crack, settling toward 1 at the end of the life. */
    private static float burst(ShieldParticleData p, float a) {
        float u = 1.0F - life(p, a);
        // At half life u is 0.5, so the burst is already 0.875.
        return 1.0F - u * u * u;
    }

    /** Flashes in over the first tick, holds, then fades out over the last 60% of the life. */
    static float alpha(ShieldParticleData p, float a) {
        // fade stays 0 until 40% of the life, then follows a smoothstep to 1; at 70% it is 0.5.
        float fade = Math.max(0.0F, Math.min(1.0F, (life(p, a) - 0.4F) / 0.6F));
        // The first factor ramps alpha from 0 at age 0 to 1 at age 1.
        return Math.min(1.0F, Math.max(0.0F, a)) * (1.0F - fade * fade * (3.0F - 2.0F * fade));
    }

    /** Outward push off the bubble, faster shards going further. */
    static float puff(ShieldParticleData p, float a) {
        return 0.55F * p.breakSpeed * burst(p, a);
    }

    /** Sideways spread away from the impact axis. */
    static float spread(ShieldParticleData p, float a) {
        return 0.35F * p.breakSpeed * burst(p, a);
    }

    /** Weight of the shard's own scatter vector. */
    static float scatter(ShieldParticleData p, float a) {
        return 0.22F * burst(p, a);
    }

    /** Kick along the impact direction. */
    static float recoil(ShieldParticleData p, float a) {
        return 0.3F * burst(p, a);
    }

    /** Fall under gravity once the first 4 ticks have passed: about 1.3 blocks by the end. */
    static float droop(ShieldParticleData p, float a) {
        float s = Math.max(0.0F, a - 4.0F);
        // At a = 22, s is 18, giving 0.004 × 324 ≈ 1.3.
        return 0.004F * s * s;
    }

    /** Starts 25% larger than a hit cell and shrinks to 40%. */
    static float sizeMul(ShieldParticleData p, float a) {
        return 1.25F - 0.85F * life(p, a);
    }

    /** White heat at the crack, cooling to near 0 within about 10 ticks. */
    static float heat(ShieldParticleData p, float a) {
        // a 4 gives e^-1 ≈ 0.37; a 10 gives about 0.08.
        return (float) Math.exp(-Math.max(0.0F, a) / 4.0F);
    }

    static float tumble(ShieldParticleData p, float a) {
        // Unbounded: the angle grows by breakTumble radians per tick for the whole life.
        return p.breakTumble * a;
    }

    static float spin(ShieldParticleData p, float a) {
        return p.breakSpin * a;
    }
}
