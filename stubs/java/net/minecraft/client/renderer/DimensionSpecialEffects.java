// Stand-in for net.minecraft.client.renderer.DimensionSpecialEffects (Minecraft 1.21.1 with NeoForge's sky hook), not the game's code: a dimension type's sky and fog look, looked up by its effects id.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;

public abstract class DimensionSpecialEffects {
    /** Effects by id: the overworld's, and what mods registered (RegisterDimensionSpecialEffectsEvent). */
    public static final Map<ResourceLocation, DimensionSpecialEffects> EFFECTS = new HashMap<>();
    private final SkyType skyType;

    static {
        // The game also registers nether and end effects.
        EFFECTS.put(DimensionType.OVERWORLD_EFFECTS, new OverworldEffects());
    }

    /**
     * Only the sky type is kept; the game keeps the other arguments too.
     */
    public DimensionSpecialEffects(float cloudLevel, boolean hasGround, SkyType skyType, boolean forceBrightLightmap, boolean constantAmbientLight) {
        this.skyType = skyType;
    }

    /** The effects for a dimension type (the overworld's when its id has none). */
    public static DimensionSpecialEffects forType(DimensionType type) {
        return EFFECTS.getOrDefault(type.effectsLocation(), EFFECTS.get(DimensionType.OVERWORLD_EFFECTS));
    }

    public abstract Vec3 getBrightnessDependentFogColor(Vec3 fogColor, float brightness);

    public abstract boolean isFoggyAt(int x, int z);

    /** NeoForge hook: draws the sky itself and returns true, or false to let the vanilla sky draw. */
    public boolean renderSky(ClientLevel level, int ticks, float partialTick, Matrix4f modelView, Camera camera, Matrix4f projection,
            boolean isFoggy, Runnable setupFog) {
        return false;
    }

    public SkyType skyType() {
        return skyType;
    }

    public enum SkyType {
        NONE, NORMAL, END
    }

    /** The overworld: clouds at 192, the normal sky, fog darkening with the light. */
    public static class OverworldEffects extends DimensionSpecialEffects {
        public OverworldEffects() {
            super(192.0F, true, SkyType.NORMAL, false, false);
        }

        @Override
        public Vec3 getBrightnessDependentFogColor(Vec3 fogColor, float brightness) {
            return fogColor.multiply(brightness * 0.94F + 0.06F, brightness * 0.94F + 0.06F, brightness * 0.91F + 0.09F);
        }

        @Override
        public boolean isFoggyAt(int x, int z) {
            return false;
        }
    }
}
