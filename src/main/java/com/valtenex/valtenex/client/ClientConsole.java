/*
 * Each client tick, once a player and level exist, it advances the shield demo and then checks the
 * game directory for valtenex_cmd.txt. If the file is there, its whole contents are read, trimmed
 * and deleted, then split on whitespace into a command name and arguments. The name selects one
 * switch branch: player moves, screenshots, block edits sent through a shared target level and
 * edit executor, region dumps to NBT, server commands, GUI and resource toggles, or shield demo
 * controls and config values. An exception from parsing or running a branch is caught and logged
 * with the raw line, and the file is still consumed. Blueprint materials are turned into vanilla
 * block states by one switch.
 */
package com.valtenex.valtenex.client;

import com.valtenex.valtenex.client.effect.particle.ShieldParticleRenderManager;
import com.valtenex.valtenex.config.ClientConfig;
import com.valtenex.valtenex.config.Config;
import com.valtenex.valtenex.core.world.terrain.RuinedTowerBlueprint;
import com.valtenex.valtenex.valtenex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Dev helper: poll a command file in the game dir so a running client can be
 * driven (and screenshotted) from outside. Client-only.
 *
 * Commands (one line in valtenex_cmd.txt in the game dir):
 *   cam X Y Z YAW PITCH      move the player there in creative flight
 *   set X Y Z BLOCK          place one block
 *   fill X1 Y1 Z1 X2 Y2 Z2 BLOCK
 *   clear X1 Y1 Z1 X2 Y2 Z2  set to air
 *   build VARIANT X Y Z [HEIGHT] [WIDTH]
 *   dump NAME X1 Y1 Z1 X2 Y2 Z2
 *   srv COMMAND...           run a command on the integrated server
 *   shot NAME                save a PNG to the screenshots folder
 *   hud 0|1                  hide/show the GUI
 *   reload                   reload resource packs
 * plus the shield* commands driving the shield demo and its settings.
 */
@EventBusSubscriber(modid = "valtenex", value = Dist.CLIENT)
public final class ClientConsole {

    /**
     * The class has only static members, and the private constructor keeps it from being
     * instantiated.
     */
    private ClientConsole() {
    }

    /**
     * Runs on the client thread after every client tick. The whole file is treated as one command,
     * because newlines count as separators too, so a second line in the file becomes extra
     * arguments of the first.
     */
    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // With no world loaded, for example on the title screen, nothing runs and any command file
        // waits until a world is joined.
        if (mc.player == null || mc.level == null) {
            return;
        }
        // The shield demo advances on every tick a world is loaded, whether or not a command
        // arrives.
        ShieldDemoHarness.tick(mc);

        Path file = mc.gameDirectory.toPath().resolve("valtenex_cmd.txt");
        if (!Files.exists(file)) {
            return;
        }
        String line;
        try {
            line = Files.readString(file).trim();
            // Deleting right after reading makes each command run once. If the read succeeds but
            // the delete throws, the catch returns before anything runs and the file stays, so the
            // same command is read again next tick.
            Files.deleteIfExists(file);
        } catch (Exception e) {
            return;
        }
        if (line.isEmpty()) {
            return;
        }
        // The line is non-empty and trimmed, so args[0] always exists and never starts with a
        // blank entry.
        String[] args = line.split("\\s+");
        IntegratedServer integrated = mc.getSingleplayerServer();
        // Block edits go to the integrated server's overworld when one exists, so they persist in
        // the world; they are queued onto the server thread, which ticks that level. Without one
        // they fall back to the client level, edited here.
        Level target = integrated != null ? integrated.overworld() : mc.level;
        // With a server, edits are handed to its executor and may happen after this tick's log
        // line is written. Without one, Runnable::run applies them immediately on the client
        // thread.
        Consumer<Runnable> edit = integrated != null ? integrated::execute : Runnable::run;

