package com.valtenex.valtenex.bootstrap;

import java.util.Set;

/** A startup module: ordered by {@code ModuleOrder.resolve} on its id and requirements, then set up. */
public interface GyModule {

    /**
     * The key that other modules name in their requires() sets.
     */
    String id();

    /**
     * Ids this module depends on; an empty set means none.
     */
    Set<String> requires();

    default void setup(ModuleContext ctx)
    {
    }
}
