package com.valtenex.valtenex.core.world.terrain;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.synth.ImprovedNoise;

/**
 * Height field of the battlefield island: a plateau around the origin with its surface between
 * about y 32 and 40, a lower outer ring, then a steep fall into the void. Meteor craters with
 * raised rims and an ejecta apron are scattered over it. Everything is derived from the salt and
 * the column alone, so one salt always gives the same terrain whatever order columns are asked in.
 */
public final class BattlefieldTerrain {

    /**
     * Blocks from the origin per unit of zone: the island ends at zone 0.6 (about 154 blocks) and
     * the ring at 1.6 (about 410 blocks).
     */
    private static final double ZONE_SCALE = 256.0;
    private static final double RING_END = 1.6;

    /** Side of the grid cells that each hold at most one crater. */
    private static final int CRATER_CELL = 48;
    /**
     * Compared against an 11-bit fraction, so about 55% of cells get a crater, in steps of 1/2048.
     */
    private static final double CRATER_CHANCE = 0.55;
    private static final double CRATER_MIN_RADIUS = 6.0;
    private static final double CRATER_MAX_RADIUS = 20.0;

    /**
     * One column of the terrain. crater is 1 at a crater's centre and 0 at its edge; rim peaks at
     * 1 just outside the edge; zone grows with the distance from the origin; ejecta fades with the
     * distance outside the nearest rim.
     */
    public record Sample(double height, double crater, double rim, double zone, double ejecta) {}

    private final long salt;
    private final ImprovedNoise noise;

    public BattlefieldTerrain(long salt) {
        this.salt = salt;
        this.noise = new ImprovedNoise(RandomSource.create(salt));
    }

    public double height(int x, int z) {
        return sample(x, z).height();
    }

    public Sample sample(int x, int z) {
        // Widened to double before squaring: x = 50000 squared as int would overflow.
        double distance = Math.sqrt((double) x * x + (double) z * z);
        // A slow wobble keeps the coast and the ring edge from being perfect circles.
        double zone = distance / ZONE_SCALE + noise.noise(x * 0.004, 0.0, z * 0.004) * 0.08;

        // The plateau rolls between about 32 and 40; the ring sits a few blocks lower.
        double roll = noise.noise(x * 0.015, 7.0, z * 0.015) * 0.75 + noise.noise(x * 0.06, 13.0, z * 0.06) * 0.25;
        double island = 36.0 + roll * 4.0;
        double ring = 32.0 + roll * 2.5;
        // t is 0 up to zone 0.5 and 1 from 0.7; at zone 0.6 the height is halfway between plateau
        // and ring.
        double t = smoothstep(0.5, 0.7, zone);
        double height = island + (ring - island) * t;

        // Past the ring the ground drops away; a few dozen blocks out it is below the world floor.
        if (zone > RING_END) {
            double out = (zone - RING_END) * ZONE_SCALE;
            // The drop grows with the square of the distance: 20 blocks past the ring falls 24
            // blocks, 60 blocks falls 216.
            height -= out * out * 0.06;
        }

        double crater = 0.0;
        double rim = 0.0;
        double ejecta = 0.0;
        double dip = 0.0;
        double rise = 0.0;
        int cellX = Math.floorDiv(x, CRATER_CELL);
        int cellZ = Math.floorDiv(z, CRATER_CELL);
        // A crater centre sits at least 9.6 blocks inside its cell and its radius is at most 20,
        // so its bowl and rim only reach the next cell. Checking the 3x3 block covers them; ejecta
        // from farther cells is never seen.
        for (int cx = cellX - 1; cx <= cellX + 1; cx++) {
            for (int cz = cellZ - 1; cz <= cellZ + 1; cz++) {
                long h = mix(salt, cx, cz);
                // Presence, x, z and radius each use their own 11-bit slice of the hash, so they
                // vary independently.
                if (unit(h) >= CRATER_CHANCE) {
                    continue;
                }
                double px = (cx + 0.2 + 0.6 * unit(h >>> 11)) * CRATER_CELL;
                double pz = (cz + 0.2 + 0.6 * unit(h >>> 22)) * CRATER_CELL;
                // Radius runs from 6 up to just under 20.
                double radius = CRATER_MIN_RADIUS + (CRATER_MAX_RADIUS - CRATER_MIN_RADIUS) * unit(h >>> 33);
                double d = Math.sqrt((x - px) * (x - px) + (z - pz) * (z - pz)) / radius;

                if (d < 1.0) {
                    crater = Math.max(crater, 1.0 - d);
                    // Parabolic bowl, deepest at the centre.
                    dip = Math.max(dip, (1.0 - d * d) * radius * 0.45);
                } else {
                    // Ejecta is 1 at the edge and exp(-1.2), about 0.30, one radius farther out.
                    ejecta = Math.max(ejecta, Math.exp(-(d - 1.0) * 1.2));
                }
                // Gaussian bump peaking at 1.05 radii, about 0.18 radii wide; its peak raises a
                // radius-20 crater by 2.4 blocks.
                double bump = Math.exp(-((d - 1.05) / 0.18) * ((d - 1.05) / 0.18));
                rim = Math.max(rim, bump);
                rise = Math.max(rise, bump * radius * 0.12);
            }
        }
        // Dip and rise are maxima over all nearby craters, not sums, so overlapping craters never
        // dig deeper than the deepest one alone.
        height += rise - dip;

        return new Sample(height, crater, rim, zone, ejecta);
    }

    private static double smoothstep(double edge0, double edge1, double v) {
        // Clamped, so zones below edge0 give 0 and above edge1 give 1.
        double k = Math.max(0.0, Math.min(1.0, (v - edge0) / (edge1 - edge0)));
        return k * k * (3.0 - 2.0 * k);
    }

    /** 11 bits of the value as a fraction in [0, 1). */
    private static double unit(long bits) {
        return (bits & 0x7FF) / 2048.0;
    }

    // Same finaliser as MeteorShape's cell hash, keyed by the salt and the crater cell.
    private static long mix(long salt, int cx, int cz) {
        long h = salt;
        h ^= cx * -7046029254386353131L;
        h ^= cz * -4417276706812531889L;
        h ^= (h >>> 33);
        h *= -49064778989728563L;
        h ^= (h >>> 33);
        h *= -4265267296055464877L;
        h ^= (h >>> 33);
        return h;
    }
}
