package com.valtenex.valtenex.bootstrap.modules;

import com.valtenex.valtenex.bootstrap.GyModule;
import com.valtenex.valtenex.bootstrap.ModuleContext;
import com.valtenex.valtenex.config.ClientConfig;
import com.valtenex.valtenex.config.Config;
import com.valtenex.valtenex.core.sound.ModSounds;

import java.util.Set;

import net.neoforged.fml.config.ModConfig;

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
        ModSounds.SOUND_EVENTS.register(ctx.modBus());
        ctx.container().registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        ctx.container().registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
    }
}
