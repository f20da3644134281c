// Stand-in for net.neoforged.fml.event.lifecycle.FMLClientSetupEvent (NeoForge 21.1), not NeoForge's code: mod-bus setup event on the client, after common setup.
package net.neoforged.fml.event.lifecycle;

import java.util.concurrent.Executor;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
    public FMLClientSetupEvent(Executor mainThread) {
        super(mainThread);
    }
}
