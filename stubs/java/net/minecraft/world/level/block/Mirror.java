// Stand-in for net.minecraft.world.level.block.Mirror (Minecraft 1.21.1), not the game's code: template mirroring.
package net.minecraft.world.level.block;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK
}
