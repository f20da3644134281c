/*
 * Carves ellipsoidal craters out of the world, turning each breakable block either into air or
 * into flying falling-block debris. breakEllipsoid clears a core of radius at most 6 at once and
 * queues a CraterJob for anything bigger. The server tick handler then drains the shared JOBS
 * queue in FIFO order, visiting at most 2048 positions per tick across all jobs. Jobs walk outward
 * in cubic shells from the origin, so the crater grows from the centre, and the queue is emptied
 * when the server stops.
 */
package com.valtenex.valtenex.core.entity.meteor;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "valtenex")
public final class MeteorCrater {

    /**
     * Counts every visited position, including ones outside the ellipsoid that break nothing.
     */
    private static final int MAX_POSITIONS_PER_TICK = 2048;
    private static final double CORE_RADIUS = 6.0D;

    private static final float FALLING_BLOCK_CHANCE = 0.3F;

    /**
     * Holds ServerLevel references until each job finishes, is dropped or the server stops.
     */
    private static final Deque<CraterJob> JOBS = new ArrayDeque<>();

    private MeteorCrater() {}

    public static void breakSphere(ServerLevel level, Vec3 center, double radius) {
        breakEllipsoid(level, center, radius, radius, radius);
    }

    public static void breakEllipsoid(ServerLevel level, Vec3 center, double rx, double ry, double rz) {
        BlockPos origin = BlockPos.containing(center);
        double maxRadius = Math.max(rx, Math.max(ry, rz));
        // All three radii are scaled by one factor so the immediate core keeps the ellipsoid's
        // shape. Example: a sphere of radius 10 gives coreScale 0.6, so a radius-6 core breaks now
        // and a job with layer limit 10 handles the rest; radius 5 gives coreScale 1 and no job.
        // The 0.001 floor avoids dividing by zero.
        double coreScale = Math.min(1.0D, CORE_RADIUS / Math.max(0.001D, maxRadius));

        breakEllipsoidImmediate(level, origin, center, rx * coreScale, ry * coreScale, rz * coreScale);

        // The queued job tests positions against the full, unscaled radii, so it revisits the core
        // as well; those positions are skipped by breakBlock once they are air.
        if (maxRadius > CORE_RADIUS + 0.25D) {
            JOBS.add(new CraterJob(level, origin, center, Mth.ceil(maxRadius), rx, ry, rz));
        }
    }