        try {
            // A missing argument throws an index exception and a bad number throws a format
            // exception. Both land in the catch at the end, so a malformed command is logged and
            // skipped.
            switch (args[0]) {
                // cam needs all five numbers. It changes only the client-side player, with no
                // server-side setup.
                case "cam" -> {
                    double x = Double.parseDouble(args[1]);
                    double y = Double.parseDouble(args[2]);
                    double z = Double.parseDouble(args[3]);
                    float yaw = Float.parseFloat(args[4]);
                    float pitch = Float.parseFloat(args[5]);

                    // Keep running when the window loses focus and close any open screen.
                    mc.options.pauseOnLostFocus = false;
                    if (mc.screen != null) {
                        mc.setScreen(null);
                    }
                    // Creative flight so the player never needs blocks under it.
                    mc.player.getAbilities().mayfly = true;
                    mc.player.getAbilities().flying = true;
                    mc.player.getAbilities().instabuild = true;
                    mc.player.onUpdateAbilities();

                    mc.player.setPos(x, y, z);
                    mc.player.setYRot(yaw);
                    mc.player.setXRot(pitch);
                    // Copies the new position and rotation into the previous-tick values, so
                    // rendering does not interpolate from the old spot to the new one.
                    mc.player.setOldPosAndRot();
                    valtenex.LOGGER.info("[cmd] cam {} {} {}", x, y, z);
                }
                case "shot" -> {
                    String name = args.length > 1 ? args[1] : "shot";
                    // The callback that receives the result message is empty, so the log line
                    // below is written even if saving fails.
                    Screenshot.grab(mc.gameDirectory, name + ".png",
                            mc.getMainRenderTarget(), c -> {
                            });
                    valtenex.LOGGER.info("[cmd] shot {}", name);
                }
                // build needs the variant and origin, while height and width are optional
                // overrides applied only when present.
                case "build" -> {
                    int variant = Integer.parseInt(args[1]);
                    int bx = Integer.parseInt(args[2]);
                    int by = Integer.parseInt(args[3]);
                    int bz = Integer.parseInt(args[4]);
                    // A fixed seed + overridden size lets variants be compared.
                    if (mc.getSingleplayerServer() != null && mc.level != null) {
                        RuinedTowerBlueprint bp = new RuinedTowerBlueprint(0L);
                        if (args.length > 5) {
                            bp.overrideHeight = Integer.parseInt(args[5]);
                        }
                        if (args.length > 6) {
                            bp.overrideWidth = Integer.parseInt(args[6]);
                        }
                        // placeHouse reports each block as an offset from the origin plus a
                        // material. Each material goes through blockFor and is set with flag 3,
                        // which updates neighbours and sends the change to clients. The whole
                        // house is placed inside a single queued task.
                        edit.accept(() -> bp.placeHouse(variant, (dx, dy, dz, material) ->
                                target.setBlock(new BlockPos(bx + dx, by + dy, bz + dz),
                                        blockFor(material), 3)));
                        valtenex.LOGGER.info("[cmd] built variant {} at {} {} {}", variant, bx, by, bz);
                    }
                }
                case "clear" -> {
                    int x0 = Integer.parseInt(args[1]);
                    int y0 = Integer.parseInt(args[2]);
                    int z0 = Integer.parseInt(args[3]);
                    int x1 = Integer.parseInt(args[4]);
                    int y1 = Integer.parseInt(args[5]);
                    int z1 = Integer.parseInt(args[6]);
                    // The check never fails here, because onTick returns early when the client
                    // level is null.
                    if (mc.level != null) {
                        edit.accept(() -> {
                            // Each axis runs from the smaller to the larger coordinate, inclusive,
                            // so corner order does not matter. For example, 5 0 5 to 3 1 3 clears
                            // 3 by 2 by 3, which is 18 blocks.
                            for (int x = Math.min(x0, x1); x <= Math.max(x0, x1); x++) {
                                for (int y = Math.min(y0, y1); y <= Math.max(y0, y1); y++) {
                                    for (int z = Math.min(z0, z1); z <= Math.max(z0, z1); z++) {
                                        target.setBlock(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), 3);
                                    }
                                }
                            }
                        });
                        valtenex.LOGGER.info("[cmd] cleared");
                    }
                }
                case "set" -> {
                    int sx = Integer.parseInt(args[1]);
                    int sy = Integer.parseInt(args[2]);
                    int sz = Integer.parseInt(args[3]);
                    // The name is resolved before anything is queued. An unknown block therefore
                    // fails on the client thread, is logged by the catch, and places nothing.
                    BlockState state = blockByName(args[4]);
                    edit.accept(() -> target.setBlock(new BlockPos(sx, sy, sz), state, 3));
                    valtenex.LOGGER.info("[cmd] set {} {} {} {}", sx, sy, sz, args[4]);
                }
                case "fill" -> {
                    int fx0 = Integer.parseInt(args[1]);
                    int fy0 = Integer.parseInt(args[2]);
                    int fz0 = Integer.parseInt(args[3]);
                    int fx1 = Integer.parseInt(args[4]);
                    int fy1 = Integer.parseInt(args[5]);
                    int fz1 = Integer.parseInt(args[6]);
                    // Resolved before queuing for the same reason as set. A bad block name aborts
                    // the whole fill before any block changes.
                    BlockState st = blockByName(args[7]);
                    // The box includes both corners, so corners 0 0 0 and 1 1 1 fill 8 blocks.
                    // Large boxes run synchronously within one tick.
                    edit.accept(() -> {
                        for (int x = Math.min(fx0, fx1); x <= Math.max(fx0, fx1); x++) {
                            for (int y = Math.min(fy0, fy1); y <= Math.max(fy0, fy1); y++) {
                                for (int z = Math.min(fz0, fz1); z <= Math.max(fz0, fz1); z++) {
                                    target.setBlock(new BlockPos(x, y, z), st, 3);
                                }
                            }
                        }
                    });
                    valtenex.LOGGER.info("[cmd] fill {}", args[7]);
                }
                case "dump" -> {
                    // dump NAME X1 Y1 Z1 X2 Y2 Z2: capture a region as a structure NBT file.
                    String name = args[1];
                    int dx0 = Integer.parseInt(args[2]);
                    int dy0 = Integer.parseInt(args[3]);
                    int dz0 = Integer.parseInt(args[4]);
                    int dx1 = Integer.parseInt(args[5]);
                    int dy1 = Integer.parseInt(args[6]);
                    int dz1 = Integer.parseInt(args[7]);
                    // The minimum corner becomes the template origin. The size per axis is the
                    // absolute difference plus one, so 2 to 6 on X gives a width of 5.
                    int minX = Math.min(dx0, dx1);
                    int minY = Math.min(dy0, dy1);
                    int minZ = Math.min(dz0, dz1);
                    StructureTemplate template = new StructureTemplate();
                    // Reads from the client level, not the edit target, so only chunks the client
                    // has loaded are captured. False leaves entities out, and a null ignore-block
                    // keeps every block, including air.
                    template.fillFromWorld(mc.level, new BlockPos(minX, minY, minZ),
                            new Vec3i(Math.abs(dx1 - dx0) + 1, Math.abs(dy1 - dy0) + 1,
                                    Math.abs(dz1 - dz0) + 1), false, null);
                    // The saved tag holds a "blocks" list, and its size is the count written to
                    // the log.
                    CompoundTag tag = template.save(new CompoundTag());
                    // The file is written to the game directory as valtenex_NAME.nbt, replacing
                    // any existing file with that name.
                    Path out = mc.gameDirectory.toPath().resolve("valtenex_" + name + ".nbt");
                    // Written gzip-compressed, the usual format for structure files.
                    NbtIo.writeCompressed(tag, out);
                    valtenex.LOGGER.info("[cmd] dumped {} ({} blocks)", out.toAbsolutePath(),
                            tag.getList("blocks", Tag.TAG_COMPOUND).size());
                }
                case "srv" -> {
                    // srv COMMAND...: run a server command on the integrated server thread.
                    String command = line.substring(3).trim();
                    IntegratedServer server = mc.getSingleplayerServer();
                    CommandSourceStack source = ShieldDemoHarness.serverSource(mc);
                    // With no server, no command source or an empty command, nothing runs and
                    // nothing is logged.
                    if (server != null && source != null && !command.isEmpty()) {
                        server.execute(() -> server.getCommands().performPrefixedCommand(source, command));
                        valtenex.LOGGER.info("[cmd] srv {}", command);
                    }
                }
                case "hud" -> {
                    // A bare "hud" or "hud 0" hides the GUI, and any other argument shows it.
                    mc.options.hideGui = args.length < 2 || "0".equals(args[1]);
                    valtenex.LOGGER.info("[cmd] hud hidden={}", mc.options.hideGui);
                }
                case "reload" -> {
                    mc.reloadResourcePacks();
                    valtenex.LOGGER.info("[cmd] reload resource packs");
                }
                case "shielddemo" -> {
                    // Three coordinates are required to place the demo explicitly. The fourth and
                    // fifth values fall back to 3.2 and 38.0 when omitted.
                    if (args.length >= 4) {
                        ShieldDemoHarness.start(mc,
                                Double.parseDouble(args[1]),
                                Double.parseDouble(args[2]),
                                Double.parseDouble(args[3]),
                                args.length > 4 ? Double.parseDouble(args[4]) : 3.2,
                                args.length > 5 ? Double.parseDouble(args[5]) : 38.0);
                    } else {
                        // Without coordinates the demo is centred on the player's block. For
                        // example, a player at X 10.7 and Y 64.0 gives X 10.5 and Y 64.05.
                        ShieldDemoHarness.start(mc,
                                Math.floor(mc.player.getX()) + 0.5,
                                Math.floor(mc.player.getY()) + 0.05,
                                Math.floor(mc.player.getZ()) + 0.5,
                                3.2,
                                38.0);
                    }
                    valtenex.LOGGER.info("[cmd] shielddemo");
                }
                case "shieldstop" -> {
                    ShieldDemoHarness.stop(mc);
                    valtenex.LOGGER.info("[cmd] shieldstop");
                }
                case "shieldauto" -> {
                    // These toggles switch on only with an argument other than "0". A bare command
                    // turns them off.
                    ShieldDemoHarness.setAuto(args.length > 1 && !"0".equals(args[1]));
                    valtenex.LOGGER.info("[cmd] shieldauto {}", args.length > 1 && !"0".equals(args[1]));
                }
                case "shieldfreeze" -> {
                    ShieldDemoHarness.setFreeze(args.length > 1 && !"0".equals(args[1]));
                    valtenex.LOGGER.info("[cmd] shieldfreeze {}", args.length > 1 && !"0".equals(args[1]));
                }
                case "shieldage" -> {
                    // Defaults to 8 when no value is given. A non-numeric value throws and is
                    // logged as a failed command.
                    ShieldDemoHarness.setAge(args.length > 1 ? Integer.parseInt(args[1]) : 8);
                    valtenex.LOGGER.info("[cmd] shieldage {}", args.length > 1 ? args[1] : "8");
                }
                case "shieldburst" -> {
                    ShieldDemoHarness.burst(mc);
                    valtenex.LOGGER.info("[cmd] shieldburst");
                }
                case "shieldbreak" -> {
                    ShieldDemoHarness.breakBurst(mc);
                    valtenex.LOGGER.info("[cmd] shieldbreak");
                }
                case "shieldorbit" -> {
                    // Each of the three values is optional and falls back to its own default. The
                    // first two defaults are the same numbers as shielddemo's optional arguments,
                    // in reverse order.
                    ShieldDemoHarness.orbit(mc,
                            args.length > 1 ? Double.parseDouble(args[1]) : 38.0,
                            args.length > 2 ? Double.parseDouble(args[2]) : 3.2,
                            args.length > 3 ? Double.parseDouble(args[3]) : 1.15);
                    valtenex.LOGGER.info("[cmd] shieldorbit");
                }
                case "shieldstyle" -> {
                    // Unlike the other shield settings, shieldstyle has no default, so a bare
                    // command fails through the catch.
                    int style = Integer.parseInt(args[1]);
                    ClientConfig.SHIELD_PARTICLE_STYLE.set(style);
                    valtenex.LOGGER.info("[cmd] shieldstyle {}", style);
                }
                case "shieldrandom" -> {
                    // Same rule as the toggles above: only an argument other than "0" turns it on.
                    boolean on = args.length > 1 && !"0".equals(args[1]);
                    ClientConfig.SHIELD_PARTICLE_FLAT_RANDOM_TEXTURE.set(on);
                    valtenex.LOGGER.info("[cmd] shieldrandom {}", on);
                }
                case "shieldopacity" -> {
                    // Defaults to 100 when no percent is given.
                    int percent = args.length > 1 ? Integer.parseInt(args[1]) : 100;
                    ClientConfig.SHIELD_PARTICLE_OPACITY.set(percent);
                    valtenex.LOGGER.info("[cmd] shieldopacity {}", percent);
                }
                case "shieldstagger" -> {
                    boolean on = args.length > 1 && !"0".equals(args[1]);
                    // This toggle writes to Config, while the other shield settings here write to
                    // ClientConfig.
                    Config.SHIELD_RING_STAGGER.set(on);
                    valtenex.LOGGER.info("[cmd] shieldstagger {}", on);
                }
                case "shieldclear" -> {
                    // Clears the shield particle render manager's state directly, without going
                    // through the demo harness.
                    ShieldParticleRenderManager.getInstance().clear();
                    valtenex.LOGGER.info("[cmd] shieldclear");
                }
                // An unknown name only logs a warning. The file has already been deleted, so the
                // command is dropped.
                default -> valtenex.LOGGER.warn("[cmd] unknown {}", args[0]);
            }
        } catch (Exception e) {
            // Only the exception message is logged, not the stack trace. For example, "fill 0 0 0"
            // logs the raw line with the index error.
            valtenex.LOGGER.warn("[cmd] failed: {} ({})", line, e.getMessage());
        }
    }

    /**
     * Resolves a block id from the registry. The lookup only finds registered blocks, and there is
     * no fallback block.
     */
    private static BlockState blockByName(String id) {
        // A bare id gets the "minecraft:" namespace. For example, "oak_log" becomes
        // "minecraft:oak_log". An unknown name throws, so the command fails instead of placing air.
        String full = id.contains(":") ? id : "minecraft:" + id;
        ResourceLocation rl = ResourceLocation.tryParse(full);
        Block block = BuiltInRegistries.BLOCK.getOptional(rl)
                .orElseThrow(() -> new IllegalArgumentException("unknown block " + full));
        // Only the default state is returned, so blocks with properties such as facing take their
        // default values.
        return block.defaultBlockState();
    }

    /**
     * Maps every blueprint material to a fixed block state. The switch expression has no default,
     * so a new material without a case here stops compilation.
     */
    private static BlockState blockFor(RuinedTowerBlueprint.Material m) {
        return switch (m) {
            // Marble / quartz finishes.
            case WHITE_BRICK -> Blocks.QUARTZ_BRICKS.defaultBlockState();
            case WHITE_BLOCK -> Blocks.QUARTZ_BLOCK.defaultBlockState();
            case WHITE_SMOOTH -> Blocks.SMOOTH_QUARTZ.defaultBlockState();
            case WHITE_POLISHED -> Blocks.POLISHED_DIORITE.defaultBlockState();
            case WHITE_STONE -> Blocks.CALCITE.defaultBlockState();
            case WHITE_TRIM -> Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState();
            case PILLAR -> Blocks.QUARTZ_PILLAR.defaultBlockState();
            // Stone + ornament.
            case STONE_BRICK -> Blocks.STONE_BRICKS.defaultBlockState();
            case SMOOTH_STONE -> Blocks.SMOOTH_STONE.defaultBlockState();
            case GILDED -> Blocks.GOLD_BLOCK.defaultBlockState();
            case GLOW -> Blocks.SEA_LANTERN.defaultBlockState();
            case CRYSTAL -> Blocks.AMETHYST_BLOCK.defaultBlockState();
            case RUNE -> Blocks.CRYING_OBSIDIAN.defaultBlockState();
            case GLASS -> Blocks.LIGHT_BLUE_STAINED_GLASS.defaultBlockState();
            case BARS -> Blocks.IRON_BARS.defaultBlockState();
            case RUBBLE -> Blocks.COBBLESTONE.defaultBlockState();
            // Dark roof / upper courses.
            case DARK -> Blocks.DEEPSLATE_TILES.defaultBlockState();
            // DARK_STAIR and ROOF_STAIR, like DARK and ROOF, map to the same block, so the
            // blueprint's separate materials look identical when built.
            case DARK_STAIR -> Blocks.DEEPSLATE_TILE_STAIRS.defaultBlockState();
            case ROOF -> Blocks.DEEPSLATE_TILES.defaultBlockState();
            case ROOF_STAIR -> Blocks.DEEPSLATE_TILE_STAIRS.defaultBlockState();
            // Furnishing / detail.
            case WOOD -> Blocks.BIRCH_PLANKS.defaultBlockState();
            case LEAVES -> Blocks.OAK_LEAVES.defaultBlockState();
            case PANE -> Blocks.GLASS_PANE.defaultBlockState();
            // Stairs, slabs and trapdoors are placed in their default orientation, because the
            // blueprint callback passes only a material and no facing.
            case STAIR -> Blocks.QUARTZ_STAIRS.defaultBlockState();
            case FENCE -> Blocks.OAK_FENCE.defaultBlockState();
            case TRAPDOOR -> Blocks.OAK_TRAPDOOR.defaultBlockState();
            case SLAB -> Blocks.QUARTZ_SLAB.defaultBlockState();
            case CARPET -> Blocks.RED_CARPET.defaultBlockState();
            case LANTERN -> Blocks.LANTERN.defaultBlockState();
            // AIR lets a blueprint carve space out of existing terrain as it builds.
            case AIR -> Blocks.AIR.defaultBlockState();
        };
    }
}
