/*
 * Registers the mod's turret sound events through a deferred register under the valtenex
 * namespace, one holder per sound.
 */
package com.valtenex.valtenex.core.sound;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSounds {

    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(Registries.SOUND_EVENT, "valtenex");

    /**
     * These holders call register during static initialisation, so SOUND_EVENTS must be declared
     * above them or it would still be null here.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> TURRET_RELOAD = register("turret_reload");
    public static final DeferredHolder<SoundEvent, SoundEvent> TURRET_SHOOT = register("turret_shoot");
    public static final DeferredHolder<SoundEvent, SoundEvent> TURRET_MISSILE_VOLLEY = register("turret_missile_volley");
    public static final DeferredHolder<SoundEvent, SoundEvent> TURRET_MISSILE_LAUNCH = register("turret_missile_launch");

    private ModSounds() {
    }

    /**
     * The name serves as both the registry path and the sound id, so turret_shoot becomes
     * valtenex:turret_shoot.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
        return SOUND_EVENTS.register(name,
                () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("valtenex", name)));
    }
}
