package com.valtenex.valtenex.core.attack_mode.electric_discharge.client;

/** Electric-discharge lightning visuals; only the level-unload reset is used here. */
public final class LightningRenderManager {

    /**
     * The class holds only static members, so it cannot be instantiated.
     */
    private LightningRenderManager() {
    }

    public static void clear() {
        // No discharge bolt is spawned on this side yet, so a level unload has nothing to drop.
    }
}
