// Stand-in for net.minecraft.world.entity.PathfinderMob (Minecraft 1.21.1), not the game's code: a mob that walks (no path finding here).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class PathfinderMob extends Mob {
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}
