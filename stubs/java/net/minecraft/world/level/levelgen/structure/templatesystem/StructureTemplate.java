// Stand-in for net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate (Minecraft 1.21.1), not the game's code: a box of blocks read from or written to the structure NBT layout (size, palette, blocks) and placed into a world.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Holds one block list and no entities; the game's template can hold several palettes and an
 * entity list, neither of which is kept here.
 */
public class StructureTemplate {
    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private Vec3i size = new Vec3i(0, 0, 0);

    public StructureTemplate() {
    }

    public Vec3i getSize() {
        return size;
    }

    /** Copies the box at {@code origin} of this size, skipping {@code toIgnore} (every block when null). Entities are not copied. */
    public void fillFromWorld(Level level, BlockPos origin, Vec3i size, boolean withEntities, @Nullable Block toIgnore) {
        blocks.clear();
        this.size = size;
        for (int y = 0; y < size.getY(); y++) {
            for (int z = 0; z < size.getZ(); z++) {
                for (int x = 0; x < size.getX(); x++) {
                    BlockState state = level.getBlockState(new BlockPos(origin.getX() + x, origin.getY() + y, origin.getZ() + z));
                    if (toIgnore == null || !state.is(toIgnore)) {
                        // Every copied block gets null data, so a chest or sign loses its
                        // contents; the game stores the block entity's tag with the block.
                        blocks.add(new StructureBlockInfo(new BlockPos(x, y, z), state, null));
                    }
                }
            }
        }
    }

    /** Writes size, palette, blocks, an empty entity list and a data version. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public CompoundTag save(CompoundTag tag) {
        Map<BlockState, Integer> palette = new LinkedHashMap<>();
        ListTag blockList = new ListTag();
        for (StructureBlockInfo info : blocks) {
            CompoundTag entry = new CompoundTag();
            entry.put("pos", intList(info.pos().getX(), info.pos().getY(), info.pos().getZ()));
            entry.putInt("state", palette.computeIfAbsent(info.state(), s -> palette.size()));
            if (info.nbt() != null) entry.put("nbt", info.nbt().copy());
            blockList.add(entry);
        }
        ListTag paletteList = new ListTag();
        for (BlockState state : palette.keySet()) {
            CompoundTag entry = new CompoundTag();
            entry.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
            if (!state.getValues().isEmpty()) {
                CompoundTag props = new CompoundTag();
                state.getValues().forEach((p, v) -> props.putString(p.getName(), ((Property) p).getName((Comparable) v)));
                entry.put("Properties", props);
            }
            paletteList.add(entry);
        }
        tag.put("size", intList(size.getX(), size.getY(), size.getZ()));
        tag.put("palette", paletteList);
        tag.put("blocks", blockList);
        tag.put("entities", new ListTag());
        tag.putInt("DataVersion", 3955);
        return tag;
    }

    /** Reads the layout {@link #save} writes; an unknown block or property fails. */
    public void load(CompoundTag tag) {
        blocks.clear();
        ListTag sizeList = tag.getList("size", Tag.TAG_INT);
        size = new Vec3i(sizeList.getInt(0), sizeList.getInt(1), sizeList.getInt(2));
        ListTag paletteList = tag.getList("palette", Tag.TAG_COMPOUND);
        List<BlockState> palette = new ArrayList<>();
        for (int i = 0; i < paletteList.size(); i++) {
            CompoundTag entry = paletteList.getCompound(i);
            StringBuilder spec = new StringBuilder(entry.getString("Name"));
            CompoundTag props = entry.getCompound("Properties");
            if (!props.getAllKeys().isEmpty()) {
                List<String> pairs = new ArrayList<>();
                for (String key : props.getAllKeys()) pairs.add(key + "=" + props.getString(key));
                spec.append('[').append(String.join(",", pairs)).append(']');
            }
            try {
                // An unknown block or property value throws here; the game's reader gives air for
                // an unknown block and skips properties it cannot apply.
                palette.add(BlockStateParser.parseForBlock(BuiltInRegistries.BLOCK.asLookup(), spec.toString(), false).blockState());
            } catch (Exception e) {
                throw new IllegalArgumentException("Bad palette entry " + spec + ": " + e.getMessage(), e);
            }
        }
        ListTag blockList = tag.getList("blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < blockList.size(); i++) {
            CompoundTag entry = blockList.getCompound(i);
            ListTag pos = entry.getList("pos", Tag.TAG_INT);
            blocks.add(new StructureBlockInfo(new BlockPos(pos.getInt(0), pos.getInt(1), pos.getInt(2)),
                    palette.get(entry.getInt("state")), entry.contains("nbt") ? entry.getCompound("nbt") : null));
        }
    }

