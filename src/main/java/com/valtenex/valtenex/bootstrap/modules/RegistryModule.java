package com.valtenex.valtenex.bootstrap.modules;

import com.valtenex.valtenex.bootstrap.GyModule;
import com.valtenex.valtenex.bootstrap.ModuleContext;

import java.util.Set;

/** Attaches the registers and configs. */
public final class RegistryModule implements GyModule {

    @Override
    public String id()
    {
        return "core.registry";
    }

    @Override
    public Set<String> requires()
    {
        return Set.of();
    }

    @Override
    public void setup(ModuleContext ctx)
    {
    }
}
