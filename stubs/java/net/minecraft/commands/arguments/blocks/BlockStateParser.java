// Stand-in for net.minecraft.commands.arguments.blocks.BlockStateParser (Minecraft 1.21.1), not the game's code: parses "namespace:id[key=value,...]" into a block state.
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockStateParser {
    private BlockStateParser() {
    }

    /** Looks the block up in the given lookup; block entity data ({...}) is not supported. */
    public static BlockResult parseForBlock(HolderLookup<Block> lookup, String input, boolean allowNbt) throws CommandSyntaxException {
        int open = input.indexOf('[');
        String idText = open < 0 ? input : input.substring(0, open);
        ResourceLocation id = ResourceLocation.tryParse(idText);
        Block block = id == null ? null : lookup.get(ResourceKey.create(Registries.BLOCK, id)).map(Holder::value).orElse(null);
        if (block == null) throw new CommandSyntaxException("Unknown block type '" + idText + "'");
        BlockState state = block.defaultBlockState();
        if (open < 0) return new BlockResult(state);
        if (!input.endsWith("]")) throw new CommandSyntaxException("Expected end of properties in '" + input + "'");
        String body = input.substring(open + 1, input.length() - 1);
        // A property named twice is not rejected here, and the later value wins; Minecraft's
        // parser fails with a duplicate-property error instead.
        for (String pair : body.isEmpty() ? new String[0] : body.split(",")) {
            String[] kv = pair.split("=", 2);
            Property<?> property = kv.length == 2 ? find(block, kv[0].trim()) : null;
            if (property == null) throw new CommandSyntaxException("Block " + id + " does not have property '" + pair + "'");
            state = with(state, property, kv[1].trim(), id);
        }
        return new BlockResult(state);
    }

    private static Property<?> find(Block block, String name) {
        for (Property<?> property : block.getProperties()) {
            if (property.getName().equals(name)) return property;
        }
        return null;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value, ResourceLocation id) throws CommandSyntaxException {
        T parsed = property.getValue(value).orElseThrow(() -> new CommandSyntaxException("Block " + id + " does not accept '" + value + "' for " + property.getName() + " property"));
        return state.setValue(property, parsed);
    }

    public record BlockResult(BlockState blockState) {
    }
}
