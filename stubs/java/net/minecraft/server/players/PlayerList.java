// Stand-in for net.minecraft.server.players.PlayerList (Minecraft 1.21.1 with NeoForge hooks), not the game's code: the players online, ops, login, logout and respawn.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, Integer> ops = new HashMap<>();
    /** Saved data of the players who logged out (the playerdata folder), with their dimension. */
    private final Map<UUID, CompoundTag> savedData = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    @Nullable
    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) if (player.getUUID().equals(id)) return player;
        return null;
    }

    /** Makes the profile an operator (permission level 4). */
    public void op(GameProfile profile) {
        // Always level 4 here; the game takes the server's operator permission level setting.
        ops.put(profile.getId(), 4);
    }

    public int getPermissionLevel(GameProfile profile) {
        return ops.getOrDefault(profile.getId(), 0);
    }

    /** Logs the player in: its saved data (and dimension) if it was here before, into its level and the list, then PlayerLoggedInEvent. */
    public void placeNewPlayer(ServerPlayer player) {
        CompoundTag saved = savedData.remove(player.getUUID());
        if (saved != null) {
            ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(saved.getString("Dimension"))));
            if (level != null) player.setLevel(level);
            player.load(saved);
        }
        players.add(player);
        player.serverLevel().addNewPlayer(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Logs the player out: PlayerLoggedOutEvent, its data saved, then out of its level and the list. */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        CompoundTag tag = player.saveWithoutId(new CompoundTag());
        tag.putString("Dimension", player.level().dimension().location().toString());
        // Kept only in memory, so it is lost when the server stops; the game writes it to the
        // playerdata folder.
        savedData.put(player.getUUID(), tag);
        player.serverLevel().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
    }

    /** Replaces a dead player with a fresh one at the overworld spawn; the mod copies its data in PlayerEvent.Clone. */
    public ServerPlayer respawn(ServerPlayer old) {
        ServerLevel level = server.overworld();
        old.serverLevel().removePlayerImmediately(old, Entity.RemovalReason.DISCARDED);
        ServerPlayer fresh = new ServerPlayer(server, level, old.getGameProfile());
        fresh.connection = old.connection;
        fresh.connection.player = fresh;
        fresh.setId(old.getId());
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old));
        players.set(players.indexOf(old), fresh);
        level.addNewPlayer(fresh);
        return fresh;
    }
}
