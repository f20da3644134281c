// Stand-in for net.minecraft.world.level.block.state.properties.Half (Minecraft 1.21.1), not the game's code: upper or lower half of a stair.
package net.minecraft.world.level.block.state.properties;

public enum Half {
    TOP, BOTTOM
}
