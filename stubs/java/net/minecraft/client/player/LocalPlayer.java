// Stand-in for net.minecraft.client.player.LocalPlayer (Minecraft 1.21.1), not the game's code: the client's own player; the host sends its movement, rotation and flying state to the server each tick.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    private boolean spectator;

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** Game mode as the server last told it. */
    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }

    @Override
    public boolean isSpectator() {
        return spectator;
    }

    /** The client moves its own player (physics runs here, not on the server). */
    @Override
    public boolean isControlledByLocalInstance() {
        return true;
    }
}
