package com.valtenex.valtenex.event;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;

/**
 * Posted on the game bus after a player's attributes and equipment were recalculated. The player
 * is null when the owner of the UUID is not online.
 */
public class PlayerAttributesCalculatedEvent extends Event {
    /**
     * Listeners should key on this UUID, since the player may be null when its owner is offline.
     */
    private final UUID playerUUID;
    @Nullable
    private final ServerPlayer player;

    public PlayerAttributesCalculatedEvent(UUID playerUUID, @Nullable ServerPlayer player) {
        this.playerUUID = playerUUID;
        this.player = player;
    }

    public UUID getPlayerUUID() {
        return playerUUID;
    }

    @Nullable
    public ServerPlayer getPlayer() {
        return player;
    }
}
