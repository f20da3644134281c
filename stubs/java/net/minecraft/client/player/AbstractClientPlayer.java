// Stand-in for net.minecraft.client.player.AbstractClientPlayer (Minecraft 1.21.1), not the game's code: a player as the client sees it.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        // Starts at the origin, not at the level's shared spawn as in the game.
        super(level, new BlockPos(0, 0, 0), 0.0F, profile);
    }
}
