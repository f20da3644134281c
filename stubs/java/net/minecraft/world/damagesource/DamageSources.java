// Stand-in for net.minecraft.world.damagesource.DamageSources (Minecraft 1.21.1), not the game's code: builds damage sources from the damage-type registry of a registry access.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final Registry<DamageType> damageTypes;

    public DamageSources(RegistryAccess registries) {
        this.damageTypes = registries.registryOrThrow(Registries.DAMAGE_TYPE);
    }

    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource(damageTypes.getHolder(key).orElseThrow(() -> new IllegalStateException("Missing damage type " + key)), direct, causing);
    }

    public DamageSource generic() { return source(DamageTypes.GENERIC, null, null); }

    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL, null, null); }

    public DamageSource fall() { return source(DamageTypes.FALL, null, null); }

    public DamageSource explosion(@Nullable Entity direct, @Nullable Entity causing) {
        // The game picks PLAYER_EXPLOSION whenever both entities are non-null; here only a Player
        // causer does.
        return source(causing instanceof Player ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, direct, causing);
    }

    public DamageSource indirectMagic(@Nullable Entity direct, @Nullable Entity causing) {
        return source(DamageTypes.INDIRECT_MAGIC, direct, causing);
    }

    public DamageSource mobAttack(LivingEntity attacker) { return source(DamageTypes.MOB_ATTACK, attacker, attacker); }

    public DamageSource playerAttack(Player attacker) { return source(DamageTypes.PLAYER_ATTACK, attacker, attacker); }

    public DamageSource mobProjectile(Entity projectile, @Nullable LivingEntity owner) {
        return source(DamageTypes.MOB_PROJECTILE, projectile, owner);
    }

    public DamageSource arrow(Entity arrow, @Nullable Entity owner) { return source(DamageTypes.ARROW, arrow, owner); }

    public DamageSource fireball(Entity fireball, @Nullable Entity owner) {
        // For an ownerless fireball the game sets the fireball as both direct and causing entity;
        // here the causing entity stays null.
        return source(owner == null ? DamageTypes.UNATTRIBUTED_FIREBALL : DamageTypes.FIREBALL, fireball, owner);
    }
}
