// Stand-in for net.neoforged.neoforge.network.PacketDistributor (NeoForge 21.1), not NeoForge's code: sends payloads to chosen players or to the server.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        player.connection.send(payload);
        for (CustomPacketPayload p : payloads) player.connection.send(p);
    }

    /** To every player watching the entity, not the entity itself. */
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (!(entity.level() instanceof ServerLevel level)) throw new IllegalStateException("Cannot send clientbound payloads on the client");
        for (ServerPlayer player : level.getChunkSource().chunkMap.getPlayersWatching(entity)) sendToPlayer(player, payload, payloads);
    }

    /** From the local client to the server, as its player. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // Unlike NeoForge, which uses the client's own connection, this picks a server player
        // through NetworkRegistry.localPlayer and delivers in-process.
        ServerPlayer sender = NetworkRegistry.localPlayer();
        if (sender == null) throw new IllegalStateException("No player is connected to send a payload to the server");
        NetworkRegistry.sendToServer(sender, payload);
        for (CustomPacketPayload p : payloads) NetworkRegistry.sendToServer(sender, p);
    }
}
