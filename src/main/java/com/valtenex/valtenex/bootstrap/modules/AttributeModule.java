package com.valtenex.valtenex.bootstrap.modules;

import com.valtenex.valtenex.bootstrap.GyModule;
import com.valtenex.valtenex.bootstrap.ModuleContext;
import com.valtenex.valtenex.compat.FtbQuestsCompat;
import com.valtenex.valtenex.core.entity.construct.ConstructTypeRegistry;
import com.valtenex.valtenex.core.entity.construct.turret.TurretRegistry;

import java.util.Set;

import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

/**
 * The attribute system. At common setup it registers the construct types, whose attributes it
 * scales, and the FTB Quests hook that feeds light point experience.
 */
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
        // Deferred to FMLCommonSetupEvent. Requiring core.registry means the registers are
        // attached before this listener is added. The turret registry goes in before
        // executeRegistries is called.
        ctx.modBus().addListener(FMLCommonSetupEvent.class, event -> {
            ConstructTypeRegistry.register(new TurretRegistry());
            ConstructTypeRegistry.executeRegistries();
            FtbQuestsCompat.init();
        });
    }
}
