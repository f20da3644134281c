package com.valtenex.valtenex.bootstrap.modules;

import com.valtenex.valtenex.bootstrap.EventWiring;
import com.valtenex.valtenex.bootstrap.GyBuses;
import com.valtenex.valtenex.bootstrap.GyModule;
import com.valtenex.valtenex.bootstrap.ModuleContext;

import java.util.Set;

/**
 * Registers the event wiring on the internal bus.
 * Runs after {@code core.registry} and {@code core.attribute}.
 */
public final class EventWiringModule implements GyModule {

    @Override
    public String id()
    {
        return "core.events";
    }

    @Override
    public Set<String> requires()
    {
        // These ids must match the id() of registered modules, so setup runs only after registry
        // and attribute setup.
        return Set.of("core.registry", "core.attribute");
    }

    @Override
    public void setup(ModuleContext ctx)
    {
        // Wiring goes on the internal bus only, so listeners see nothing until this module's setup
        // has run.
        EventWiring.register(GyBuses.INTERNAL);
    }
}
