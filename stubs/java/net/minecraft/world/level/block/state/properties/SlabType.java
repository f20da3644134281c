// Stand-in for net.minecraft.world.level.block.state.properties.SlabType (Minecraft 1.21.1), not the game's code: where a slab sits in its block.
package net.minecraft.world.level.block.state.properties;

public enum SlabType {
    TOP, BOTTOM, DOUBLE
}
