/*
 * Orders modules so each comes after the modules it requires, working on caller-supplied id and
 * requirement functions rather than a fixed module type. It makes three passes over the input: it
 * rejects duplicate ids, rejects requirements that name no declared module, and then repeatedly
 * sweeps the remaining modules. Each sweep places every module whose requirements are already
 * placed. A sweep that places nothing signals a cycle.
 */
package com.valtenex.shared.bootstrap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/** Deterministic startup ordering for a module dependency graph. */
public final class ModuleOrder {
    private ModuleOrder() {}

    /**
     * Validates unique identities, missing dependencies and cycles, then returns a stable order that
     * places every module after all of its required dependencies. Ties use the caller's declaration
     * order.
     */
    public static <T> List<T> resolve(
            List<T> declared,
            Function<T, String> id,
            Function<T, Set<String>> requires) {
        // LinkedHashMap keeps declaration order, so sweeps visit modules in that order and ties
        // come out in caller order.
        Map<String, T> remaining = new LinkedHashMap<>();
        for (T module : declared) {
            String name = id.apply(module);
            if (remaining.putIfAbsent(name, module) != null) {
                throw new IllegalStateException("Duplicate module: " + name);
            }
        }

        // A module that requires itself passes this check because its own id is present; it is
        // then never placed and is reported as a cycle.
        remaining.forEach((name, module) -> {
            for (String required : requires.apply(module)) {
                if (!remaining.containsKey(required)) {
                    throw new IllegalStateException("Module " + name
                        + " requires missing module " + required);
                }
            }
        });

        List<T> ordered = new ArrayList<>(declared.size());
        Set<String> placed = new HashSet<>();
        // placed is updated inside a sweep, so a module can be placed in the same sweep as a
        // requirement declared before it. For example, declared [A requires B, B], the first sweep
        // places B and the second places A, giving [B, A].
        while (!remaining.isEmpty()) {
            int before = ordered.size();
            var iterator = remaining.entrySet().iterator();
            while (iterator.hasNext()) {
                var entry = iterator.next();
                if (placed.containsAll(requires.apply(entry.getValue()))) {
                    ordered.add(entry.getValue());
                    placed.add(entry.getKey());
                    iterator.remove();
                }
            }
            // The reported set holds every unplaced module, including ones that only depend on
            // cycle members.
            if (ordered.size() == before) {
                throw new IllegalStateException("Module dependency cycle: " + remaining.keySet());
            }
        }
        return List.copyOf(ordered);
    }
}
