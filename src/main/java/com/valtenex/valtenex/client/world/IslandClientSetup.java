/*
 * Registers IslandDimensionEffects on the mod event bus, on the client only, under the key
 * valtenex:island. A dimension type that names that effects key then gets these sky and fog
 * effects.
 */
package com.valtenex.valtenex.client.world;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;

/**
 * Client setup registering the island dimension's special effects.
 */
@EventBusSubscriber(modid = "valtenex", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class IslandClientSetup {
    private IslandClientSetup() {
    }

    @SubscribeEvent
    public static void registerDimensionEffects(RegisterDimensionSpecialEffectsEvent event) {
        // Each event run creates and registers a new effects instance for this key.
        event.register(
                ResourceLocation.fromNamespaceAndPath("valtenex", "island"),
                new IslandDimensionEffects()
        );
    }
}
