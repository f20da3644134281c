/*
 * Startup module "core.network", which requires "core.registry". Its setup only subscribes
 * NetworkHandler::register to the mod bus's RegisterPayloadHandlersEvent, so payloads are
 * registered when that event fires, not during setup.
 */
package com.valtenex.valtenex.bootstrap.modules;

import com.valtenex.valtenex.bootstrap.GyModule;
import com.valtenex.valtenex.bootstrap.ModuleContext;
import com.valtenex.valtenex.network.NetworkHandler;

import java.util.Set;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/** Registers the payloads. */
public final class NetworkModule implements GyModule {

    @Override
    public String id()
    {
        return "core.network";
    }

    @Override
    public Set<String> requires()
    {
        return Set.of("core.registry");
    }

    @Override
    public void setup(ModuleContext ctx)
    {
        ctx.modBus().addListener(RegisterPayloadHandlersEvent.class, NetworkHandler::register);
    }
}
