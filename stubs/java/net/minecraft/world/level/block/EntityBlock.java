// Stand-in for net.minecraft.world.level.block.EntityBlock (Minecraft 1.21.1), not the game's code: a block that owns a block entity, which the server level ticks through it.
package net.minecraft.world.level.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The game ticks block entities through getTicker instead.
 */
public interface EntityBlock {
    @Nullable
    BlockEntity newBlockEntity(BlockPos pos, BlockState state);

    /** One server tick of this block's entity; nothing by default. */
    default void serverTick(Level level, BlockPos pos, BlockState state, BlockEntity blockEntity) {
    }
}
