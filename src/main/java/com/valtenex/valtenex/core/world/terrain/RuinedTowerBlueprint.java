package com.valtenex.valtenex.core.world.terrain;

import net.minecraft.util.RandomSource;

/**
 * Voxel plan of a ruined white tower and of the small houses around it, as offsets from the tower
 * base centre. Only the seed varies the ruin (broken crown, breaches, rubble, details); the overall
 * footprint and height are fixed, so the structure box can be sized from any seed.
 */
public final class RuinedTowerBlueprint {

    /** Receives one voxel at an offset from the origin. */
    @FunctionalInterface
    public interface Sink {
        void accept(int lx, int ly, int lz, Material material);
    }

    public enum Material {
        WHITE_BRICK("minecraft:quartz_bricks"),
        WHITE_BLOCK("minecraft:quartz_block"),
        WHITE_SMOOTH("minecraft:smooth_quartz"),
        WHITE_POLISHED("minecraft:polished_diorite"),
        WHITE_STONE("minecraft:calcite"),
        WHITE_TRIM("minecraft:chiseled_quartz_block"),
        PILLAR("minecraft:quartz_pillar"),
        STONE_BRICK("minecraft:stone_bricks"),
        SMOOTH_STONE("minecraft:smooth_stone"),
        GILDED("minecraft:gold_block"),
        GLOW("minecraft:sea_lantern"),
        CRYSTAL("minecraft:amethyst_block"),
        RUNE("minecraft:crying_obsidian"),
        GLASS("minecraft:light_blue_stained_glass"),
        BARS("minecraft:iron_bars"),
        RUBBLE("minecraft:cobblestone"),
        DARK("minecraft:deepslate_tiles"),
        DARK_STAIR("minecraft:deepslate_tile_stairs"),
        /**
         * ROOF and DARK are the same block, as are ROOF_STAIR and DARK_STAIR; a sink reading
         * blockId cannot tell them apart.
         */
        ROOF("minecraft:deepslate_tiles"),
        ROOF_STAIR("minecraft:deepslate_tile_stairs"),
        WOOD("minecraft:birch_planks"),
        LEAVES("minecraft:oak_leaves"),
        PANE("minecraft:glass_pane"),
        STAIR("minecraft:quartz_stairs"),
        FENCE("minecraft:oak_fence"),
        TRAPDOOR("minecraft:oak_trapdoor"),
        SLAB("minecraft:quartz_slab"),
        CARPET("minecraft:red_carpet"),
        LANTERN("minecraft:lantern"),
        /**
         * AIR is emitted explicitly, so a sink can clear the breaches, the interior and the door
         * openings.
         */
        AIR("minecraft:air");

        private final String blockId;

        Material(String blockId) {
            this.blockId = blockId;
        }

        public String blockId() {
            return blockId;
        }
    }

    /** Outer radius of the tower wall. */
    private static final int RADIUS = 7;
    /** Buttresses stand one block outside the wall, rubble reaches two further. */
    private static final int FOOTPRINT = RADIUS + 3;
    private static final int HEIGHT = 40;
    private static final int FLOOR_STEP = 8;
    private static final int FOUNDATION_DEPTH = 6;

    /** When above 0, placeHouse uses this wall height instead of the variant's own. */
    public int overrideHeight;
    /** When above 0, placeHouse uses this width instead of the variant's own. */
    public int overrideWidth;

    private final long seed;

    public RuinedTowerBlueprint(long seed) {
        this.seed = seed;
    }

    public int footprint() {
        return FOOTPRINT;
    }

    public int totalHeight() {
        return HEIGHT;
    }

