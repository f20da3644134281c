package com.valtenex.valtenex.core.defs;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

/**
 * Static snapshot of the {@code threat_excluded_entities} named entity set.
 *
 * <p>Exposes both raw string IDs ({@link #contains(String)}) and resolved
 * {@link EntityType}s ({@link #contains(EntityType)}), so type lookups are a
 * cheap set membership test instead of re-parsing the ID.</p>
 */
public final class ThreatExclusions {

    private ThreatExclusions() {
    }

    /** Current immutable snapshot of the ID strings and their resolved entity types. */
    private static volatile Snapshot current = new Snapshot(Set.of(), Set.of());

    /**
     * Rebuilds the snapshot from the {@link DefsManager} entity set and republishes
     * it atomically. IDs that don't parse or aren't registered are left out of the
     * resolved types.
     */
    public static void reload() {
        // Copied first, so ids and types come from the same view of the set even if DefsManager
        // changes during the loop.
        Set<String> ids = Set.copyOf(DefsManager.getEntitySet("threat_excluded_entities"));
        Set<EntityType<?>> types = new HashSet<>(ids.size());
        for (String id : ids) {
            // tryParse returns null on a malformed ID, which skips that ID without throwing.
            ResourceLocation key = ResourceLocation.tryParse(id);
            if (key != null) {
                BuiltInRegistries.ENTITY_TYPE.getOptional(key).ifPresent(types::add);
            }
        }
        // One volatile write publishes both sets together, so readers never see ids from one
        // reload paired with types from another.
        current = new Snapshot(ids, Set.copyOf(types));
    }

    /** {@link EntityType} overload, checked against the resolved types. */
    public static boolean contains(EntityType<?> type) {
        return current.types().contains(type);
    }

    /** String-ID overload, checked against the IDs as authored. */
    public static boolean contains(String entityTypeId) {
        // A null ID reports false instead of reaching Set.contains, which would throw on a
        // Set.copyOf set.
        return entityTypeId != null && current.ids().contains(entityTypeId);
    }

    private record Snapshot(Set<String> ids, Set<EntityType<?>> types) {
    }
}
