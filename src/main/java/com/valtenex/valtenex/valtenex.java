/*
 * Builds the startup modules, which are four common ones plus a client module when the
 * distribution is a client, and sorts them with ModuleOrder.resolve using each module's id and the
 * ids it requires. It then calls setup on each module in that order, passing one shared
 * ModuleContext that holds the mod event bus, the container and the distribution. Last, it logs
 * the resulting id order, and ValtenexStartTest matches that log line word for word.
 */
package com.valtenex.valtenex;

import com.valtenex.shared.bootstrap.ModuleOrder;
import com.valtenex.valtenex.bootstrap.GyModule;
import com.valtenex.valtenex.bootstrap.ModuleContext;
import com.valtenex.valtenex.bootstrap.modules.AttributeModule;
import com.valtenex.valtenex.bootstrap.modules.ClientModule;
import com.valtenex.valtenex.bootstrap.modules.EventWiringModule;
import com.valtenex.valtenex.bootstrap.modules.NetworkModule;
import com.valtenex.valtenex.bootstrap.modules.RegistryModule;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/** Mod entry point: orders the startup modules by their dependencies and sets each one up. */
@Mod(valtenex.MODID)
public final class valtenex {
    public static final String MODID = "valtenex";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    public valtenex(IEventBus modBus, ModContainer container)
    {
        // The list is copied into an ArrayList because List.of is immutable and the client module
        // may still be appended.
        List<GyModule> modules = new ArrayList<>(List.of(
                new RegistryModule(), new AttributeModule(), new NetworkModule(), new EventWiringModule()));
        if (FMLEnvironment.dist.isClient()) {
            modules.add(new ClientModule());
        }
        // Each module is placed after every module it requires; ModuleOrderTest shows that ties
        // keep list order, so this declaration order decides wherever no requirement does.
        List<GyModule> ordered = ModuleOrder.resolve(modules, GyModule::id, GyModule::requires);
        ModuleContext ctx = new ModuleContext(modBus, container, FMLEnvironment.dist);
        // Setup runs strictly in resolved order, so each module's setup comes after the setup of
        // everything it requires.
        for (GyModule module : ordered) {
            module.setup(ctx);
        }
        // This exact text, "Modules set up in order: " followed by the id list, is what
        // ValtenexStartTest searches for in the captured error stream.
        LOGGER.info("Modules set up in order: {}", ordered.stream().map(GyModule::id).toList());
    }
}
