/*
 * Stamps the town chunk by chunk from a gzipped block grid bundled as a resource. The first
 * placeChunk call loads the file: a magic header, the x/y/z origin and size, a palette of block
 * states written as ids with properties, then one palette byte per cell. Palette, sizes and grid
 * live in static fields shared by all calls. If loading fails, the grid stays null and each later
 * call tries again.
 */
package com.valtenex.valtenex.core.world;

import com.valtenex.valtenex.valtenex;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class TownTemplatePlacer {
    public static final BlockPos ORIGIN = new BlockPos(-93, 32, -93);

    private static final String RESOURCE = "/data/valtenex/structure/town1.bin";

    private static int sizeX;
    private static int sizeY;
    private static int sizeZ;
    private static BlockState[] palette;
    private static volatile byte[] dense;

    private TownTemplatePlacer() {
    }

    public static void placeChunk(WorldGenLevel level, ChunkPos chunk) {
        // The unsynchronized check lets calls skip the lock once the grid exists; after a failed
        // load nothing is placed.
        if (dense == null) load(level);
        if (dense == null) return;

        int minX = chunk.getMinBlockX();
        int minZ = chunk.getMinBlockZ();
        // Skips chunks whose 16-block span misses the grid in x or z; with origin x −93, a chunk
        // starting at −112 ends at −97 and is skipped.
        if (minX + 15 < ORIGIN.getX() || minX > ORIGIN.getX() + sizeX - 1
                || minZ + 15 < ORIGIN.getZ() || minZ > ORIGIN.getZ() + sizeZ - 1) {
            return;
        }

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = 0; y < sizeY; y++) {
            int wy = ORIGIN.getY() + y;
            for (int z = 0; z < 16; z++) {
                int wz = minZ + z;
                int lz = wz - ORIGIN.getZ();
                if (lz < 0 || lz >= sizeZ) continue;
                for (int x = 0; x < 16; x++) {
                    int wx = minX + x;
                    int lx = wx - ORIGIN.getX();
                    if (lx < 0 || lx >= sizeX) continue;
                    // Cells run x fastest, then z, then y; with sizeX 10 and sizeZ 8, cell y 1, lz
                    // 2, lx 3 reads index (1 × 8 + 2) × 10 + 3 = 103.
                    int idx = (y * sizeZ + lz) * sizeX + lx;
                    int pIdx = dense[idx] & 0xFF;
                    // 0xFF marks a cell that leaves the world untouched
                    if (pIdx == 0xFF) continue;
                    BlockState state = palette[pIdx];
                    pos.set(wx, wy, wz);
                    // Air cells clear only blocks that are not already air; other cells overwrite
                    // whatever stands there, with flag 2 notifying clients without neighbour
                    // updates.
                    if (state.isAir()) {
                        if (!level.getBlockState(pos).isAir()) {
                            level.setBlock(pos, state, 2);
                        }
                    } else {
                        level.setBlock(pos, state, 2);
                    }
                }
            }
        }
    }

    private static synchronized void load(WorldGenLevel level) {
        if (dense != null) return;
        try (InputStream raw = TownTemplatePlacer.class.getResourceAsStream(RESOURCE)) {
            if (raw == null) {
                valtenex.LOGGER.error("[town1] runtime cache missing: {}", RESOURCE);
                return;
            }
            try (DataInputStream in = new DataInputStream(new GZIPInputStream(raw))) {
                byte[] magic = new byte[4];
                in.readFully(magic);
                if (magic[0] != 'T' || magic[1] != '1' || magic[2] != 'B' || magic[3] != '1') {
                    throw new IOException("bad town1.bin magic");
                }

                int ox = in.readInt();
                in.readInt(); // y origin is not checked
                int oz = in.readInt();
                sizeX = in.readInt();
                sizeY = in.readInt();
                sizeZ = in.readInt();
                // A file recorded for another x/z anchor fails the load, since cells are placed
                // relative to ORIGIN.
                if (ox != ORIGIN.getX() || oz != ORIGIN.getZ()) {
                    throw new IOException("town1.bin x/z origin mismatch: " + ox + "," + oz);
                }

                int n = in.readInt();
                BlockState[] loaded = new BlockState[n];
                HolderLookup<Block> blocks = level.holderLookup(Registries.BLOCK);
                for (int i = 0; i < n; i++) {
                    String id = readString(in);
                    int propCount = in.readUnsignedShort();
                    // Each entry becomes parser input of the form id[key=value,key2=value2], or
                    // the bare id when it has no properties; false forbids NBT in the string.
                    StringBuilder spec = new StringBuilder(id);
                    if (propCount > 0) {
                        spec.append('[');
                        for (int p = 0; p < propCount; p++) {
                            if (p > 0) spec.append(',');
                            String key = readString(in);
                            String value = readString(in);
                            spec.append(key).append('=').append(value);
                        }
                        spec.append(']');
                    }
                    loaded[i] = BlockStateParser.parseForBlock(blocks, spec.toString(), false).blockState();
                }

                int count = sizeX * sizeY * sizeZ;
                byte[] indices = new byte[count];
                in.readFully(indices);
                // The palette is set before the volatile grid write, so a thread that sees the
                // grid also sees the matching palette and sizes.
                palette = loaded;
                dense = indices;
                valtenex.LOGGER.info("[town1] runtime cache ready: {}x{}x{}, {} palette, {} bytes",
                        sizeX, sizeY, sizeZ, n, count);
            }
        } catch (Exception exception) {
            dense = null;
            valtenex.LOGGER.error("[town1] failed to load runtime cache", exception);
        }
    }

    /**
     * Strings are an unsigned 16-bit byte length followed by that many standard UTF-8 bytes, not
     * readUTF's modified encoding.
     */
    private static String readString(DataInputStream in) throws IOException {
        int len = in.readUnsignedShort();
        byte[] bytes = new byte[len];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