    /**
     * Emits the whole tower. Calls for one seed always come in the same order with the same
     * values.
     */
    public void build(Sink sink) {
        // Every draw below comes from this one stream in a fixed order. Adding, removing or
        // reordering a draw changes the ruin for every existing seed.
        RandomSource random = RandomSource.create(seed);
        // The broken crown: per-direction wall tops, smoothed over neighbours.
        int sectors = 16;
        int[] top = new int[sectors];
        for (int i = 0; i < sectors; i++) {
            // nextInt(15) gives 0..14, so each sector's wall top lies between 26 and 40.
            top[i] = HEIGHT - random.nextInt(15);
        }
        // A breach in the wall: a sector whose lower courses are knocked out.
        int breach = random.nextInt(sectors);
        // The breach height is 3..8 and ly 0 is spared: a height of 5 opens layers 1 to 4.
        int breachHeight = 3 + random.nextInt(6);

        for (int lx = -RADIUS; lx <= RADIUS; lx++) {
            for (int lz = -RADIUS; lz <= RADIUS; lz++) {
                double d = Math.sqrt(lx * lx + lz * lz);
                // A disc of radius 7.5: (7, 2) at 7.28 is inside, (7, 3) at 7.62 is not.
                if (d > RADIUS + 0.5) {
                    continue;
                }
                // Foundation under the whole disc.
                for (int ly = -FOUNDATION_DEPTH; ly < 0; ly++) {
                    // Six courses from -6 to -1, with smooth stone on top directly under the
                    // floor.
                    sink.accept(lx, ly, lz, ly == -1 ? Material.SMOOTH_STONE : Material.STONE_BRICK);
                }
                // atan2 plus π spans 0..2π, giving sectors 0..16; the floorMod wraps the exact
                // value 16 back to sector 0.
                int sector = Math.floorMod((int) Math.floor((Math.atan2(lz, lx) + Math.PI) / (2.0 * Math.PI) * sectors), sectors);
                int wallTop = top[sector];
                // The wall shell is 5.5 < d ≤ 7.5, about two blocks thick; everything inside it is
                // interior.
                boolean wall = d > RADIUS - 1.5;
                for (int ly = 0; ly <= HEIGHT; ly++) {
                    Material m;
                    if (wall) {
                        // Checked before the crown and trim, so a breach or broken top always
                        // wins.
                        if (ly > wallTop || (sector == breach && ly < breachHeight && ly > 0)) {
                            m = Material.AIR;
                        } else if (ly == wallTop) {
                            m = random.nextInt(3) == 0 ? Material.RUBBLE : Material.WHITE_STONE;
                        } else if (ly % FLOOR_STEP == 0) {
                            m = Material.WHITE_TRIM;
                        } else if (ly % FLOOR_STEP == 4 && (lx == 0 || lz == 0)) {
                            m = ly > HEIGHT / 2 ? Material.BARS : Material.GLASS;
                        } else {
                            int roll = random.nextInt(10);
                            m = roll < 5 ? Material.WHITE_BRICK : roll < 8 ? Material.WHITE_BLOCK : Material.WHITE_POLISHED;
                        }
                    } else if (ly == 0) {
                        // d < 1.5 covers the 3x3 centre, since the corners sit at 1.41.
                        m = d < 1.5 ? Material.RUNE : Material.WHITE_SMOOTH;
                    } else if (ly % FLOOR_STEP == 0 && ly < wallTop - 2 && random.nextInt(4) != 0) {
                        // Upper floors, holed where they gave way.
                        m = ly == FLOOR_STEP ? Material.WOOD : Material.SLAB;
                    } else {
                        m = Material.AIR;
                    }
                    sink.accept(lx, ly, lz, m);
                }
            }
        }

        // Buttresses on the eight compass points, capped with gilded trim, and a crystal heart.
        for (int i = 0; i < 8; i++) {
            double angle = Math.PI * 2.0 * i / 8.0;
            // On the diagonals the point rounds to (6, 6), 8.49 out, so every buttress stands
            // clear of the 7.5 disc.
            int bx = (int) Math.round(Math.cos(angle) * (RADIUS + 1));
            int bz = (int) Math.round(Math.sin(angle) * (RADIUS + 1));
            // Buttress heights run from 6 to 25.
            int h = 6 + random.nextInt(HEIGHT / 2);
            for (int ly = 0; ly < h; ly++) {
                sink.accept(bx, ly, bz, Material.PILLAR);
            }
            sink.accept(bx, h, bz, random.nextBoolean() ? Material.GILDED : Material.STAIR);
        }
        // These come after the interior air at the same spots, so a sink that keeps the last value
        // ends with crystal and glow.
        sink.accept(0, 1, 0, Material.CRYSTAL);
        sink.accept(0, 2, 0, Material.GLOW);

        // A stair spiralling along the inner wall up to the last floor.
        for (int ly = 1; ly < HEIGHT - 14; ly++) {
            double angle = ly * 0.45;
            int sx = (int) Math.round(Math.cos(angle) * (RADIUS - 2));
            int sz = (int) Math.round(Math.sin(angle) * (RADIUS - 2));
            sink.accept(sx, ly, sz, ly > HEIGHT / 2 ? Material.DARK_STAIR : Material.STAIR);
        }

        // Fallen stones and overgrowth around the foot.
        int scatter = 24 + random.nextInt(24);
        for (int i = 0; i < scatter; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            // r lies in [7.5, 10), so rounded offsets stay within FOOTPRINT.
            double r = RADIUS + 0.5 + random.nextDouble() * (FOOTPRINT - RADIUS - 0.5);
            int sx = (int) Math.round(Math.cos(angle) * r);
            int sz = (int) Math.round(Math.sin(angle) * r);
            int roll = random.nextInt(6);
            Material m = roll < 3 ? Material.RUBBLE : roll < 5 ? Material.WHITE_STONE : Material.LEAVES;
            sink.accept(sx, 0, sz, m);
            if (random.nextInt(4) == 0) {
                sink.accept(sx, 1, sz, Material.DARK);
            }
        }
    }

