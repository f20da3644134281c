// Stand-in for net.minecraft.world.level.levelgen.structure.StructurePiece (Minecraft 1.21.1), not the game's code: one part of a structure, with its box, that writes its blocks chunk by chunk.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/**
 * Holds only a type, a depth and a box; the game's piece also keeps an orientation with its mirror
 * and rotation, and writes its own save tag through createTag.
 */
public abstract class StructurePiece {
    protected final StructurePieceType type;
    protected int genDepth;
    protected BoundingBox boundingBox;

    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox box) {
        this.type = type;
        this.genDepth = genDepth;
        this.boundingBox = box;
    }

    /** Reads a saved piece's depth ("GD") and box ("BB"). */
    protected StructurePiece(StructurePieceType type, CompoundTag tag) {
        this.type = type;
        this.genDepth = tag.getInt("GD");
        int[] b = tag.get("BB") instanceof IntArrayTag box ? box.getAsIntArray() : new int[6];
        this.boundingBox = new BoundingBox(b[0], b[1], b[2], b[3], b[4], b[5]);
    }

    protected abstract void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag);

    public abstract void postProcess(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
                                     RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot);

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

    public StructurePieceType getType() {
        return type;
    }

    public int getGenDepth() {
        return genDepth;
    }
}
