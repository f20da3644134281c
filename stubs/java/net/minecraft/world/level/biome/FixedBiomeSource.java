// Stand-in for net.minecraft.world.level.biome.FixedBiomeSource (Minecraft 1.21.1), not the game's code: one biome everywhere.
package net.minecraft.world.level.biome;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import net.minecraft.resources.ResourceLocation;

public class FixedBiomeSource extends BiomeSource {
    public static final MapCodec<FixedBiomeSource> CODEC = new MapCodec<>() {
        @Override
        public DataResult<FixedBiomeSource> decode(com.google.gson.JsonObject input) {
            ResourceLocation biome = input.has("biome") ? ResourceLocation.tryParse(input.get("biome").getAsString()) : null;
            return biome == null ? DataResult.error(() -> "Fixed biome source needs a biome id: " + input)
                    : DataResult.success(new FixedBiomeSource(biome));
        }
    };

    /**
     * The biome is dropped here; the game's fixed source keeps it and returns it for every
     * position.
     */
    public FixedBiomeSource(ResourceLocation biome) {
    }

    @Override
    protected MapCodec<? extends BiomeSource> codec() {
        return CODEC;
    }
}
