// Stand-in for net.minecraft.world.level.ServerLevelAccessor (Minecraft 1.21.1), not the game's code: a world access that belongs to a server level.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel getLevel();
}
