package com.valtenex.valtenex.core.damage;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Factories for common vanilla-style damage sources, built from entities rather than a
 * {@code DamageSources} instance.
 */
public final class DamageSourcesCompat {

    /**
     * Static factories only, so no instance is ever created.
     */
    private DamageSourcesCompat() {}

    /**
     * An explosion attributed to {@code causingEntity}. The message id is
     * {@code explosion.player} when the causer is a player, otherwise {@code explosion}.
     */
    public static DamageSource explosion(@Nullable Entity directEntity, @Nullable Entity causingEntity) {
        // A null causer is not a Player, so it falls through to the plain "explosion" id.
        boolean playerCaused = causingEntity instanceof Player;
        String messageId = playerCaused ? "explosion.player" : "explosion";
        // Both flags are true, so this source is marked as an explosion and as scaling with
        // difficulty.
        return new MsgDamageSource(messageId, directEntity, causingEntity, true, true);
    }

    /**
     * A generic, entity-less kill with the {@code genericKill} message id.
     */
    public static DamageSource genericKill() {
        // With no entities, the death message resolves to the bare "death.attack.genericKill" key.
        return new MsgDamageSource("genericKill", null, null, false, false);
    }
}
