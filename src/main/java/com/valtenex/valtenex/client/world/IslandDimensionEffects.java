package com.valtenex.valtenex.client.world;

import com.valtenex.valtenex.client.compat.ShaderModCompat;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Special effects of the island dimension: no clouds, no vanilla sky, the island fog colour, and
 * the sky drawn by {@link IslandSky} instead of the vanilla one.
 */
public class IslandDimensionEffects extends DimensionSpecialEffects {

    public IslandDimensionEffects() {
        // NaN cloud height means no clouds; the vanilla sky type is NONE because IslandSky paints it.
        super(Float.NaN, true, DimensionSpecialEffects.SkyType.NONE, false, false);
    }

    /** The fog keeps the island's colour whatever the brightness, so it matches the sky horizon. */
    @Override
    public Vec3 getBrightnessDependentFogColor(Vec3 fogColor, float brightness) {
        return IslandSky.FOG_COLOR;
    }

    @Override
    public boolean isFoggyAt(int x, int z) {
        // No column gets the thick close-range fog, so the fog distance is the same everywhere.
        return false;
    }

    /**
     * Records this frame's visibility for the deferred sky draw and, with a shader pack, writes
     * the sky into the shader pipeline. Returning true replaces the vanilla sky.
     */
    @Override
    public boolean renderSky(ClientLevel level, int ticks, float partialTick, Matrix4f modelView, Camera camera,
                             Matrix4f projection, boolean isFoggy, Runnable setupFog) {
        // prepare runs every frame before the shader-pack branch, so both draw paths see the same
        // frame state.
        IslandSky.prepare(level, partialTick, camera, isFoggy);
        if (ShaderModCompat.isShadersEnabled()) {
            IslandSky.drawInShaderPipeline(level, partialTick, camera, modelView, projection, isFoggy);
        }
        // Always true, with or without a shader pack, so vanilla never draws its own sky in this
        // dimension.
        return true;
    }
}
