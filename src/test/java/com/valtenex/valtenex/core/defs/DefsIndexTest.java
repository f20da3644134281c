/*
 * Starts a server and checks the defs answers before and after reloading a temporary data pack
 * that contains `DEFS`. After the reload, `DefsRuntimeIndex.current()` and `ThreatExclusions` give
 * the new answers. `DefsManager` resolves mechanic values per item, then from the set default,
 * then from the caller's fallback, and also for a player's equipped items. The assertions after
 * the reload rely on the pack being loaded first.
 */
package com.valtenex.valtenex.core.defs;

import com.valtenex.valtenex.core.entity.construct.turret.TurretInstanceParams;

import host.Host;
import host.launch.Launch;
import host.server.HostServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * J29: a data reload with a defs data pack rebuilds DefsRuntimeIndex and ThreatExclusions, and the queries answer from it.
 * Unknown and malformed ids are dropped.
 */
class DefsIndexTest {

    /**
     * Mixes valid ids with an unregistered id and a malformed one in each list, so the dropping
     * can be checked through the counts and queries.
     */
    private static final String DEFS = """
            {
              "item_sets": {"turret_module_items": ["minecraft:iron_ingot", "minecraft:not_an_item", "Bad Item"]},
              "entity_sets": {"dangerous_entities": ["minecraft:zombie"],
                              "threat_excluded_entities": ["minecraft:zombie", "minecraft:not_an_entity", "Bad Id"]},
              "shield_types": {"reflect": false, "aura": true},
              "item_shield_types": {"minecraft:gold_ingot": ["reflect", "aura"]},
              "special_mechanic_items": {"minecraft:raw_iron": {
                  "mechanic_sets": ["turret_counter_artillery_items"],
                  "values": {"turret_counter_artillery_items": {"intercept_efficiency": 5.0}}}}
            }
            """;

    @Test
    void reloadBuildsIndexFromDefsData(@TempDir Path pack) throws Exception {
        Host.load(Launch.isClient());
        HostServer host = HostServer.create(new MinecraftServer(HostServer.registryAccess()) {
        });
        try {
            // The mod's own data names only the portable turret's instance key.
            assertEquals(Set.of("turret_module_items"),
                    DefsManager.getEffectiveSpecialMechanicSets(host.server, "valtenex:turret_module"));
            // The build time of 600 comes from the mod's data, before the pack is loaded.
            assertEquals(600.0D, TurretInstanceParams.resolve(host.server, "valtenex:turret_module", "build_time"));

            // The pack directory must hold the file at `data/valtenex/defs.json` for the reload to
            // find it.
            Path file = pack.resolve("data/valtenex/defs.json");
            Files.createDirectories(file.getParent());
            Files.writeString(file, DEFS);
            host.run("reload " + pack);

            DefsRuntimeIndex index = DefsRuntimeIndex.current();
            assertTrue(index.isModuleItem("turret_module", Items.IRON_INGOT));
            // The iron ingot is listed under `turret_module_items` only, so asking for the war
            // machine set returns false.
            assertFalse(index.isModuleItem("turret_war_machine", Items.IRON_INGOT));
            assertTrue(index.isSpecialMechanicItem(Items.RAW_IRON));
            assertEquals(List.of("reflect", "aura"), index.itemShieldTypes(Items.GOLD_INGOT));
            assertEquals(List.of(), index.itemShieldTypes(Items.IRON_INGOT));
            assertFalse(index.isShieldTypeCompatible("reflect"));
            // A type that is not listed counts as compatible; only an explicit false marks a type
            // as incompatible.
            assertTrue(index.isShieldTypeCompatible("unlisted"));
            assertTrue(index.isDangerousEntity("minecraft:zombie"));
            // Of the three module entries only `minecraft:iron_ingot` remains, because the
            // unregistered and malformed ids are dropped.
            assertEquals(1, index.counts().get("module_items"));
            assertEquals(47, index.counts().get("module_sets"));

            assertTrue(ThreatExclusions.contains(EntityType.ZOMBIE));
            // A well-formed but unregistered id still matches by its string form.
            assertTrue(ThreatExclusions.contains("minecraft:not_an_entity"));
            assertFalse(ThreatExclusions.contains(EntityType.ITEM));

            // Effective sets: the special entry's sets plus the item sets that list the item.
            assertEquals(Set.of("turret_counter_artillery_items"),
                    DefsManager.getEffectiveSpecialMechanicSets(host.server, "minecraft:raw_iron"));
            // The iron ingot has no special entry, so its sets come only from the item set that
            // lists it.
            assertEquals(Set.of("turret_module_items"),
                    DefsManager.getEffectiveSpecialMechanicSets(host.server, "minecraft:iron_ingot"));

            // Per item, then the set default, then the caller's fallback.
            String set = "turret_counter_artillery_items";
            // The order is the pack's per-item 5.0, then the set default of 0.45 for a key the
            // item does not give, then the caller's 7.0 for a key nobody defines.
            assertEquals(5.0D, DefsManager.resolveMechanicValueForItem(host.server, "minecraft:raw_iron", set, "intercept_efficiency", 1.0D));
            assertEquals(0.45D, DefsManager.resolveMechanicValueForItem(host.server, "minecraft:raw_iron", set, "intercept_hitbox_inflate", 1.0D));
            assertEquals(7.0D, DefsManager.resolveMechanicValueForItem(host.server, "minecraft:raw_iron", set, "unknown_key", 7.0D));
            // Without a server, the per-item 5.0 from the pack is not used, and 3.0 is returned
            // instead of the 1.0 fallback.
            assertEquals(3.0D, DefsManager.resolveMechanicValueForItem(null, "minecraft:raw_iron", set, "intercept_efficiency", 1.0D));
            // The client path reads through registry access and gets the same per-item 5.0 as the
            // server path.
            assertEquals(5.0D, DefsManager.clientResolveMechanicValueForItem(host.server.registryAccess(), "minecraft:raw_iron", set, "intercept_efficiency", 1.0D));

            // For a player: over the equipped items.
            assertEquals(3.0D, DefsManager.resolveMechanicValue(host.server, host.player().getUUID(), set, "intercept_efficiency", 1.0D));
            host.player().setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.RAW_IRON));
            // With raw iron on the head, the player's value changes from 3.0 to the item's 5.0.
            assertEquals(5.0D, DefsManager.resolveMechanicValue(host.server, host.player().getUUID(), set, "intercept_efficiency", 1.0D));
        } finally {
            host.stop();
        }
    }
}
