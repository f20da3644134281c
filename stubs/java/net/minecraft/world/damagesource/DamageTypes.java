// Stand-in for net.minecraft.world.damagesource.DamageTypes (Minecraft 1.21.1), not the game's code: keys of the built-in damage types and their definitions.
package net.minecraft.world.damagesource;

import java.util.function.BiConsumer;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Only twelve of the game's many damage-type keys are declared here.
 */
public interface DamageTypes {
    ResourceKey<DamageType> GENERIC = key("generic");
    ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");
    ResourceKey<DamageType> FALL = key("fall");
    ResourceKey<DamageType> EXPLOSION = key("explosion");
    ResourceKey<DamageType> PLAYER_EXPLOSION = key("player_explosion");
    ResourceKey<DamageType> INDIRECT_MAGIC = key("indirect_magic");
    ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    ResourceKey<DamageType> MOB_PROJECTILE = key("mob_projectile");
    ResourceKey<DamageType> ARROW = key("arrow");
    ResourceKey<DamageType> FIREBALL = key("fireball");
    ResourceKey<DamageType> UNATTRIBUTED_FIREBALL = key("unattributed_fireball");

    private static ResourceKey<DamageType> key(String path) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(path));
    }

    /** Registers the built-in types (message id, exhaustion) into a damage-type registry being built. */
    static void bootstrap(BiConsumer<ResourceKey<DamageType>, DamageType> register) {
        register.accept(GENERIC, new DamageType("generic", 0.0F));
        register.accept(GENERIC_KILL, new DamageType("genericKill", 0.0F));
        // The game's fall type also selects fall-variant death messages, which this two-field
        // record cannot carry.
        register.accept(FALL, new DamageType("fall", 0.0F));
        register.accept(EXPLOSION, new DamageType("explosion", 0.1F));
        register.accept(PLAYER_EXPLOSION, new DamageType("explosion.player", 0.1F));
        register.accept(INDIRECT_MAGIC, new DamageType("indirectMagic", 0.0F));
        register.accept(MOB_ATTACK, new DamageType("mob", 0.1F));
        register.accept(PLAYER_ATTACK, new DamageType("player", 0.1F));
        register.accept(MOB_PROJECTILE, new DamageType("mob", 0.1F));
        register.accept(ARROW, new DamageType("arrow", 0.1F));
        // The game gives both fireball types the burning hurt effect, which is dropped here along
        // with the scaling settings.
        register.accept(FIREBALL, new DamageType("fireball", 0.1F));
        register.accept(UNATTRIBUTED_FIREBALL, new DamageType("onFire", 0.1F));
    }
}
