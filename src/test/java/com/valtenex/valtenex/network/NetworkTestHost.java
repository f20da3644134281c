package com.valtenex.valtenex.network;

import com.mojang.authlib.GameProfile;

import host.Host;
import host.launch.Launch;
import host.server.HostServer;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The host example for the shield, drone and network tests: the mod loaded and a fresh server with the console player. */
public final class NetworkTestHost {

    private NetworkTestHost() {}

    public static HostServer start() {
        Host.load(Launch.isClient());
        return HostServer.create(new MinecraftServer(HostServer.registryAccess()) {
        });
    }

    /** A second player logged in next to the console player. */
    public static ServerPlayer join(HostServer host, String name, double dx) {
        // nameUUIDFromBytes gives the same UUID for the same name on each run. The player joins in
        // the console player's level, dx blocks away along x.
        ServerPlayer player = new ServerPlayer(host.server, host.player().serverLevel(),
                new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
        player.moveTo(host.player().getX() + dx, host.player().getY(), host.player().getZ(), 0.0F, 0.0F);
        // moveTo comes before placeNewPlayer so the player joins at that spot.
        host.server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    public static int sent(ServerPlayer player, String id) {
        // Counts by full channel id, with 0 when nothing was sent on it.
        return player.connection.sentCounts().getOrDefault("valtenex:" + id, 0);
    }

    @SuppressWarnings("unchecked")
    public static <T> T last(ServerPlayer player, String id) {
        // Unchecked: the caller picks T, and a wrong type fails only where the result is used.
        return (T) player.connection.lastSent("valtenex:" + id);
    }
}
