package com.valtenex.valtenex.bootstrap;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;

/** What a module's setup is given: the mod bus, the mod container and the side. */
public record ModuleContext(IEventBus modBus, ModContainer container, Dist dist) {
}
