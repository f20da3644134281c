// Stand-in for net.minecraft.client.gui.screens.worldselection.WorldCreationContext (Minecraft 1.21.1), not the game's code: the settings of a world being created and their stability.
package net.minecraft.client.gui.screens.worldselection;

import com.mojang.serialization.Lifecycle;

public class WorldCreationContext {
    private final Lifecycle settingsLifecycle;

    /** {@code settingsLifecycle}: what loading the world's settings reported. */
    public WorldCreationContext(Lifecycle settingsLifecycle) {
        this.settingsLifecycle = settingsLifecycle;
    }

    public Lifecycle worldSettingsStability() {
        return settingsLifecycle;
    }
}
