// Stand-in for net.neoforged.neoforge.event.server.ServerStoppedEvent (NeoForge 21.1), not NeoForge's code: posted when the server is stopped.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppedEvent extends ServerLifecycleEvent {
    public ServerStoppedEvent(MinecraftServer server) {
        super(server);
    }
}
