package com.valtenex.valtenex.core.damage;

import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * A {@link DamageSource} with a chosen message id, a direct (projectile) entity, a causing
 * entity, and optional explosion / difficulty-scaling flags.
 */
public final class MsgDamageSource extends DamageSource {
    /**
     * Kept here so the entity overrides below return exactly what the constructor received.
     */
    @Nullable private final Entity directEntity;
    @Nullable private final Entity causingEntity;

    /**
     * @param messageId           the death-message id; also used for the
     *                            {@code death.attack.<messageId>[.player|.mob]} language keys
     * @param directEntity        the entity that dealt the damage, or null for indirect sources
     * @param causingEntity       the entity credited for the kill, or null
     * @param explosion           true to mark the damage as explosion damage
     * @param scalesWithDifficulty true to scale the damage with world difficulty
     */
    public MsgDamageSource(String messageId, @Nullable Entity directEntity, @Nullable Entity causingEntity,
            boolean explosion, boolean scalesWithDifficulty) {
        // The message id must be passed to the superclass before the flag markers run, since they
        // act on this same instance.
        super(messageId);
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        if (explosion) {
            // Each marker is applied at most once, only when its flag is true; a false flag leaves
            // the superclass default in place.
            this.m_19375_(); // mark as explosion
        }
        if (scalesWithDifficulty) {
            this.m_19386_(); // mark as scaling with difficulty
        }
    }

    @Override
    @Nullable
    public Entity m_7640_() {
        return this.directEntity;
    }

    @Override
    @Nullable
    public Entity m_7639_() {
        return this.causingEntity;
    }

    /**
     * Custom death-message component. Resolves under
     * {@code death.attack.<msgId>[.player|.mob]}, depending on whether the killer is a player,
     * another entity, or absent.
     */
    public Component m_6157_(LivingEntity victim) {
        // Reads the id back from the superclass, so it is the messageId given to the constructor.
        String key = "death.attack." + m_19385_();
        // Same priority as GyDamageSource: the causer first, then the direct entity.
        Entity actual = this.causingEntity != null ? this.causingEntity : this.directEntity;

        if (actual instanceof Player pl) {
            return Component.m_237110_(key + ".player",
                    victim.m_5446_(), pl.m_5446_());
        }

        if (actual != null) {
            return Component.m_237110_(key + ".mob",
                    victim.m_5446_(), actual.m_5446_());
        }

        // This fallback is reached only when both entities are null.
        return Component.m_237110_(key, victim.m_5446_());
    }
}
