package com.valtenex.valtenex.bootstrap.modules;

import com.valtenex.valtenex.bootstrap.GyModule;

import java.util.Set;

/** Client-only entrypoint. Registers nothing; it only declares its dependencies. */
public final class ClientModule implements GyModule {

    @Override
    public String id()
    {
        // The id is the key other modules name in their requires() sets, so renaming it breaks
        // their dependency on this module.
        return "client";
    }

    @Override
    public Set<String> requires()
    {
        return Set.of("core.registry", "core.network");
    }
}
