/*
 * Exercises ModuleOrder.resolve with strings that serve as their own ids. It checks that
 * dependencies come first and that ties keep declaration order. It also checks that duplicates,
 * missing requirements and cycles are each refused with an IllegalStateException carrying an exact
 * message.
 */
package com.valtenex.shared.bootstrap;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ModuleOrderTest {

    /**
     * The map's keys become the modules, in the map's iteration order, and requires looks each one
     * up in the map, so a LinkedHashMap fixes the declaration order that ties fall back to.
     */
    private static List<String> order(Map<String, Set<String>> graph) {
        return ModuleOrder.resolve(List.copyOf(graph.keySet()), id -> id, graph::get);
    }

    @Test
    void dependenciesComeFirstAndTiesKeepDeclarationOrder() {
        Map<String, Set<String>> graph = new java.util.LinkedHashMap<>();
        graph.put("client", Set.of("core.registry", "core.network"));
        graph.put("core.network", Set.of("core.registry"));
        graph.put("core.attribute", Set.of());
        graph.put("core.registry", Set.of());
        // Trace: attribute and registry need nothing and keep their relative declared order,
        // network follows registry, and client, though declared first, comes last because it needs
        // both registry and network.
        assertEquals(List.of("core.attribute", "core.registry", "core.network", "client"), order(graph));
    }

    @Test
    void duplicateMissingAndCycleAreRefused() {
        var duplicate = assertThrows(IllegalStateException.class,
                () -> ModuleOrder.resolve(List.of("a", "a"), id -> id, id -> Set.of()));
        assertEquals("Duplicate module: a", duplicate.getMessage());

        var missing = assertThrows(IllegalStateException.class,
                () -> order(Map.of("core.events", Set.of("core.registry"))));
        assertEquals("Module core.events requires missing module core.registry", missing.getMessage());

        Map<String, Set<String>> cycle = new java.util.LinkedHashMap<>();
        cycle.put("a", Set.of("b"));
        cycle.put("b", Set.of("a"));
        cycle.put("c", Set.of());
        var error = assertThrows(IllegalStateException.class, () -> order(cycle));
        // c needs nothing and is not named; the message lists only a and b, in declaration order.
        assertEquals("Module dependency cycle: [a, b]", error.getMessage());
    }
}
