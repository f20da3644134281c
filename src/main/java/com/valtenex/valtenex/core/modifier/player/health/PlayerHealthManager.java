package com.valtenex.valtenex.core.modifier.player.health;

import net.minecraft.server.level.ServerPlayer;

/**
 * The mod's effective health cap of a player, which caps healing from mod sources.
 */
public final class PlayerHealthManager {

    private PlayerHealthManager() {}

    public static double getPlayerHealthCap(ServerPlayer player) {
        // The cap equals the player's max health attribute value.
        return player.getMaxHealth();
    }
}
