/*
 * Loads the host, saves the turret-module and item-shield config lists, sets test values, and
 * checks the lookups by registry id. The `finally` block puts the saved lists back.
 */
package com.valtenex.valtenex.config;

import host.Host;
import host.launch.Launch;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The config lists the turret jobs (J5-J9) and the shield policy read: module items by id and item shield types. */
class ConfigTest {

    @Test
    void itemListsAnswerByRegistryId() {
        Host.load(Launch.isClient());
        assertTrue(Config.SPEC.isLoaded());
        // The current values are saved so the `finally` block can restore them.
        List<? extends String> modules = Config.TURRET_MODULE_ITEMS.get();
        List<? extends String> shields = Config.ITEM_SHIELD_TYPES.get();
        try {
            Config.TURRET_MODULE_ITEMS.set(List.of("minecraft:stick"));
            // The `_x` entry checks that lookups match the whole id and not a shared prefix.
            Config.ITEM_SHIELD_TYPES.set(List.of("minecraft:gold_ingot=reflect,aura", "minecraft:gold_ingot_x=other"));
            assertTrue(Config.isTurretModuleItem(Items.STICK));
            assertFalse(Config.isTurretModuleItem(Items.COAL));
            // The stick is listed as a module item only, so it must not count as a fuselage item.
            assertFalse(Config.isArchitectFuselageItem(Items.STICK));
            // The types come back in the order they are listed in the config.
            assertEquals(List.of("reflect", "aura"), List.copyOf(Config.getItemShieldTypes(ResourceLocation.parse("minecraft:gold_ingot"))));
            // An item with no entry gets an empty result, not an error.
            assertTrue(Config.getItemShieldTypes(ResourceLocation.parse("minecraft:stick")).isEmpty());
        } finally {
            Config.TURRET_MODULE_ITEMS.set(modules);
            Config.ITEM_SHIELD_TYPES.set(shields);
        }
    }
}