    private static void breakEllipsoidImmediate(ServerLevel level, BlockPos origin, Vec3 center, double rx, double ry, double rz) {
        // The bounding cube's half-width is the ceiling of the largest radius; each cell centre
        // (block coordinate plus 0.5) is then tested against the normalised ellipsoid equation,
        // keeping cells where (x/rx)^2 + (y/ry)^2 + (z/rz)^2 <= 1.
        int r = Mth.ceil(Math.max(rx, Math.max(ry, rz)));
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    double wx = origin.getX() + dx + 0.5D - center.x;
                    double wy = origin.getY() + dy + 0.5D - center.y;
                    double wz = origin.getZ() + dz + 0.5D - center.z;
                    double nx = wx / Math.max(0.001D, rx);
                    double ny = wy / Math.max(0.001D, ry);
                    double nz = wz / Math.max(0.001D, rz);
                    if (nx * nx + ny * ny + nz * nz > 1.0D) {
                        continue;
                    }
                    pos.set(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
                    // Debris speed here is scaled by the core's own largest radius, not the full
                    // crater's.
                    breakBlock(level, pos, center, Math.max(rx, Math.max(ry, rz)));
                }
            }
        }
    }

    private static BlockState breakBlock(ServerLevel level, BlockPos pos, Vec3 center, double effectRadius) {
        // Positions in unloaded chunks are skipped rather than touched; the returned state is null
        // whenever nothing was broken.
        if (!level.isLoaded(pos)) {
            return null;
        }

        BlockState state = level.getBlockState(pos);
        // Air, fluids and blocks with block entities are left alone, as are blocks with negative
        // destroy speed, such as bedrock.
        if (state.isAir() || state.liquid() || state.hasBlockEntity()) {
            return null;
        }

        if (state.getDestroySpeed(level, pos) < 0.0F) {
            return null;
        }

        // About 30% of broken blocks become flying debris; the rest are set to air with flag 3,
        // which updates neighbours and sends the change to clients.
        if (level.random.nextFloat() < FALLING_BLOCK_CHANCE) {
            spawnFallingBlock(level, pos, state, center, effectRadius);
        } else {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
        return state;
    }

    private static void spawnFallingBlock(ServerLevel level, BlockPos pos, BlockState state, Vec3 center, double effectRadius) {
        // fall takes the block out of the world and spawns the entity, so no separate setBlock is
        // needed.
        FallingBlockEntity debris = FallingBlockEntity.fall(level, pos.immutable(), state);
        Vec3 blockCenter = new Vec3(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D);
        Vec3 delta = blockCenter.subtract(center);
        double distance = delta.length();
        // Closeness is 1 at the centre and 0 at or beyond effectRadius. Example: effectRadius 10
        // and distance 5 give closeness 0.5, radiusFactor 1.4, speed (0.08 + 0.92 * 0.25) * 1.4 =
        // 0.434 and upward velocity 0.1 + 0.7 * 0.5 * 1.4 = 0.59.
        double closeness = 1.0D - Math.min(1.0D, distance / Math.max(0.001D, effectRadius));
        double radiusFactor = 0.6D + effectRadius * 0.08D;
        double speed = (0.08D + 0.92D * closeness * closeness) * radiusFactor;
        double up = 0.1D + 0.7D * closeness * radiusFactor;
        Vec3 horizontal = new Vec3(delta.x, 0.0D, delta.z);
        // A block straight above or below the centre has no horizontal direction, so it is pushed
        // along +X instead of normalising a zero vector.
        if (horizontal.lengthSqr() < 1.0e-6D) {
            horizontal = new Vec3(1.0D, 0.0D, 0.0D);
        }
        horizontal = horizontal.normalize();
        debris.setDeltaMovement(horizontal.x * speed, up, horizontal.z * speed);
        // Makes the server send the new velocity to clients.
        debris.hurtMarked = true;
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Clearing keeps queued jobs, and the ServerLevel references they hold, from carrying over
        // into a later server run in the same process.
        JOBS.clear();
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (JOBS.isEmpty()) {
            return;
        }

        int budget = MAX_POSITIONS_PER_TICK;
        while (budget > 0 && !JOBS.isEmpty()) {
            CraterJob job = JOBS.peek();
            // A job whose level is no longer the server's level for that dimension is discarded
            // without using budget.
            if (event.getServer().getLevel(job.level.dimension()) != job.level) {
                JOBS.poll();
                continue;
            }

            // tick returns at most the remaining budget, so budget never goes negative; an
            // unfinished job has used all of it and ends the loop, staying at the head for the
            // next tick.
            budget -= job.tick(budget);
            if (job.done) {
                JOBS.poll();
            }
        }
    }

    /**
     * Resumable cursor over the cube of half-width radius around origin, visited shell by shell in
     * increasing Chebyshev distance; dx, dy and dz hold the next offset to test and layer is its
     * shell.
     */
    private static final class CraterJob {
        private final ServerLevel level;
        private final BlockPos origin;
        private final Vec3 center;
        private final int radius;
        private final double rx;
        private final double ry;
        private final double rz;
        private final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        private int layer;
        private int dx;
        private int dy;
        private int dz;
        private boolean done;

        private CraterJob(ServerLevel level, BlockPos origin, Vec3 center, int radius, double rx, double ry, double rz) {
            this.level = level;
            this.origin = origin;
            this.center = center;
            this.radius = radius;
            this.rx = rx;
            this.ry = ry;
            this.rz = rz;
            this.layer = 0;
            this.dx = 0;
            this.dy = 0;
            this.dz = 0;
        }

        /**
         * The current offset is copied before advance so the last position is still tested in the
         * pass where advance sets done. Each offset taken costs one unit of budget whether or not
         * it breaks a block; radius 10 means 21^3 = 9261 offsets, about five full ticks when it is
         * the only job.
         */
        private int tick(int budget) {
            int used = 0;
            while (used < budget && !done) {
                used++;
                int cx = dx;
                int cy = dy;
                int cz = dz;
                advance();
                double wx = origin.getX() + cx + 0.5D - center.x;
                double wy = origin.getY() + cy + 0.5D - center.y;
                double wz = origin.getZ() + cz + 0.5D - center.z;
                double nx = wx / Math.max(0.001D, rx);
                double ny = wy / Math.max(0.001D, ry);
                double nz = wz / Math.max(0.001D, rz);
                if (nx * nx + ny * ny + nz * nz > 1.0D) {
                    continue;
                }

                cursor.set(origin.getX() + cx, origin.getY() + cy, origin.getZ() + cz);
                MeteorCrater.breakBlock(level, cursor, center, Math.max(rx, Math.max(ry, rz)));
            }
            return used;
        }

        /**
         * Steps dz, then dy, then dx through [-layer, layer] like an odometer, moving to the next
         * layer when dx overflows, and repeats until the offset lies on the current shell, so
         * cells covered by smaller layers are skipped. From layer 0 the first step goes straight
         * to (-1, -1, -1) of layer 1.
         */
        private void advance() {
            do {
                dz++;
                if (dz > layer) {
                    dz = -layer;
                    dy++;
                    if (dy > layer) {
                        dy = -layer;
                        dx++;
                        if (dx > layer) {
                            layer++;
                            if (layer > radius) {
                                done = true;
                                return;
                            }
                            dx = -layer;
                            dy = -layer;
                            dz = -layer;
                        }
                    }
                }
            } while (!isShell());
        }

        private boolean isShell() {
            // An offset lies on the shell when at least one coordinate's magnitude equals layer;
            // layer 0 holds only the origin.
            return Math.abs(dx) == layer || Math.abs(dy) == layer || Math.abs(dz) == layer;
        }
    }
}
