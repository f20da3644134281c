// Stand-in for net.minecraft.world.phys.AABB (Minecraft 1.21.1), not the game's code: an axis-aligned box with the clipping the entity stand-ins use.
package net.minecraft.world.phys;

import java.util.Optional;

public class AABB {
    public final double minX, minY, minZ, maxX, maxY, maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2); minY = Math.min(y1, y2); minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2); maxY = Math.max(y1, y2); maxZ = Math.max(z1, z2);
    }

    public AABB(Vec3 a, Vec3 b) { this(a.x, a.y, a.z, b.x, b.y, b.z); }

    public AABB inflate(double d) { return inflate(d, d, d); }
    public AABB inflate(double x, double y, double z) { return new AABB(minX - x, minY - y, minZ - z, maxX + x, maxY + y, maxZ + z); }
    public AABB move(double dx, double dy, double dz) { return new AABB(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz); }
    public AABB move(Vec3 v) { return move(v.x, v.y, v.z); }

    /** Grows the box on the side each component of {@code v} points to. */
    public AABB expandTowards(Vec3 v) {
        return new AABB(minX + Math.min(0, v.x), minY + Math.min(0, v.y), minZ + Math.min(0, v.z),
                maxX + Math.max(0, v.x), maxY + Math.max(0, v.y), maxZ + Math.max(0, v.z));
    }

    public boolean intersects(AABB o) {
        return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ;
    }

    public boolean contains(Vec3 p) {
        return p.x >= minX && p.x < maxX && p.y >= minY && p.y < maxY && p.z >= minZ && p.z < maxZ;
    }

    public Vec3 getCenter() { return new Vec3((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2); }
    public double getXsize() { return maxX - minX; }
    public double getYsize() { return maxY - minY; }
    public double getZsize() { return maxZ - minZ; }

    public double distanceToSqr(Vec3 p) {
        double dx = Math.max(Math.max(minX - p.x, p.x - maxX), 0);
        double dy = Math.max(Math.max(minY - p.y, p.y - maxY), 0);
        double dz = Math.max(Math.max(minZ - p.z, p.z - maxZ), 0);
        return dx * dx + dy * dy + dz * dz;
    }

    /** First point where the segment from -> to enters the box (the start itself when it is inside). */
    public Optional<Vec3> clip(Vec3 from, Vec3 to) {
        // A segment that starts inside the box gives that start point here; the game's clip
        // reports no hit in that case.
        double t = clipFraction(from, to);
        return t < 0 ? Optional.empty() : Optional.of(from.add(to.subtract(from).scale(t)));
    }

    /** Slab test: fraction in [0,1] of the segment at which it enters the box, or -1. */
    double clipFraction(Vec3 from, Vec3 to) {
        double[] lo = {minX, minY, minZ}, hi = {maxX, maxY, maxZ};
        double[] p = {from.x, from.y, from.z}, d = {to.x - from.x, to.y - from.y, to.z - from.z};
        double tMin = 0, tMax = 1;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-12) {
                if (p[i] < lo[i] || p[i] > hi[i]) return -1;
                continue;
            }
            double t1 = (lo[i] - p[i]) / d[i], t2 = (hi[i] - p[i]) / d[i];
            tMin = Math.max(tMin, Math.min(t1, t2));
            tMax = Math.min(tMax, Math.max(t1, t2));
            if (tMin > tMax) return -1;
        }
        return tMin;
    }

    /** Distance this box may move along {@code axis} (0 x, 1 y, 2 z) by {@code d} before touching {@code other}. */
    public double clipAxis(AABB other, int axis, double d) {
        boolean overlapA = axis == 0 || (maxX > other.minX + 1.0E-7 && minX < other.maxX - 1.0E-7);
        boolean overlapB = axis == 1 || (maxY > other.minY + 1.0E-7 && minY < other.maxY - 1.0E-7);
        boolean overlapC = axis == 2 || (maxZ > other.minZ + 1.0E-7 && minZ < other.maxZ - 1.0E-7);
        if (!overlapA || !overlapB || !overlapC) return d;
        double lo = axis == 0 ? minX : axis == 1 ? minY : minZ, hi = axis == 0 ? maxX : axis == 1 ? maxY : maxZ;
        double olo = axis == 0 ? other.minX : axis == 1 ? other.minY : other.minZ;
        double ohi = axis == 0 ? other.maxX : axis == 1 ? other.maxY : other.maxZ;
        if (d > 0 && hi <= olo + 1.0E-7) return Math.min(d, olo - hi);
        if (d < 0 && lo >= ohi - 1.0E-7) return Math.max(d, ohi - lo);
        return d;
    }

    @Override
    public String toString() { return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]"; }
}
