// Stand-in for net.minecraft.world.level.biome.BiomeSource (Minecraft 1.21.1), not the game's code: where a generator's biomes come from, decoded by its "type".
package net.minecraft.world.level.biome;

import java.util.Map;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import net.minecraft.resources.ResourceLocation;

public abstract class BiomeSource {
    public static final Codec<BiomeSource> CODEC = json -> {
        if (!json.isJsonObject() || !json.getAsJsonObject().has("type")) {
            return DataResult.error(() -> "Biome source needs a type: " + json);
        }
        JsonObject obj = json.getAsJsonObject();
        ResourceLocation type = ResourceLocation.tryParse(obj.get("type").getAsString());
        MapCodec<? extends BiomeSource> codec = type == null ? null : types().get(type);
        if (codec == null) {
            return DataResult.error(() -> "Unknown biome source type " + obj.get("type"));
        }
        return codec.decode(obj).flatMap(DataResult::success);
    };

    /** The biome source kinds by type id (read when decoding, after the subclasses exist). */
    private static Map<ResourceLocation, MapCodec<? extends BiomeSource>> types() {
        // Only the fixed type decodes here; Minecraft dispatches through its biome source type
        // registry.
        return Map.of(ResourceLocation.withDefaultNamespace("fixed"), FixedBiomeSource.CODEC);
    }

    protected abstract MapCodec<? extends BiomeSource> codec();
}
