// Stand-in for net.minecraft.world.level.block.Rotation (Minecraft 1.21.1), not the game's code: template rotation.
package net.minecraft.world.level.block;

public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90
}