    private static ListTag intList(int... values) {
        ListTag list = new ListTag();
        for (int v : values) list.add(IntTag.valueOf(v));
        return list;
    }

    /** Where a template-relative position lands after the mirror and the rotation about the placement corner. */
    public static BlockPos calculateRelativePosition(StructurePlaceSettings settings, BlockPos rel) {
        int x = rel.getX();
        int z = rel.getZ();
        if (settings.getMirror() == Mirror.LEFT_RIGHT) z = -z;
        if (settings.getMirror() == Mirror.FRONT_BACK) x = -x;
        Rotation rotation = settings.getRotation();
        return switch (rotation) {
            case CLOCKWISE_90 -> new BlockPos(-z, rel.getY(), x);
            case CLOCKWISE_180 -> new BlockPos(-x, rel.getY(), -z);
            case COUNTERCLOCKWISE_90 -> new BlockPos(z, rel.getY(), -x);
            case NONE -> new BlockPos(x, rel.getY(), z);
        };
    }

    public BoundingBox getBoundingBox(StructurePlaceSettings settings, BlockPos pos) {
        BlockPos a = calculateRelativePosition(settings, new BlockPos(0, 0, 0));
        BlockPos b = calculateRelativePosition(settings, new BlockPos(size.getX() - 1, size.getY() - 1, size.getZ() - 1));
        return new BoundingBox(pos.getX() + a.getX(), pos.getY() + a.getY(), pos.getZ() + a.getZ(),
                pos.getX() + b.getX(), pos.getY() + b.getY(), pos.getZ() + b.getZ());
    }

    /** Writes the blocks inside the settings' clip box (all when none); structure blocks are markers and are not placed. */
    public boolean placeInWorld(ServerLevelAccessor level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings,
                                RandomSource random, int flags) {
        if (blocks.isEmpty()) return false;
        for (StructureBlockInfo info : blocks) {
            if (info.state().is(Blocks.STRUCTURE_BLOCK)) continue;
            BlockPos world = worldPos(settings, pos, info.pos());
            if (settings.getBoundingBox() == null || settings.getBoundingBox().isInside(world)) {
                // Each state is written as stored; the game's template first mirrors and rotates
                // it with the placement and runs the settings' processors.
                level.setBlock(world, info.state(), flags);
            }
        }
        return true;
    }

    /** The blocks of one kind, at their world positions for this placement. */
    public List<StructureBlockInfo> filterBlocks(BlockPos pos, StructurePlaceSettings settings, Block block) {
        List<StructureBlockInfo> out = new ArrayList<>();
        for (StructureBlockInfo info : blocks) {
            if (info.state().is(block)) out.add(new StructureBlockInfo(worldPos(settings, pos, info.pos()), info.state(), info.nbt()));
        }
        return out;
    }

    private static BlockPos worldPos(StructurePlaceSettings settings, BlockPos pos, BlockPos rel) {
        BlockPos r = calculateRelativePosition(settings, rel);
        return new BlockPos(pos.getX() + r.getX(), pos.getY() + r.getY(), pos.getZ() + r.getZ());
    }

    public record StructureBlockInfo(BlockPos pos, BlockState state, @Nullable CompoundTag nbt) {
    }
}
