// Stand-in for net.minecraft.world.level.chunk.status.ChunkStatus (Minecraft 1.21.1), not the game's code: how far a chunk's generation has run.
package net.minecraft.world.level.chunk.status;

/**
 * Has seven statuses, unlike the game, which also has steps such as biomes, light and spawn
 * between these.
 */
public final class ChunkStatus {
    public static final ChunkStatus EMPTY = new ChunkStatus("empty", 0);
    public static final ChunkStatus STRUCTURE_STARTS = new ChunkStatus("structure_starts", 1);
    public static final ChunkStatus NOISE = new ChunkStatus("noise", 2);
    public static final ChunkStatus SURFACE = new ChunkStatus("surface", 3);
    public static final ChunkStatus CARVERS = new ChunkStatus("carvers", 4);
    public static final ChunkStatus FEATURES = new ChunkStatus("features", 5);
    public static final ChunkStatus FULL = new ChunkStatus("full", 6);

    private final String name;
    private final int index;

    private ChunkStatus(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public boolean isOrAfter(ChunkStatus other) {
        return index >= other.index;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
