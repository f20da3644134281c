package com.valtenex.valtenex.event;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

/** Fired on NeoForge.EVENT_BUS when a player's whole shield pool reaches zero. */
public class ShieldBreakEvent extends Event {
    private final Player player;

    /**
     * Carries only the player; which shield item broke is not part of the event.
     */
    public ShieldBreakEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
