/*
 * Loads six core shaders when the client raises RegisterShadersEvent and keeps each loaded
 * instance in a static field that its getter returns. register passes each shader's name and
 * vertex format to add. add builds the ShaderInstance from the event's resource provider and gives
 * the event a callback that stores it. A shader whose construction throws is logged and not
 * registered, so its callback never runs and its field keeps whatever it held before. Getters
 * called before the event has fired return null.
 */
package com.valtenex.valtenex.client.shader;

import com.valtenex.valtenex.valtenex;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.function.Consumer;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

/**
 * The mod's core shaders (assets/valtenex/shaders/core). Each getter is null until the shader has
 * loaded, and callers then skip the draw or fall back.
 */
public final class ModShaders {

    /**
     * Written only by the callbacks that register hands to the event, so a field changes only when
     * its shader is registered.
     */
    private static ShaderInstance islandSky;
    private static ShaderInstance shieldField;
    private static ShaderInstance shieldHeat;
    private static ShaderInstance shieldGlass;
    private static ShaderInstance droneBeamVol;
    private static ShaderInstance explosionVol;

    private ModShaders() {
    }

    public static void register(RegisterShadersEvent event) {
        // Each format goes to the ShaderInstance constructor, and draws with that shader must
        // submit vertices in the same layout.
        add(event, "island_sky", DefaultVertexFormat.POSITION, s -> islandSky = s);
        add(event, "shield_field", DefaultVertexFormat.POSITION_TEX_COLOR, s -> shieldField = s);
        add(event, "shield_heat", DefaultVertexFormat.POSITION_TEX_COLOR, s -> shieldHeat = s);
        add(event, "shield_glass", DefaultVertexFormat.POSITION_TEX_COLOR_NORMAL, s -> shieldGlass = s);
        add(event, "drone_beam_vol", DefaultVertexFormat.POSITION_TEX, s -> droneBeamVol = s);
        add(event, "explosion_vol", DefaultVertexFormat.POSITION_TEX, s -> explosionVol = s);
    }

    private static void add(RegisterShadersEvent event, String name, VertexFormat format, Consumer<ShaderInstance> loaded) {
        // A shader that fails to load stays null, so only its effect is lost.
        try {
            // The instance is built inside the try, so a missing or broken shader file throws
            // here, before anything is registered. The event later passes the instance to the
            // consumer, which writes the field.
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    ResourceLocation.fromNamespaceAndPath("valtenex", name), format), loaded);
        } catch (Exception e) {
            // The exception is the last argument, so the logger prints its stack trace as well as
            // the message.
            valtenex.LOGGER.error("Failed to load shader valtenex:{}", name, e);
        }
    }

    public static ShaderInstance getIslandSkyShader() {
        return islandSky;
    }

    public static ShaderInstance getShieldFieldShader() {
        return shieldField;
    }

    public static ShaderInstance getShieldHeatShader() {
        return shieldHeat;
    }

    public static ShaderInstance getShieldGlassShader() {
        return shieldGlass;
    }

    public static ShaderInstance getDroneBeamVolShader() {
        return droneBeamVol;
    }

    public static ShaderInstance getExplosionVolShader() {
        return explosionVol;
    }
}
