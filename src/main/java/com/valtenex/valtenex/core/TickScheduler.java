package com.valtenex.valtenex.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Runs registered tasks on the server every N ticks. Registering only stores the task, so it works
 * from static initialisers before any server exists; registering an id again replaces its task.
 */
@EventBusSubscriber(modid = "valtenex")
public final class TickScheduler {

    private record Task(int intervalTicks, Runnable task) {}

    private static final Map<String, Task> TASKS = new ConcurrentHashMap<>();
    /**
     * Static, so the count keeps running for as long as the class stays loaded, across any servers
     * started in that time.
     */
    private static long serverTicks = 0;

    private TickScheduler() {}

    public static void register(String id, int intervalTicks, Runnable task) {
        // Intervals below 1 become 1, so the modulo below never divides by zero.
        TASKS.put(id, new Task(Math.max(1, intervalTicks), task));
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        serverTicks++;
        for (Task task : TASKS.values()) {
            // Counts from this scheduler's own ticks, not world time. With an interval of 20 a
            // task runs on ticks 20, 40 and so on, and a task registered mid-run fires at the next
            // multiple.
            if (serverTicks % task.intervalTicks() == 0) {
                task.task().run();
            }
        }
    }
}
