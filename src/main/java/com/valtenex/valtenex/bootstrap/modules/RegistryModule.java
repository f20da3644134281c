/*
 * Startup module "core.registry", with no requirements of its own; the network and attribute
 * modules list it as one. Its setup attaches the item, entity, sound, recipe-serializer,
 * chunk-generator, meteor-entity and worldgen registers to the mod bus, then registers the common
 * and client config specs with the mod container.
 */
package com.valtenex.valtenex.bootstrap.modules;

import com.valtenex.valtenex.bootstrap.GyModule;
import com.valtenex.valtenex.bootstrap.ModuleContext;
import com.valtenex.valtenex.config.ClientConfig;
import com.valtenex.valtenex.config.Config;
import com.valtenex.valtenex.core.entity.construct.drone.ModEntities;
import com.valtenex.valtenex.core.entity.meteor.MeteorEntities;
import com.valtenex.valtenex.core.sound.ModSounds;
import com.valtenex.valtenex.core.world.ModChunkGenerators;
import com.valtenex.valtenex.core.world.ModWorldgen;
import com.valtenex.valtenex.items.ModItems;
import com.valtenex.valtenex.registry.ModRecipes;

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
        // An empty set: this module depends on no other module.
        return Set.of();
    }

    @Override
    public void setup(ModuleContext ctx)
    {
        ModItems.ITEMS.register(ctx.modBus());
        ModEntities.ENTITIES.register(ctx.modBus());
        ModSounds.SOUND_EVENTS.register(ctx.modBus());
        ModRecipes.SERIALIZERS.register(ctx.modBus());
        MeteorEntities.register(ctx.modBus());
        ModChunkGenerators.CHUNK_GENERATORS.register(ctx.modBus());
        ModWorldgen.register(ctx.modBus());
        // The COMMON type takes Config.SPEC and the CLIENT type takes ClientConfig.SPEC; both go
        // to the container, not the bus.
        ctx.container().registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        ctx.container().registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
    }
}
