// Stand-in for net.neoforged.fml.event.lifecycle.ParallelDispatchEvent (NeoForge 21.1), not NeoForge's code: a setup event whose enqueued work runs on the main thread after it is posted.
package net.neoforged.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.neoforged.bus.api.Event;

public abstract class ParallelDispatchEvent extends Event {
    private final Executor mainThread;

    /** {@code mainThread} runs work once every listener has seen the event. */
    protected ParallelDispatchEvent(Executor mainThread) {
        this.mainThread = mainThread;
    }

    public CompletableFuture<Void> enqueueWork(Runnable work) {
        return CompletableFuture.runAsync(work, mainThread);
    }
}
