/*
 * Defines four client-side shield particle settings on one builder and then builds SPEC from them.
 */
package com.valtenex.valtenex.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/** CLIENT config: how shield particles look. */
public final class ClientConfig {

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue SHIELD_IDLE_PARTICLE_ENABLED = BUILDER
            .comment("Show the idle shield rings.")
            .define("shieldIdleParticleEnabled", true);

    /**
     * The spec accepts only 1 to 3, and the default is 1, the crystal style.
     */
    public static final ModConfigSpec.IntValue SHIELD_PARTICLE_STYLE = BUILDER
            .comment("Shield particle style: 1 crystal, 2 gem, 3 flat.")
            .defineInRange("shieldParticleStyle", 1, 1, 3);

    /**
     * Runs from 0 to 100, and the default of 100 means particles are fully opaque.
     */
    public static final ModConfigSpec.IntValue SHIELD_PARTICLE_OPACITY = BUILDER
            .comment("Shield particle opacity in percent.")
            .defineInRange("shieldParticleOpacity", 100, 0, 100);

    public static final ModConfigSpec.BooleanValue SHIELD_PARTICLE_FLAT_RANDOM_TEXTURE = BUILDER
            .comment("Flat style: pick a random texture per particle.")
            .define("shieldParticleFlatRandomTexture", false);

    /**
     * Static fields initialise in textual order, so every define must come above this line. A
     * value defined after it would not be part of SPEC.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    private ClientConfig() {
    }

    /** False until the config file is loaded; reads made before then would fail. */
    public static boolean isLoaded() {
        return SPEC.isLoaded();
    }
}
