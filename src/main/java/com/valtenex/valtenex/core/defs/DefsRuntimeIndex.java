/*
 * Turns the string ids held by DefsManager into lookups keyed by Item and publishes them together
 * as one snapshot. build() resolves each item id through itemFromId and silently drops ids that do
 * not parse, are not registered or resolve to air, so a bad id never reaches any query. Readers
 * take one snapshot from current() and query it. A rebuild swaps in a whole new object rather than
 * editing the old one, so a caller holding an older snapshot keeps a consistent view. The
 * diagnostics and count methods map items back to sorted registry ids for inspection only.
 */
package com.valtenex.valtenex.core.defs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Pre-resolved runtime view of the defs data.
 *
 * <p>Item sets and item-shield mappings are stored with {@link Item} keys, and
 * module sets / shield types / dangerous entities are consolidated here.
 *
 * <p>Each rebuild reads the {@code DefsManager} lookups once and publishes an
 * immutable snapshot through {@link #CURRENT}; callers use {@code current()}.
 */
public final class DefsRuntimeIndex {

    /** Module set name paired with the defs item set key it is built from. */
    private static final String[][] ITEM_SET_BINDINGS = {
            {"body",                              "body_items"},
            {"adaptive_armor",                    "adaptive_armor_items"},
            {"adaptive_armor_shield_effect",      "adaptive_armor_shield_effect_items"},
            {"electric_discharge",                "electric_discharge_items"},
            {"attack_cooldown_efficiency",        "attack_cooldown_efficiency_items"},
            {"barrier",                           "barrier_items"},
            {"shield_natural_recovery",           "shield_natural_recovery_items"},
            {"reflect_damage",                    "reflect_damage_items"},
            {"explosive_shield",                  "explosive_shield_items"},
            {"shield_transfer",                   "shield_transfer_items"},
            {"binary_protocol",                   "binary_protocol_items"},
            {"weaponized_shield",                 "weaponized_shield_items"},
            {"near_death_protection",             "near_death_protection_items"},
            {"near_death_explosion",              "near_death_explosion_items"},
            {"self_destruct",                     "self_destruct_items"},
            {"taskmaster",                        "taskmaster_items"},
            {"furnace_core",                      "furnace_core_items"},
            {"turret_module",                     "turret_module_items"},
            {"turret_point_defense",              "turret_point_defense_items"},
            {"turret_war_machine",                "turret_war_machine_items"},
            {"turret_counter_artillery",          "turret_counter_artillery_items"},
            {"architect_fuselage",                "architect_fuselage_items"},
            {"drone_module",                      "drone_module_items"},
            {"assault_drone_module",              "assault_drone_module_items"},
            {"commander",                         "commander_required_items"},
            {"defense_drone_module",              "defense_drone_module_items"},
            {"wingman_module",                    "wingman_module_items"},
            {"interceptor_module",                "wingman_interceptor_module_items"},
            {"evolution_module",                  "wingman_evolution_module_items"},
            {"nano_regen_module",                 "wingman_nano_regen_module_items"},
            {"shockwave_module",                  "wingman_shockwave_module_items"},
            {"swarm_module",                      "swarm_module_items"},
            {"arc_barrier",                       "arc_barrier_items"},
            {"reshaping",                         "reshaping_items"},
            {"counter_pulse",                     "counter_pulse_items"},
            {"assault",                           "assault_items"},
            {"charged_attack",                    "charged_attack_items"},
            {"charged_shield",                    "charged_shield_items"},
            {"grudge",                            "grudge_items"},
            {"precision_construct",               "precision_construct_items"},
            {"advanced_engineering",              "advanced_engineering_items"},
            {"pursuit_array",                     "pursuit_array_required_items"},
            {"formation_array",                   "formation_array_required_items"},
            {"guard_array",                       "guard_array_required_items"},
            {"ghost_fuselage",                    "ghost_fuselage_items"},
            {"conversion",                        "conversion_items"},
            {"journey_module",                    "journey_module_items"},
    };

    /**
     * Starting snapshot before any rebuild: every membership query returns false and every list
     * comes back empty, but isShieldTypeCompatible returns true for any name because its map is
     * empty and the default is true.
     */
    private static final DefsRuntimeIndex EMPTY = new DefsRuntimeIndex(
            Map.of(), Map.of(), Set.of(), Set.of(), Map.of());

    /**
     * Readers call get() with no lock; this works because a published snapshot is never changed,
     * and set() makes the new one visible to other threads.
     */
    private static final AtomicReference<DefsRuntimeIndex> CURRENT = new AtomicReference<>(EMPTY);

    /**
     * After build() this holds one entry for each of the 47 module names in ITEM_SET_BINDINGS,
     * possibly an empty set; in EMPTY it has no entries.
     */
    private final Map<String, Set<Item>> moduleItems;
    /**
     * Lists are immutable copies made with List.copyOf, so changing the defs lists afterwards does
     * not affect a published snapshot.
     */
    private final Map<Item, List<String>> itemShieldTypes;
    private final Set<Item> specialMechanicItems;
    private final Set<String> dangerousEntities;
    /**
     * Names missing here are treated as compatible by isShieldTypeCompatible, not as incompatible.
     */
    private final Map<String, Boolean> shieldTypeCompatibility;

    private DefsRuntimeIndex(Map<String, Set<Item>> moduleItems,
                             Map<Item, List<String>> itemShieldTypes,
                             Set<Item> specialMechanicItems,
                             Set<String> dangerousEntities,
                             Map<String, Boolean> shieldTypeCompatibility) {
        this.moduleItems = moduleItems;
        this.itemShieldTypes = itemShieldTypes;
        this.specialMechanicItems = specialMechanicItems;
        this.dangerousEntities = dangerousEntities;
        this.shieldTypeCompatibility = shieldTypeCompatibility;
    }

    /** The current snapshot; never {@code null}. Safe to call before any rebuild (returns empty). */
    public static DefsRuntimeIndex current() {
        return CURRENT.get();
    }

    /**
     * Build a fresh index from {@link DefsManager} and publish it atomically.
     */
    public static void rebuild() {
        CURRENT.set(build());
    }

    /**
     * Client-sync rebuild: keeps the previous snapshot's item shield types,
     * dangerous entities and shield compatibility, and takes the module sets
     * and special mechanic items from a fresh build.
     */
    public static void rebuildClientSync() {
        // The three carried-over fields come from whatever snapshot was current. If only
        // client-sync rebuilds have ever run, they therefore stay as empty as in EMPTY.
        DefsRuntimeIndex previous = CURRENT.get();
        DefsRuntimeIndex rebuilt = build();
        CURRENT.set(new DefsRuntimeIndex(rebuilt.moduleItems,
                previous.itemShieldTypes, rebuilt.specialMechanicItems,
                previous.dangerousEntities, previous.shieldTypeCompatibility));
    }

    private static DefsRuntimeIndex build() {
        // Copied into a fresh map so that later changes to the DefsManager map cannot alter this
        // snapshot.
        Map<String, Boolean> shieldTypeCompatibility =
                new HashMap<>(DefsManager.getShieldTypes());

        // Keyed by identity because each registered Item is a single shared instance. Two ids that
        // resolve to the same item, such as "stone" and "minecraft:stone" (a missing namespace
        // parses as minecraft), collapse to one key, and the later entry in iteration order wins.
        Map<Item, List<String>> itemShieldTypes = new IdentityHashMap<>();
        for (Map.Entry<String, List<String>> entry : DefsManager.getItemShieldTypes().entrySet()) {
            Item item = itemFromId(entry.getKey());
            if (item != null) {
                // List.copyOf rejects null elements with a NullPointerException, which would abort
                // the whole build.
                itemShieldTypes.put(item, List.copyOf(entry.getValue()));
            }
        }

        Map<String, Set<Item>> moduleItems = new HashMap<>();
        // Column 1 is the defs set key that is read, and column 0 is the name callers query. For
        // example, items under commander_required_items are matched by isModuleItem("commander",
        // item).
        for (String[] binding : ITEM_SET_BINDINGS) {
            Set<Item> itemSet = identitySet();
            for (String itemId : DefsManager.getItemSet(binding[1])) {
                Item item = itemFromId(itemId);
                if (item != null) {
                    itemSet.add(item);
                }
            }
            // The entry is stored even when no id resolved, so a known module name returns an
            // empty set instead of null.
            moduleItems.put(binding[0], Collections.unmodifiableSet(itemSet));
        }

        Set<Item> specialMechanicItems = identitySet();
        for (String itemId : DefsManager.getSpecialMechanicItems()) {
            Item item = itemFromId(itemId);
            if (item != null) {
                specialMechanicItems.add(item);
            }
        }

        // Entity ids are kept as raw strings with no registry resolution, so isDangerousEntity
        // matches only the exact same text.
        Set<String> dangerousEntities = new HashSet<>(DefsManager.getEntitySet("dangerous_entities"));

        return new DefsRuntimeIndex(
                Collections.unmodifiableMap(moduleItems),
                Collections.unmodifiableMap(itemShieldTypes),
                Collections.unmodifiableSet(specialMechanicItems),
                Collections.unmodifiableSet(dangerousEntities),
                Collections.unmodifiableMap(shieldTypeCompatibility));
    }

    /** {@code null} on unresolvable ids (missing or the AIR sentinel). */
    private static Item itemFromId(String itemId) {
        // tryParse returns null instead of throwing for a malformed id, for example one containing
        // uppercase letters.
        ResourceLocation key = ResourceLocation.tryParse(itemId);
        Item item = key == null ? null : ForgeRegistries.ITEMS.getValue(key);
        // An unknown key can come back from the item registry as its default, air, so air is
        // treated as unresolved along with null.
        return item == null || item == Items.AIR ? null : item;
    }

    private static Set<Item> identitySet() {
        return Collections.newSetFromMap(new IdentityHashMap<>());
    }

    public boolean isModuleItem(String moduleName, Item item) {
        // An unknown module name gives false rather than an exception, because get returns null
        // and the null check short-circuits.
        Set<Item> itemSet = moduleItems.get(moduleName);
        return itemSet != null && itemSet.contains(item);
    }

    public boolean isSpecialMechanicItem(Item item) {
        return specialMechanicItems.contains(item);
    }

    public boolean isDangerousEntity(String entityId) {
        return dangerousEntities.contains(entityId);
    }

    public List<String> itemShieldTypes(Item item) {
        // Returns the stored immutable list, or a shared empty list for items with no mapping, so
        // the result is never null.
        return itemShieldTypes.getOrDefault(item, List.of());
    }

    public boolean isShieldTypeCompatible(String typeName) {
        // Only an explicit false entry marks a type incompatible; a missing name is compatible.
        return shieldTypeCompatibility.getOrDefault(typeName, true);
    }

    /**
     * Fills {@code out} with sorted copies of module item sets, item shield
     * types, special mechanic items, dangerous entities, and shield
     * compatibility for diagnostics. The live containers are never handed out.
     */
    public void dumpDerivedForDiagnostics(Map<String, Object> out) {
        // TreeMap orders modules by name so that diagnostic output is stable between runs.
        Map<String, List<String>> moduleSets = new TreeMap<>();
        for (Map.Entry<String, Set<Item>> entry : moduleItems.entrySet()) {
            moduleSets.put(entry.getKey(), sortedItemIds(entry.getValue()));
        }
        out.put("moduleItemSets", moduleSets);
        out.put("specialMechanicItems", sortedItemIds(specialMechanicItems));

        Map<String, List<String>> shieldTypesByItem = new TreeMap<>();
        for (Map.Entry<Item, List<String>> entry : itemShieldTypes.entrySet()) {
            String id = itemId(entry.getKey());
            // Items whose registry key cannot be found are left out of the dump rather than
            // written under a null key.
            if (id == null) continue;
            List<String> types = new ArrayList<>(entry.getValue());
            // The list was copied first because the stored list is immutable and cannot be sorted
            // in place.
            Collections.sort(types);
            shieldTypesByItem.put(id, types);
        }
        out.put("itemShieldTypes", shieldTypesByItem);

        out.put("shieldTypeCompatibility", new TreeMap<>(shieldTypeCompatibility));
        // TreeSet sorts the ids and drops duplicates before they are copied into a list.
        out.put("dangerousEntities", new ArrayList<>(new TreeSet<>(dangerousEntities)));
    }

    /** Sorted registry ids for an identity item set, skipping unresolvable entries. */
    private static List<String> sortedItemIds(Set<Item> items) {
        List<String> ids = new ArrayList<>();
        for (Item item : items) {
            String id = itemId(item);
            if (id != null) ids.add(id);
        }
        Collections.sort(ids);
        return ids;
    }

    private static String itemId(Item item) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
        return key == null ? null : key.toString();
    }

    public Map<String, Integer> counts() {
        // LinkedHashMap keeps the keys in the order they are put here, which fixes the order shown
        // by toString.
        Map<String, Integer> counts = new LinkedHashMap<>();
        int moduleItemsTotal = 0;
        for (Set<Item> items : moduleItems.values()) {
            // Set sizes are summed, so one item in both body and barrier counts twice:
            // module_items is a total of memberships, not of distinct items.
            moduleItemsTotal += items.size();
        }
        counts.put("module_sets", moduleItems.size());
        counts.put("module_items", moduleItemsTotal);
        counts.put("item_shield_types", itemShieldTypes.size());
        counts.put("special_mechanic_items", specialMechanicItems.size());
        counts.put("dangerous_entities", dangerousEntities.size());
        counts.put("shield_types", shieldTypeCompatibility.size());
        return counts;
    }

    @Override
    public String toString() {
        // After a full build this prints module_sets=47 first; for EMPTY it prints module_sets=0
        // and zero for every count.
        return "DefsRuntimeIndex" + counts();
    }
}
