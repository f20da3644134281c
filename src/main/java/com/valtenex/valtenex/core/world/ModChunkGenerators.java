package com.valtenex.valtenex.core.world;

import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModChunkGenerators {

    /**
     * Registered under the valtenex namespace, so dimension JSON can refer to this generator as
     * valtenex:island.
     */
    public static final DeferredRegister<MapCodec<? extends ChunkGenerator>> CHUNK_GENERATORS =
            DeferredRegister.create(Registries.CHUNK_GENERATOR, "valtenex");

    public static final Supplier<MapCodec<? extends ChunkGenerator>> ISLAND =
            CHUNK_GENERATORS.register("island", () -> IslandChunkGenerator.CODEC);
}
