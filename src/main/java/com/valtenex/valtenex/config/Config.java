/*
 * Declares the common settings on a single builder: two shield toggles, the commander
 * vulnerability amount and seven item-id lists, then builds SPEC. The boolean item checks turn an
 * item into its registry id string and look for it in the matching list. getItemShieldTypes parses
 * the "namespace:item=type1,type2" entries for one item id. Lists are read through get() on every
 * call, so the current config values are always used.
 */
package com.valtenex.valtenex.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * COMMON config. The item lists work as an alternative to the defs mechanic sets: each caller
 * accepts an item that is in the list here or in the matching defs set.
 */
public final class Config {

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Off by default, so items in any slot count unless this is enabled.
     */
    public static final ModConfigSpec.BooleanValue CURIOS_SHIELD_SLOT_ONLY = BUILDER
            .comment("With Curios loaded, shield items count only in the first \"shield\" slot.")
            .define("curiosShieldSlotOnly", false);

    public static final ModConfigSpec.BooleanValue SHIELD_RING_STAGGER = BUILDER
            .comment("Spawn the points of a shield ring with their staggered delays.")
            .define("shieldRingStagger", true);

    /**
     * Limited to the range 0 to 10, with a default of 0.2.
     */
    public static final ModConfigSpec.DoubleValue COMMANDER_VULNERABILITY = BUILDER
            .comment("Vulnerability a commander drone's beam applies to its target.")
            .defineInRange("commanderVulnerability", 0.2D, 0.0D, 10.0D);

    public static final ModConfigSpec.ConfigValue<List<? extends String>> TURRET_MODULE_ITEMS =
            itemList("turretModuleItems", "Item ids that act as turret modules.");

    public static final ModConfigSpec.ConfigValue<List<? extends String>> TURRET_WAR_MACHINE_MODULE_ITEMS =
            itemList("turretWarMachineModuleItems", "Item ids that give turrets the War Machine variant.");

    public static final ModConfigSpec.ConfigValue<List<? extends String>> TURRET_POINT_DEFENSE_MODULE_ITEMS =
            itemList("turretPointDefenseModuleItems", "Item ids that give turrets the Point Defense variant.");

    public static final ModConfigSpec.ConfigValue<List<? extends String>> TURRET_COUNTER_ARTILLERY_MODULE_ITEMS =
            itemList("turretCounterArtilleryModuleItems", "Item ids that give turrets counter-artillery.");

    public static final ModConfigSpec.ConfigValue<List<? extends String>> ARCHITECT_FUSELAGE_ITEMS =
            itemList("architectFuselageItems", "Item ids that act as the architect fuselage.");

    public static final ModConfigSpec.ConfigValue<List<? extends String>> CHARGED_ATTACK_ITEMS =
            itemList("chargedAttackItems", "Item ids that give the charged attack.");

    public static final ModConfigSpec.ConfigValue<List<? extends String>> ITEM_SHIELD_TYPES =
            itemList("itemShieldTypes", "Shield items as \"namespace:item=type1,type2\".");

    /**
     * Built after every define above, because static initialisers run in order. A setting declared
     * below this line would be missing from SPEC.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    private Config() {
    }

    private static ModConfigSpec.ConfigValue<List<? extends String>> itemList(String path, String comment) {
        // Every list defaults to empty and may be left empty. The validator accepts any String, so
        // a mistyped id is kept and simply never matches an item.
        return BUILDER.comment(comment).defineListAllowEmpty(path, List.of(), () -> "", o -> o instanceof String);
    }

    private static boolean listed(ModConfigSpec.ConfigValue<List<? extends String>> list, Item item) {
        // This is an exact string match against the full registry key, such as "minecraft:stick".
        // An entry written without its namespace, like "stick", never matches.
        return list.get().contains(BuiltInRegistries.ITEM.getKey(item).toString());
    }

    public static boolean isTurretModuleItem(Item item) {
        return listed(TURRET_MODULE_ITEMS, item);
    }

    public static boolean isTurretWarMachineModuleItem(Item item) {
        return listed(TURRET_WAR_MACHINE_MODULE_ITEMS, item);
    }

    public static boolean isTurretPointDefenseModuleItem(Item item) {
        return listed(TURRET_POINT_DEFENSE_MODULE_ITEMS, item);
    }

    public static boolean isTurretCounterArtilleryModuleItem(Item item) {
        return listed(TURRET_COUNTER_ARTILLERY_MODULE_ITEMS, item);
    }

    public static boolean isArchitectFuselageItem(Item item) {
        return listed(ARCHITECT_FUSELAGE_ITEMS, item);
    }

    public static boolean isChargedAttackItem(Item item) {
        return listed(CHARGED_ATTACK_ITEMS, item);
    }

    /** The shield types the config gives the item; empty when it lists none. */
    public static Collection<String> getItemShieldTypes(ResourceLocation itemId) {
        List<String> types = new ArrayList<>();
        // ResourceLocation prints as "namespace:path". Including the "=" in the prefix keeps an id
        // from matching a longer one: "valtenex:orb" does not match "valtenex:orb_mk2=aura".
        String prefix = itemId + "=";
        for (String entry : ITEM_SHIELD_TYPES.get()) {
            if (entry.startsWith(prefix)) {
                // Trace for the entry "valtenex:orb= aura, ,siphon": splitting gives " aura", " "
                // and "siphon". The blank part is skipped and the rest are trimmed, giving aura
                // and siphon.
                for (String type : entry.substring(prefix.length()).split(",")) {
                    if (!type.isBlank()) {
                        types.add(type.trim());
                    }
                }
            }
        }
        // A new list is built on each call. It collects types from every matching entry in order,
        // keeps duplicates, and is empty when nothing matches.
        return types;
    }
}
