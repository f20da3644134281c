package com.valtenex.valtenex.bootstrap.modules;

import com.valtenex.valtenex.bootstrap.GyModule;
import com.valtenex.valtenex.bootstrap.ModuleContext;

import java.util.Set;

/** The attribute system. */
public final class AttributeModule implements GyModule {

    @Override
    public String id()
    {
        return "core.attribute";
    }

    @Override
    public Set<String> requires()
    {
        return Set.of("core.registry");
    }

    @Override
    public void setup(ModuleContext ctx)
    {
    }
}
