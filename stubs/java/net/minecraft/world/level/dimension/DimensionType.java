// Stand-in for net.minecraft.world.level.dimension.DimensionType (Minecraft 1.21.1), not the game's code: a dimension's build range, sky light, fixed time and effects id, decoded from dimension_type JSON.
package net.minecraft.world.level.dimension;

import java.util.OptionalLong;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.resources.ResourceLocation;

public record DimensionType(OptionalLong fixedTime, boolean hasSkyLight, boolean hasCeiling, int minY, int height,
                            ResourceLocation effectsLocation) {
    public static final ResourceLocation OVERWORLD_EFFECTS = ResourceLocation.withDefaultNamespace("overworld");

    /** Reads min_y, height, has_skylight, has_ceiling, fixed_time and effects; the other vanilla fields are not used here. */
    public static final Codec<DimensionType> DIRECT_CODEC = json -> {
        try {
            JsonObject o = json.getAsJsonObject();
            int minY = o.get("min_y").getAsInt();
            int height = o.get("height").getAsInt();
            // Only the multiple-of-16 rule; the game also bounds height and min_y + height.
            if (height % 16 != 0 || minY % 16 != 0) {
                return DataResult.error(() -> "min_y and height have to be multiples of 16");
            }
            return DataResult.success(new DimensionType(
                    o.has("fixed_time") ? OptionalLong.of(o.get("fixed_time").getAsLong()) : OptionalLong.empty(),
                    o.get("has_skylight").getAsBoolean(),
                    o.has("has_ceiling") && o.get("has_ceiling").getAsBoolean(),
                    minY, height,
                    o.has("effects") ? ResourceLocation.parse(o.get("effects").getAsString()) : OVERWORLD_EFFECTS));
        } catch (RuntimeException e) {
            return DataResult.error(() -> "Bad dimension type: " + e);
        }
    };

    /** The vanilla overworld's range: y -64 up to 319, sky light, no fixed time. */
    public static DimensionType overworld() {
        return new DimensionType(OptionalLong.empty(), true, false, -64, 384, OVERWORLD_EFFECTS);
    }
}
