// Stand-in for net.neoforged.fml.event.config.ModConfigEvent (NeoForge 21.1), not NeoForge's code: mod-bus events about a config's file.
package net.neoforged.fml.event.config;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.config.ModConfig;

public abstract class ModConfigEvent extends Event {
    /**
     * Drops config; NeoForge's keeps it.
     */
    protected ModConfigEvent(ModConfig config) {
    }

    /** Posted once the config's values have been read from its file. */
    public static class Loading extends ModConfigEvent {
        public Loading(ModConfig config) {
            super(config);
        }
    }
}
