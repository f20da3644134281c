// Stand-in for net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent (NeoForge 21.1), not NeoForge's code: mod-bus setup event on both sides, after registration.
package net.neoforged.fml.event.lifecycle;

import java.util.concurrent.Executor;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
    public FMLCommonSetupEvent(Executor mainThread) {
        super(mainThread);
    }
}