    /**
     * Emits one small house with its front on the -z side, origin at the south-west floor corner.
     * Variant 0 has a pitched roof, 1 a flat roof with a parapet, 2 a taller hipped house with a
     * lantern porch; other numbers wrap around.
     */
    public void placeHouse(int variant, Sink sink) {
        // Each variant has its own stream, so houses do not shift the tower's draws. Variant 0
        // uses the seed unchanged.
        RandomSource random = RandomSource.create(seed ^ (variant * 0x9E3779B97F4A7C15L));
        int kind = Math.floorMod(variant, 3);
        // Without overrides, widths are 7, 9 and 11 and wall heights 4, 5 and 6; houses are always
        // square.
        int width = overrideWidth > 0 ? overrideWidth : 7 + kind * 2;
        int depth = width;
        int walls = overrideHeight > 0 ? overrideHeight : 4 + kind;

        for (int x = 0; x < width; x++) {
            for (int z = 0; z < depth; z++) {
                boolean edgeX = x == 0 || x == width - 1;
                boolean edgeZ = z == 0 || z == depth - 1;
                sink.accept(x, 0, z, edgeX || edgeZ ? Material.STONE_BRICK : Material.WOOD);
                for (int y = 1; y <= walls; y++) {
                    Material m;
                    if (edgeX && edgeZ) {
                        m = Material.PILLAR;
                    } else if (edgeX || edgeZ) {
                        // The door is two blocks high, centred on the front wall: x 3 for width 7.
                        boolean door = z == 0 && x == width / 2 && y <= 2;
                        boolean window = y == 2 && ((edgeX && z % 3 == 1) || (edgeZ && x % 3 == 1));
                        m = door ? Material.AIR : window ? Material.PANE : Material.WHITE_BRICK;
                    } else {
                        // The carpet draw happens only for interior blocks at y 1, about one in
                        // five.
                        m = y == 1 && random.nextInt(5) == 0 ? Material.CARPET : Material.AIR;
                    }
                    sink.accept(x, y, z, m);
                }
            }
        }

        int roofBase = walls + 1;
        if (kind == 1) {
            for (int x = 0; x < width; x++) {
                for (int z = 0; z < depth; z++) {
                    boolean edge = x == 0 || z == 0 || x == width - 1 || z == depth - 1;
                    sink.accept(x, roofBase, z, edge ? Material.WHITE_TRIM : Material.SLAB);
                    if (edge && (x + z) % 2 == 0) {
                        sink.accept(x, roofBase + 1, z, Material.FENCE);
                    }
                }
            }
        } else {
            // Pitched (kind 0, ridge along x) or hipped (kind 2) roof, one step in per layer.
            int layers = (width + 1) / 2;
            for (int layer = 0; layer < layers; layer++) {
                for (int x = -1; x <= width; x++) {
                    // Layer 0 spans z -1 to depth, overhanging the walls by one block on each
                    // side.
                    for (int z = -1 + layer; z <= depth - layer; z++) {
                        // The hipped roof also steps in along x, so it closes on all four sides.
                        if (kind == 2 && (x < layer - 1 || x > width - layer)) {
                            continue;
                        }
                        boolean eave = z == -1 + layer || z == depth - layer
                                || (kind == 2 && (x == layer - 1 || x == width - layer));
                        sink.accept(x, roofBase + layer, z, eave ? Material.ROOF_STAIR : Material.ROOF);
                    }
                }
            }
        }

        // Door trapdoor awning and a lantern by the door.
        sink.accept(width / 2, 3, -1, Material.TRAPDOOR);
        sink.accept(width / 2 + 1, 2, -1, kind == 2 ? Material.LANTERN : Material.GLOW);
    }
}
