package com.valtenex.valtenex.core.damage;

import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Vanilla {@link DamageSource} whose effect flags, exhaustion and message id come from a
 * {@link GyDamageType}.
 */
public final class GyDamageSource extends DamageSource {

    private final GyDamageType type;
    @Nullable private final Entity directEntity;
    @Nullable private final Entity causingEntity;

    /** A source with no direct or causing entity. */
    public GyDamageSource(GyDamageType type) {
        this(type, null, null);
    }

    /**
     * The vanilla message id is fixed here from the type, so the key built in the death message
     * always matches messageId().
     */
    public GyDamageSource(GyDamageType type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        super(type.messageId());
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public GyDamageType gyType() {
        return type;
    }

    // --- Effect flags, driven by the type ---

    public boolean m_19376_() {
        // Each effect flag below reads the type on every call, so one shared type drives every
        // source built from it.
        return type.bypassArmor();
    }

    public boolean m_238340_() {
        return type.bypassEnchantments();
    }

    public boolean m_19379_() {
        return type.bypassResistance();
    }

    @Override
    public boolean m_19378_() {
        // Always false, whatever the type's toggles say.
        return false;
    }

    @Override
    public boolean m_19384_() {
        return type.fire();
    }

    public boolean m_7986_() {
        // Always false, independent of the type.
        return false;
    }

    public float m_19377_() {
        // Defaults to 0.1F unless the type set another value through exhaustion(float).
        return type.exhaustion();
    }

    // --- Entities ---

    @Override
    @Nullable
    public Entity m_7640_() {
        return directEntity;
    }

    @Override
    @Nullable
    public Entity m_7639_() {
        return causingEntity;
    }

    // --- Death message ---

    /**
     * Uses {@code death.attack.<messageId>.player} / {@code .mob} / {@code death.attack.<messageId>},
     * depending on whether the killer is a player, another entity, or absent.
     */
    public Component m_6157_(LivingEntity victim) {
        String key = "death.attack." + type.messageId();
        // The causer takes priority over the direct entity. For example, with both set the causer
        // is named; with only a direct entity, that entity is named.
        Entity killer = causingEntity != null ? causingEntity : directEntity;
        // Players get the ".player" key before the general entity check, so they never fall to
        // ".mob".
        if (killer instanceof Player player) {
            return Component.m_237110_(key + ".player", victim.m_5446_(), player.m_5446_());
        }
        if (killer != null) {
            return Component.m_237110_(key + ".mob", victim.m_5446_(), killer.m_5446_());
        }
        // With neither entity, only the victim's name is passed as an argument.
        return Component.m_237110_(key, victim.m_5446_());
    }
}
