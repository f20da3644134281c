/*
 * Holds one frozen copy of all loaded definition data: item and entity sets, shield types and
 * their parameter defaults, attributes, disable and dependency rules, module trees, upgrade paths,
 * tooltip rules and item definitions. Callers fill the mutable Builder, then call build(), whose
 * private constructor copies each collection into an unmodifiable form. The snapshot then no
 * longer depends on the Builder, so later Builder edits don't reach it. finalModules is the one
 * field not copied from the Builder; it is computed from the frozen module trees.
 */
package com.valtenex.valtenex.core.defs;

import com.valtenex.shared.defs.DefinitionIndex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Immutable definition snapshot. A {@link Builder} accumulates the raw
 * definition data; {@link Builder#build()} freezes it into a snapshot whose
 * fields nothing can mutate.
 */
final class DefsSnapshot {

    /**
     * Snapshot with no definitions.
     */
    static final DefsSnapshot EMPTY = new Builder().build();

    /**
     * Each field is filled only by the constructor; nested collection values go through a
     * per-value copier such as Set::copyOf or List::copyOf.
     */
    final Map<String, Set<String>> itemSets;
    final Map<String, Set<String>> entitySets;
    final Set<String> specialMechanicItems;
    final Map<String, Boolean> shieldTypes;
    final Map<String, Map<String, DefsManager.ParamValue>> shieldTypeParamDefaults;
    final Map<String, List<String>> itemShieldTypes;
    final List<DefsManager.AttributeEntry> attributeDefs;
    final Map<String, Set<String>> disableTargets;
    final Map<String, Set<String>> dependencies;
    final Map<String, Set<String>> disableCategories;
    final Map<String, List<List<String>>> dependenciesAll;
    final Map<String, DefsManager.ModuleTreeDef> moduleTrees;
    final Map<String, List<String>> upgradePaths;
    final List<DefsManager.TooltipRuleDef> tooltipRules;
    final Map<String, DefsManager.ItemDefinition> itemDefinitions;
    final Set<String> itemDataPackIds;
    /** Derived from {@link #moduleTrees} at build time. */
    final Map<String, Set<String>> finalModules;

    /**
     * The order matters: moduleTrees must be frozen before finalModules, which reads
     * moduleTrees.values() rather than the Builder's map.
     */
    private DefsSnapshot(Builder b) {
        // Set.copyOf and List.copyOf throw NullPointerException on null elements, so the Builder
        // must not hold null entries in those collections.
        itemSets = DefinitionIndex.freeze(b.itemSets, Set::copyOf);
        entitySets = DefinitionIndex.freeze(b.entitySets, Set::copyOf);
        specialMechanicItems = Set.copyOf(b.specialMechanicItems);
        shieldTypes = freezeMap(b.shieldTypes);
        shieldTypeParamDefaults = DefinitionIndex.freeze(b.shieldTypeParamDefaults, DefsSnapshot::freezeMap);
        itemShieldTypes = DefinitionIndex.freeze(b.itemShieldTypes, List::copyOf);
        attributeDefs = List.copyOf(b.attributeDefs);
        disableTargets = DefinitionIndex.freeze(b.disableTargets, Set::copyOf);
        dependencies = DefinitionIndex.freeze(b.dependencies, Set::copyOf);
        disableCategories = DefinitionIndex.freeze(b.disableCategories, Set::copyOf);
        dependenciesAll = DefinitionIndex.freeze(b.dependenciesAll, DefinitionIndex::freezeLists);
        // freezeMap keeps the Builder's insertion order here, since moduleTrees and
        // itemDefinitions are LinkedHashMaps there; shieldTypes comes from a HashMap and so has no
        // set order.
        moduleTrees = freezeMap(b.moduleTrees);
        upgradePaths = DefinitionIndex.freeze(b.upgradePaths, List::copyOf);
        tooltipRules = List.copyOf(b.tooltipRules);
        itemDefinitions = freezeMap(b.itemDefinitions);
        itemDataPackIds = Set.copyOf(b.itemDataPackIds);
        finalModules = DefinitionIndex.finalModules(
                moduleTrees.values(),
                DefsManager.ModuleTreeDef::category,
                DefsManager.ModuleTreeDef::tiers);
    }

    /**
     * Copies into a LinkedHashMap, so the result keeps the source's iteration order and is cut off
     * from later changes to it. The copy is shallow: keys and values are the same objects.
     */
    private static <K, V> Map<K, V> freezeMap(Map<K, V> m) {
        return Collections.unmodifiableMap(new LinkedHashMap<>(m));
    }

    /**
     * Mutable accumulator for definition data. Plain {@link HashMap}/{@link ArrayList}
     * under the hood — {@link #build()} freezes it into a snapshot.
     */
    static final class Builder {
        final Map<String, Set<String>> itemSets = new HashMap<>();
        final Map<String, Set<String>> entitySets = new HashMap<>();
        final Set<String> specialMechanicItems = new HashSet<>();
        final Map<String, Boolean> shieldTypes = new HashMap<>();
        final Map<String, Map<String, DefsManager.ParamValue>> shieldTypeParamDefaults = new HashMap<>();
        final Map<String, List<String>> itemShieldTypes = new HashMap<>();
        final List<DefsManager.AttributeEntry> attributeDefs = new ArrayList<>();
        final Map<String, Set<String>> disableTargets = new HashMap<>();
        final Map<String, Set<String>> dependencies = new HashMap<>();
        final Map<String, Set<String>> disableCategories = new HashMap<>();
        final Map<String, List<List<String>>> dependenciesAll = new HashMap<>();
        final Map<String, DefsManager.ModuleTreeDef> moduleTrees = new LinkedHashMap<>();
        final Map<String, List<String>> upgradePaths = new HashMap<>();
        final List<DefsManager.TooltipRuleDef> tooltipRules = new ArrayList<>();
        final Map<String, DefsManager.ItemDefinition> itemDefinitions = new LinkedHashMap<>();
        final Set<String> itemDataPackIds = new HashSet<>();

        /**
         * Can be called more than once; each call makes a new snapshot from the Builder's current
         * contents.
         */
        DefsSnapshot build() {
            return new DefsSnapshot(this);
        }
    }
}
