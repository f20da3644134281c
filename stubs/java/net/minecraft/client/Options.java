// Stand-in for net.minecraft.client.Options (Minecraft 1.21.1), not the game's code: the client settings the mod reads and writes.
package net.minecraft.client;

public class Options {
    public boolean pauseOnLostFocus = true;
    public boolean hideGui;
    /** Render distance in chunks. */
    public int renderDistance = 12;
    /** The server's view distance in chunks (0 when none is known). */
    public int serverRenderDistance;

    /** The render distance, capped by the server's view distance when there is one. */
    public int getEffectiveRenderDistance() {
        return serverRenderDistance > 0 ? Math.min(renderDistance, serverRenderDistance) : renderDistance;
    }
}
