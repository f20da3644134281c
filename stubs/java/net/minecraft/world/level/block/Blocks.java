// Stand-in for net.minecraft.world.level.block.Blocks (Minecraft 1.21.1), not the game's code: the blocks the mod and the host name, registered in BuiltInRegistries.BLOCK.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Block.Properties.of().air()));
    public static final Block STONE = register("stone", new Block(Block.Properties.of().strength(1.5F)));
    public static final Block GRANITE = register("granite", new Block(Block.Properties.of().strength(1.5F)));
    public static final Block DIORITE = register("diorite", new Block(Block.Properties.of().strength(1.5F)));
    public static final Block POLISHED_DIORITE = register("polished_diorite", new Block(Block.Properties.of().strength(1.5F)));
    public static final Block ANDESITE = register("andesite", new Block(Block.Properties.of().strength(1.5F)));
    public static final Block CALCITE = register("calcite", new Block(Block.Properties.of().strength(0.75F)));
    public static final Block TUFF = register("tuff", new Block(Block.Properties.of().strength(1.5F)));
    public static final Block DEEPSLATE = register("deepslate", new Block(Block.Properties.of().strength(3F)));
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", new Block(Block.Properties.of().strength(3.5F)));
    /**
     * The game's slabs also have a waterlogged property; only the slab type is kept here.
     */
    public static final Block COBBLED_DEEPSLATE_SLAB = register("cobbled_deepslate_slab", new Block(Block.Properties.of().strength(3.5F).property(BlockStateProperties.SLAB_TYPE, SlabType.BOTTOM)));
    public static final Block DEEPSLATE_TILES = register("deepslate_tiles", new Block(Block.Properties.of().strength(3.5F)));
    public static final Block CRACKED_DEEPSLATE_TILES = register("cracked_deepslate_tiles", new Block(Block.Properties.of().strength(3.5F)));
    /**
     * The game's stairs also have shape and waterlogged properties; only facing and half are kept
     * here.
     */
    public static final Block DEEPSLATE_TILE_STAIRS = register("deepslate_tile_stairs", new Block(Block.Properties.of().strength(3.5F).property(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH).property(BlockStateProperties.HALF, Half.BOTTOM)));
    public static final Block DEEPSLATE_TILE_SLAB = register("deepslate_tile_slab", new Block(Block.Properties.of().strength(3.5F).property(BlockStateProperties.SLAB_TYPE, SlabType.BOTTOM)));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Block.Properties.of().strength(0.6F)));
    public static final Block DIRT = register("dirt", new Block(Block.Properties.of().strength(0.5F)));
    public static final Block SAND = register("sand", new Block(Block.Properties.of().strength(0.5F)));
    public static final Block GRAVEL = register("gravel", new Block(Block.Properties.of().strength(0.6F)));
    public static final Block BEDROCK = register("bedrock", new Block(Block.Properties.of().strength(-1F)));
    /**
     * The game's water and lava also have a level property; here each has a single state.
     */
    public static final Block WATER = register("water", new Block(Block.Properties.of().liquid()));
    public static final Block LAVA = register("lava", new Block(Block.Properties.of().liquid().lightLevel(15)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Block.Properties.of().strength(2F)));
    public static final Block COBBLESTONE_SLAB = register("cobblestone_slab", new Block(Block.Properties.of().strength(2F).property(BlockStateProperties.SLAB_TYPE, SlabType.BOTTOM)));
    public static final Block STONE_SLAB = register("stone_slab", new Block(Block.Properties.of().strength(2F).property(BlockStateProperties.SLAB_TYPE, SlabType.BOTTOM)));
    public static final Block STONE_BRICKS = register("stone_bricks", new Block(Block.Properties.of().strength(1.5F)));
    public static final Block CRACKED_STONE_BRICKS = register("cracked_stone_bricks", new Block(Block.Properties.of().strength(1.5F)));
    public static final Block SMOOTH_STONE = register("smooth_stone", new Block(Block.Properties.of().strength(2F)));
    public static final Block BASALT = register("basalt", new Block(Block.Properties.of().strength(1.25F)));
    public static final Block SMOOTH_BASALT = register("smooth_basalt", new Block(Block.Properties.of().strength(1.25F)));
    public static final Block BLACKSTONE = register("blackstone", new Block(Block.Properties.of().strength(1.5F)));
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone", new Block(Block.Properties.of().strength(2F)));
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(Block.Properties.of().strength(0.5F).lightLevel(3)));
    public static final Block OBSIDIAN = register("obsidian", new Block(Block.Properties.of().strength(50F)));
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", new Block(Block.Properties.of().strength(50F).lightLevel(10)));
    public static final Block AMETHYST_BLOCK = register("amethyst_block", new Block(Block.Properties.of().strength(1.5F)));
    public static final Block GOLD_BLOCK = register("gold_block", new Block(Block.Properties.of().strength(3F)));
    public static final Block QUARTZ_BLOCK = register("quartz_block", new Block(Block.Properties.of().strength(0.8F)));
    public static final Block QUARTZ_BRICKS = register("quartz_bricks", new Block(Block.Properties.of().strength(0.8F)));
    public static final Block QUARTZ_PILLAR = register("quartz_pillar", new Block(Block.Properties.of().strength(0.8F)));
    public static final Block QUARTZ_SLAB = register("quartz_slab", new Block(Block.Properties.of().strength(2F).property(BlockStateProperties.SLAB_TYPE, SlabType.BOTTOM)));
    public static final Block QUARTZ_STAIRS = register("quartz_stairs", new Block(Block.Properties.of().strength(0.8F).property(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH).property(BlockStateProperties.HALF, Half.BOTTOM)));
    public static final Block CHISELED_QUARTZ_BLOCK = register("chiseled_quartz_block", new Block(Block.Properties.of().strength(0.8F)));
    public static final Block SMOOTH_QUARTZ = register("smooth_quartz", new Block(Block.Properties.of().strength(2F)));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(Block.Properties.of().strength(2F)));
    public static final Block BIRCH_PLANKS = register("birch_planks", new Block(Block.Properties.of().strength(2F)));
    /**
     * In the game, logs and quartz pillars have an axis property. Fences, panes and iron bars have
     * side connections and waterlogging, leaves have distance, persistence and waterlogging, and
     * trapdoors have facing, open, half, powered and waterlogged. Here these blocks have only
     * their default state.
     */
    public static final Block OAK_LOG = register("oak_log", new Block(Block.Properties.of().strength(2F)));
    public static final Block OAK_FENCE = register("oak_fence", new Block(Block.Properties.of().strength(2F)));
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(Block.Properties.of().strength(0.2F)));
    public static final Block OAK_TRAPDOOR = register("oak_trapdoor", new Block(Block.Properties.of().strength(3F)));
    public static final Block GLASS = register("glass", new Block(Block.Properties.of().strength(0.3F)));
    public static final Block GLASS_PANE = register("glass_pane", new Block(Block.Properties.of().strength(0.3F)));
    public static final Block LIGHT_BLUE_STAINED_GLASS = register("light_blue_stained_glass", new Block(Block.Properties.of().strength(0.3F)));
    public static final Block IRON_BARS = register("iron_bars", new Block(Block.Properties.of().strength(5F)));
    public static final Block LANTERN = register("lantern", new Block(Block.Properties.of().strength(3.5F).lightLevel(15)));
    public static final Block SEA_LANTERN = register("sea_lantern", new Block(Block.Properties.of().strength(0.3F).lightLevel(15)));
    /**
     * The game's carpet has a thin collision box one sixteenth of a block tall; here it has no
     * collision at all.
     */
    public static final Block RED_CARPET = register("red_carpet", new Block(Block.Properties.of().strength(0.1F).noCollission()));
    public static final Block STRUCTURE_BLOCK = register("structure_block", new Block(Block.Properties.of().strength(-1F)));
    public static final Block FURNACE = register("furnace", new FurnaceBlock(Block.Properties.of().strength(3.5F)));

    private Blocks() {
    }

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block);
    }
}
