// Stand-in for net.minecraft.world.level.Explosion (Minecraft 1.21.1), not the game's code: a sphere that hurts and pushes entities by distance and clears weak blocks.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    /** Blocks at least this hard (obsidian, bedrock) survive any explosion. */
    private static final float RESISTANT = 50.0F;

    private final Level level;
    @Nullable
    private final Entity source;
    private final Vec3 center;
    private final float radius;
    private final boolean breaksBlocks;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, @Nullable Entity source, double x, double y, double z, float radius, boolean breaksBlocks) {
        this.level = level;
        this.source = source;
        this.center = new Vec3(x, y, z);
        this.radius = radius;
        this.breaksBlocks = breaksBlocks;
    }

    @Nullable
    public Entity getDirectSourceEntity() {
        return source;
    }

    public Vec3 center() {
        return center;
    }

    public float radius() {
        return radius;
    }

    /** Finds the blocks to clear and hurts and pushes every entity within twice the radius, more so the closer it is. */
    public void explode() {
        if (breaksBlocks) {
            int r = (int) Math.ceil(radius);
            BlockPos origin = BlockPos.containing(center.x, center.y, center.z);
            for (int dx = -r; dx <= r; dx++) {
                for (int dy = -r; dy <= r; dy++) {
                    for (int dz = -r; dz <= r; dz++) {
                        // A plain sphere of blocks under hardness 50 is used here. The game casts
                        // rays that weaken by each block's blast resistance, so cover shields what
                        // lies behind it.
                        if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
                        BlockPos pos = new BlockPos(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
                        BlockState state = level.getBlockState(pos);
                        float hardness = state.getDestroySpeed(level, pos);
                        if (!state.isAir() && !state.liquid() && hardness >= 0.0F && hardness < RESISTANT) toBlow.add(pos);
                    }
                }
            }
        }
        double reach = radius * 2.0D;
        AABB area = new AABB(center.x - reach, center.y - reach, center.z - reach, center.x + reach, center.y + reach, center.z + reach);
        for (Entity entity : level.getEntities(source, area, e -> true)) {
            Vec3 offset = entity.position().subtract(center);
            double distance = offset.length();
            if (distance > reach) continue;
            // No exposure factor is applied, whereas the game scales impact by how much of the
            // entity the blast can see.
            double impact = 1.0D - distance / reach;
            float damage = (float) ((impact * impact + impact) / 2.0D * 7.0D * reach + 1.0D);
            entity.hurt(level.damageSources().explosion(source, source), damage);
            if (distance > 1.0E-4D) {
                entity.setDeltaMovement(entity.getDeltaMovement().add(offset.scale(impact / distance)));
                entity.hurtMarked = true;
            }
        }
    }

    /** Clears the blocks found by {@link #explode()}. */
    public void finalizeExplosion() {
        for (BlockPos pos : toBlow) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
    }
}
