// Stand-in for net.minecraft.world.level.StructureManager (Minecraft 1.21.1), not the game's code: finds the structure starts, in chunks around a section, whose box reaches its chunk.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    /** How far, in chunks, a structure started in one chunk may reach. */
    public static final int REFERENCE_RADIUS = 8;

    private final ServerLevel level;
    private final boolean generateStructures;

    public StructureManager(ServerLevel level, boolean generateStructures) {
        this.level = level;
        this.generateStructures = generateStructures;
    }

    public boolean shouldGenerateStructures() {
        return generateStructures;
    }

    /** Starts of this structure (from chunks up to {@link #REFERENCE_RADIUS} away) that reach the section's chunk column. */
    public List<StructureStart> startsForStructure(SectionPos section, Structure structure) {
        int cx = section.minBlockX() >> 4;
        int cz = section.minBlockZ() >> 4;
        List<StructureStart> out = new ArrayList<>();
        // Loads all 17 by 17 chunks here, while Minecraft reads the structure references stored in
        // the section's chunk.
        for (int x = cx - REFERENCE_RADIUS; x <= cx + REFERENCE_RADIUS; x++) {
            for (int z = cz - REFERENCE_RADIUS; z <= cz + REFERENCE_RADIUS; z++) {
                ChunkAccess chunk = level.getChunk(x, z, ChunkStatus.STRUCTURE_STARTS, true);
                StructureStart start = chunk.getStartForStructure(structure);
                if (start == null || !start.isValid()) continue;
                BoundingBox box = start.getBoundingBox();
                if (box.intersects(cx << 4, cz << 4, (cx << 4) + 15, (cz << 4) + 15)) out.add(start);
            }
        }
        return out;
    }
}
