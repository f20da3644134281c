// Stand-in for net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder (Minecraft 1.21.1), not the game's code: collects a structure's pieces.
package net.minecraft.world.level.levelgen.structure.pieces;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.levelgen.structure.StructurePiece;

/**
 * Only collects pieces; the game's builder also finds collisions and shifts pieces.
 */
public class StructurePiecesBuilder {
    private final List<StructurePiece> pieces = new ArrayList<>();

    public void addPiece(StructurePiece piece) {
        pieces.add(piece);
    }

    public boolean isEmpty() {
        return pieces.isEmpty();
    }

    public List<StructurePiece> build() {
        return List.copyOf(pieces);
    }
}
