// Stand-in for net.minecraft.world.level.dimension.LevelStem (Minecraft 1.21.1), not the game's code: a dimension entry: its type and chunk generator, decoded from dimension JSON.
package net.minecraft.world.level.dimension;

import java.util.function.Function;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.chunk.ChunkGenerator;

public record LevelStem(ResourceLocation typeId, DimensionType type, ChunkGenerator generator) {
    /**
     * {"type": dimension type id, "generator": {...}}; the type id is resolved through {@code types}
     * (the dimension_type entries loaded first).
     */
    public static Codec<LevelStem> codec(Function<ResourceLocation, DimensionType> types) {
        return json -> {
            JsonObject o = json.getAsJsonObject();
            // A missing type throws here; the game's codec reports a decode error.
            ResourceLocation typeId = ResourceLocation.tryParse(o.get("type").getAsString());
            DimensionType type = typeId == null ? null : types.apply(typeId);
            if (type == null) {
                return DataResult.error(() -> "Unknown dimension type " + o.get("type"));
            }
            return ChunkGenerator.CODEC.parse(o.get("generator")).flatMap(g -> DataResult.success(new LevelStem(typeId, type, g)));
        };
    }
}
