// Stand-in for net.minecraft.world.level.material.PushReaction (Minecraft 1.21.1), not the game's code: how pistons move a block or entity.
package net.minecraft.world.level.material;

public enum PushReaction {
    NORMAL, DESTROY, BLOCK, IGNORE, PUSH_ONLY
}
