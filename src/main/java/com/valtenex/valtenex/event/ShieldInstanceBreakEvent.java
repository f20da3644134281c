/*
 * Bus event carrying the UUID and player whose shield instance broke; ShieldBreakParticleEvent
 * listens for it and sends a break particle burst for that player.
 */
package com.valtenex.valtenex.event;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

public class ShieldInstanceBreakEvent extends Event {
    private final UUID playerUUID;
    private final Player player;

    public ShieldInstanceBreakEvent(UUID playerUUID, Player player) {
        this.playerUUID = playerUUID;
        this.player = player;
    }

    public UUID getPlayerUUID() {
        return playerUUID;
    }

    public Player getPlayer() {
        return player;
    }
}
