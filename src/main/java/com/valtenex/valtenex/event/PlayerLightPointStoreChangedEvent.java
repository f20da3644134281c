/*
 * Player event that identifies its player only by the UUID field, since null is passed as the
 * player to PlayerEvent.
 */
package com.valtenex.valtenex.event;

import java.util.UUID;

import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerLightPointStoreChangedEvent extends PlayerEvent {
    private final UUID playerUUID;

    public PlayerLightPointStoreChangedEvent(UUID playerUUID) {
        super(null);
        this.playerUUID = playerUUID;
    }

    public UUID getPlayerUUID() {
        return playerUUID;
    }
}
