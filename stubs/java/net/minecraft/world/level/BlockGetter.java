// Stand-in for net.minecraft.world.level.BlockGetter (Minecraft 1.21.1), not the game's code: anything blocks can be read from.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);
}
