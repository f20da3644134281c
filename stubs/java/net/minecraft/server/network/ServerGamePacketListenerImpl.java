// Stand-in for net.minecraft.server.network.ServerGamePacketListenerImpl (Minecraft 1.21.1), not the game's code: a player's connection; counts what is sent to its client.
package net.minecraft.server.network;

import java.util.Map;
import java.util.TreeMap;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerGamePacketListenerImpl {
    private static final Logger LOGGER = LoggerFactory.getLogger("network");
    public ServerPlayer player;
    private final Map<String, Integer> sentCounts = new TreeMap<>();
    private final Map<String, Object> lastSent = new TreeMap<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /** Sends a payload to this player's client (through its codec; handled when that client runs in this process). */
    public void send(CustomPacketPayload payload) {
        sent(payload.type().id().toString(), NetworkRegistry.sendToClient(player, payload));
    }

    /** Counts a message sent to the client and keeps its decoded copy. */
    public void sent(String id, Object decoded) {
        synchronized (sentCounts) {
            sentCounts.merge(id, 1, Integer::sum);
            lastSent.put(id, decoded);
        }
        LOGGER.debug("-> {}: {}", player.getGameProfile().getName(), id);
    }

    /** NeoForge extension: whether the client accepts this payload type. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        // Asked without this connection, so every player gets the same answer; NeoForge checks
        // what this connection negotiated.
        return NetworkRegistry.hasChannel(type, true);
    }

    public Map<String, Integer> sentCounts() {
        synchronized (sentCounts) {
            return new TreeMap<>(sentCounts);
        }
    }

    public Object lastSent(String id) {
        synchronized (sentCounts) {
            return lastSent.get(id);
        }
    }
}
