/*
 * Turns mutable definition data into read-only snapshots; finalModules merges each tree's last
 * tier under its category and then freezes the result through freeze.
 */
package com.valtenex.shared.defs;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public final class DefinitionIndex {
    private DefinitionIndex() {
    }

    /**
     * Keeps the source's key order and converts each value with copyValue; only the outer map is
     * made unmodifiable.
     */
    public static <K, V, T> Map<K, T> freeze(Map<K, V> source, Function<V, T> copyValue) {
        Map<K, T> result = new LinkedHashMap<>();
        source.forEach((key, value) -> result.put(key, copyValue.apply(value)));
        return Collections.unmodifiableMap(result);
    }

    /**
     * Both toList and List.copyOf give unmodifiable lists.
     */
    public static <T> List<List<T>> freezeLists(List<List<T>> source) {
        return source.stream().map(List::copyOf).toList();
    }

    // Groups the entries of each tree's last tier by the tree's category.
    public static <T> Map<String, Set<String>> finalModules(Iterable<T> trees,
                                                            Function<T, String> category,
                                                            Function<T, List<List<String>>> tiers) {
        Map<String, Set<String>> modules = new LinkedHashMap<>();
        for (T tree : trees) {
            List<List<String>> levels = tiers.apply(tree);
            // Trees without tiers add no category key.
            if (levels == null || levels.isEmpty()) {
                continue;
            }
            // Trees sharing a category merge their last tiers, so tiers ending [a,b] and [b,c]
            // give {a,b,c}.
            modules.computeIfAbsent(category.apply(tree), ignored -> new LinkedHashSet<>())
                    .addAll(levels.get(levels.size() - 1));
        }
        // Set.copyOf does not keep the LinkedHashSet's insertion order.
        return freeze(modules, Set::copyOf);
    }
}
