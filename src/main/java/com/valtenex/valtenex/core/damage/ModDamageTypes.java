package com.valtenex.valtenex.core.damage;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * The mod's damage types. They are data-pack types (data/valtenex/damage_type/*.json), so sources
 * are built from the level's damage-type registry.
 */
public final class ModDamageTypes {

    /** Turret decay and self-destruct; portable turrets are immune to it. */
    public static final ResourceKey<DamageType> CONSTRUCT_SELF_DAMAGE = ResourceKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("valtenex", "construct_self_damage"));

    /**
     * The JSON for this key must exist in the data pack, or building its source throws.
     */
    public static final ResourceKey<DamageType> METEOR_IMPACT = ResourceKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("valtenex", "meteor_impact"));

    private ModDamageTypes() {
    }

    private static Holder<DamageType> holder(Level level, ResourceKey<DamageType> key) {
        // This throws when the key is not in the level's damage-type registry.
        return level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(key);
    }

    public static DamageSource getConstructSelfDamageSource(Level level) {
        // No entity is attached, so this damage has no attacker or direct source.
        return new DamageSource(holder(level, CONSTRUCT_SELF_DAMAGE));
    }

    /** Credits the meteor as the cause of the damage. */
    public static DamageSource getMeteorImpactDamageSource(Level level, Entity meteor) {
        // The one-entity constructor makes the meteor both the direct entity and the causing
        // entity.
        return new DamageSource(holder(level, METEOR_IMPACT), meteor);
    }
}
