/*
 * Tests three DefinitionIndex helpers. freeze copies a map through a value-copying function into
 * an unmodifiable map that keeps insertion order and ignores later changes to its source.
 * freezeLists does the same for nested lists. finalModules collects, per category, the entries
 * found in each tree's last tier.
 */
package com.valtenex.shared.defs;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class DefinitionIndexTest {

    /**
     * A category with its tiers, each tier a list of names; finalModules reads both through the
     * accessors passed in.
     */
    record Tree(String category, List<List<String>> tiers) {}

    @Test
    void freezeKeepsOrderAndIsIsolatedFromTheSource() {
        Map<String, List<String>> source = new LinkedHashMap<>();
        source.put("z", new ArrayList<>(List.of("1")));
        source.put("a", new ArrayList<>(List.of("2")));
        // List::copyOf is the value copier, so each inner list is copied as well; that is why
        // adding "3" to the source's z list below does not reach the frozen map.
        Map<String, List<String>> frozen = DefinitionIndex.freeze(source, List::copyOf);
        source.put("b", List.of());
        source.get("z").add("3");
        // The keys keep insertion order, z before a rather than sorted, and b, which was added
        // after freezing, is absent.
        assertEquals(List.of("z", "a"), List.copyOf(frozen.keySet()));
        assertEquals(List.of("1"), frozen.get("z"));
        assertThrows(UnsupportedOperationException.class, () -> frozen.put("c", List.of()));

        List<List<String>> inner = new ArrayList<>(List.of(new ArrayList<>(List.of("x"))));
        List<List<String>> lists = DefinitionIndex.freezeLists(inner);
        inner.get(0).add("y");
        // The inner list is copied too, so the "y" added afterwards does not appear.
        assertEquals(List.of(List.of("x")), lists);
    }

    @Test
    void finalModulesGroupLastTiersByCategory() {
        List<Tree> trees = List.of(
                new Tree("shield", List.of(List.of("a"), List.of("b", "c"))),
                new Tree("empty", List.of()),
                new Tree("shield", List.of(List.of("d"))));
        Map<String, Set<String>> modules = DefinitionIndex.finalModules(trees, Tree::category, Tree::tiers);
        // Trace: the first shield tree's last tier gives b and c (a sits in an earlier tier), the
        // empty tree has no tiers and adds no key, and the second shield tree adds d into the same
        // set.
        assertEquals(Map.of("shield", Set.of("b", "c", "d")), modules);
    }
}
