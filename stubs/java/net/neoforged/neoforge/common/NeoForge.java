// Stand-in for net.neoforged.neoforge.common.NeoForge (NeoForge 21.1), not NeoForge's code: the game event bus, built with the real BusBuilder.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();

    private NeoForge() {}
}
