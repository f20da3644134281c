package com.valtenex.valtenex.bootstrap;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

/** The mod's private buses. Game-bus subscribers never see what is posted here. */
public final class GyBuses {
    /** Internal events such as ChargedAttackEvent. */
    public static final IEventBus INTERNAL = BusBuilder.builder().build();

    /**
     * Holds static buses only; never instantiated.
     */
    private GyBuses() {}
}
