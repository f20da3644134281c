// Stand-in for net.minecraft.client.server.IntegratedServer (Minecraft 1.21.1), not the game's code: the server a client runs in its own process.
package net.minecraft.client.server;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(RegistryAccess registryAccess) {
        super(registryAccess);
    }
}
