// Stand-in for net.minecraft.world.entity.item.FallingBlockEntity (Minecraft 1.21.1), not the game's code: a block that falls and is placed where it lands.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.SAND.defaultBlockState();
    public int time;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    /** Spawns the entity at the centre of {@code pos}, clears the block there (to air) and adds the entity to the level. */
    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity entity = new FallingBlockEntity(EntityType.FALLING_BLOCK, level);
        entity.blockState = state;
        entity.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, 0.0F, 0.0F);
        // Always air here; the game leaves the block's fluid state behind.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        level.addFreshEntity(entity);
        return entity;
    }

    public BlockState getBlockState() { return blockState; }

    @Override
    protected double getDefaultGravity() { return 0.04D; }

    /** Falls; on landing places its block when the spot can be replaced, then goes away; gives up after 600 ticks. */
    @Override
    public void tick() {
        super.tick();
        time++;
        applyGravity();
        move(MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(0.98D));
        if (level().isClientSide) return;
        // Unlike the game, never drops the block as an item.
        if (onGround()) {
            BlockPos pos = blockPosition();
            if (level().getBlockState(pos).canBeReplaced()) level().setBlock(pos, blockState, 3);
            discard();
        } else if (time > 600) {
            discard();
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) { tag.putInt("Time", time); }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) { time = tag.getInt("Time"); }
}
