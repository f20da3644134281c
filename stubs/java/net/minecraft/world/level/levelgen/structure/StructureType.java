// Stand-in for net.minecraft.world.level.levelgen.structure.StructureType (Minecraft 1.21.1), not the game's code: a registered structure kind, known by its codec.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.MapCodec;

@FunctionalInterface
public interface StructureType<S extends Structure> {
    MapCodec<S> codec();
}
