// Stand-in for net.minecraft.world.entity.projectile.ProjectileUtil (Minecraft 1.21.1), not the game's code: what a moving entity hits this tick (first solid block face, or a nearer entity).
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {}

    public static HitResult getHitResultOnMoveVector(Entity projectile, Predicate<Entity> filter) {
        Vec3 from = projectile.position(), to = from.add(projectile.getDeltaMovement());
        HitResult hit = clipBlocks(projectile.level(), from, to);
        if (hit.getType() != HitResult.Type.MISS) to = hit.getLocation();
        EntityHitResult entityHit = getEntityHitResult(projectile.level(), projectile, from, to,
                projectile.getBoundingBox().expandTowards(projectile.getDeltaMovement()).inflate(1.0D), filter);
        return entityHit != null ? entityHit : hit;
    }

    /** The nearest entity accepted by {@code filter} in {@code area} whose box (grown by 0.3) the segment crosses. */
    @Nullable
    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 from, Vec3 to, AABB area, Predicate<Entity> filter) {
        EntityHitResult best = null;
        double bestDist = Double.MAX_VALUE;
        for (Entity e : level.getEntities(projectile, area, filter)) {
            Optional<Vec3> at = e.getBoundingBox().inflate(0.3D).clip(from, to);
            if (at.isPresent() && from.distanceToSqr(at.get()) < bestDist) {
                bestDist = from.distanceToSqr(at.get());
                best = new EntityHitResult(e, at.get());
            }
        }
        return best;
    }

    /** Walks the blocks along the segment and returns the first face of a block that blocks motion. */
    public static BlockHitResult clipBlocks(Level level, Vec3 from, Vec3 to) {
        // Any block that blocks motion is treated as a full cube here. The game's level clip uses
        // each block's own collision shape.
        Vec3 d = to.subtract(from);
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int sx = (int) Math.signum(d.x), sy = (int) Math.signum(d.y), sz = (int) Math.signum(d.z);
        double tdx = sx == 0 ? Double.MAX_VALUE : Math.abs(1.0D / d.x), tdy = sy == 0 ? Double.MAX_VALUE : Math.abs(1.0D / d.y), tdz = sz == 0 ? Double.MAX_VALUE : Math.abs(1.0D / d.z);
        double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? x + 1 - from.x : from.x - x);
        double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? y + 1 - from.y : from.y - y);
        double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? z + 1 - from.z : from.z - z);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        if (level.getBlockState(pos.set(x, y, z)).blocksMotion()) return new BlockHitResult(from, Direction.UP, pos.immutable(), true);
        while (true) {
            double t;
            Direction face;
            if (tx <= ty && tx <= tz) { t = tx; x += sx; tx += tdx; face = sx > 0 ? Direction.WEST : Direction.EAST; }
            else if (ty <= tz) { t = ty; y += sy; ty += tdy; face = sy > 0 ? Direction.DOWN : Direction.UP; }
            else { t = tz; z += sz; tz += tdz; face = sz > 0 ? Direction.NORTH : Direction.SOUTH; }
            if (t > 1.0D) return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to));
            if (level.getBlockState(pos.set(x, y, z)).blocksMotion()) return new BlockHitResult(from.add(d.scale(t)), face, pos.immutable(), false);
        }
    }
}
