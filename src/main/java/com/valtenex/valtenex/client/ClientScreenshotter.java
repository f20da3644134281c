package com.valtenex.valtenex.client;

import com.valtenex.valtenex.valtenex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Dev helper: poll a small job file in the game dir, then render a sequence of
 * camera shots to the screenshots folder. Active only once the file exists.
 * Client-only.
 *
 * Job file valtenex_cams.txt in the game dir (one entry per line):
 *   x y z yaw pitch [settleTicks] [name]
 *   !COMMAND         (run a server command, no screenshot)
 *   # comment
 * yaw -90 faces +X, 0 faces +Z; pitch 90 is straight down.
 */
@EventBusSubscriber(modid = "valtenex", value = Dist.CLIENT)
public final class ClientScreenshotter {

    /**
     * Entries for the current job. Each one is either split fields for a camera shot or a single
     * "!command" string.
     */
    private static final Deque<String[]> QUEUE = new ArrayDeque<>();
    /**
     * -1 means the head entry has not been aimed yet. Any other value is the count of ticks left
     * before the shot.
     */
    private static int remaining = -1;
    /**
     * True while a job is running, which stops the job file being read again until the queue is
     * empty.
     */
    private static boolean prepared = false;

    private ClientScreenshotter() {
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            return;
        }
        Path job = mc.gameDirectory.toPath().resolve("valtenex_cams.txt");
        // While no job is running, a missing file resets all state, so each tick costs only one
        // existence check.
        if (!prepared) {
            if (!Files.exists(job)) {
                QUEUE.clear();
                remaining = -1;
                return;
            }
            try {
                List<String> lines = Files.readAllLines(job);
                QUEUE.clear();
                for (String line : lines) {
                    String trimmed = line.trim();
                    if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                        continue;
                    }
                    if (trimmed.startsWith("!")) {
                        // The command line is kept whole so its spaces survive. It is recognised
                        // later because it is one element long and starts with "!".
                        QUEUE.add(new String[]{trimmed});
                        continue;
                    }
                    QUEUE.add(trimmed.split("\\s+"));
                }
                // The file is deleted only after every line has parsed. If reading fails, the file
                // stays and the read is retried next tick.
                Files.deleteIfExists(job);
                prepared = true;
                remaining = -1;
                valtenex.LOGGER.info("[cam] queued {} entries", QUEUE.size());
            } catch (Exception e) {
                valtenex.LOGGER.warn("[cam] bad job file: {}", e.getMessage());
                prepared = false;
                return;
            }
        }

        // Keep running when the window loses focus and close any open screen.
        mc.options.pauseOnLostFocus = false;
        // Screens are closed on every tick of the job, so a menu or pause screen cannot cover a
        // shot.
        if (mc.screen != null) {
            mc.setScreen(null);
        }

        if (QUEUE.isEmpty()) {
            // When the queue is empty the job ends and the next tick looks for a new file.
            prepared = false;
            return;
        }
        String[] next = QUEUE.peek();
        if (next.length == 1 && next[0].startsWith("!")) {
            String command = next[0].substring(1).trim();
            IntegratedServer server = mc.getSingleplayerServer();
            try {
                if (server != null) {
                    // Queued onto the server thread, where it runs at the start of the next server
                    // tick.
                    server.execute(() -> server.getCommands().performPrefixedCommand(
                            server.createCommandSourceStack().withSuppressedOutput(), command));
                }
                valtenex.LOGGER.info("[cam] cmd {}", command);
            } catch (Exception e) {
                valtenex.LOGGER.warn("[cam] cmd failed: {} -> {}", command, e.getMessage());
            }
            // Each command takes one tick and always leaves the queue, even when it fails or there
            // is no server.
            QUEUE.poll();
            return;
        }
        if (remaining < 0) {
            try {
                double x = Double.parseDouble(next[0]);
                double y = Double.parseDouble(next[1]);
                double z = Double.parseDouble(next[2]);
                float yaw = Float.parseFloat(next[3]);
                float pitch = Float.parseFloat(next[4]);
                // The default wait is 40 ticks, which at 20 ticks per second is about two seconds
                // for chunks and lighting to settle before the shot.
                remaining = next.length > 5 ? Integer.parseInt(next[5]) : 40;
                preparePlayer(mc, x, y, z, yaw, pitch);
                valtenex.LOGGER.info("[cam] aiming at {} {} {} ({} left)", x, y, z, QUEUE.size());
            } catch (Exception e) {
                // An entry with too few fields, or a field that is not a number, is dropped
                // without a log line.
                QUEUE.poll();
                remaining = -1;
            }
            return;
        }
        // Counts down the settle ticks. With a settle of 40, the shot is taken on the 40th tick
        // after aiming, and a settle of 0 or 1 shoots on the next tick.
        if (--remaining > 0) {
            return;
        }
        // Without a name every shot is saved as "shot.png", so several unnamed entries overwrite
        // each other.
        String name = next.length > 6 ? next[6] : "shot";
        try {
            Screenshot.grab(mc.gameDirectory, name + ".png", mc.getMainRenderTarget(), c -> {
            });
            valtenex.LOGGER.info("[cam] saved {}", name);
        } catch (Exception e) {
            valtenex.LOGGER.error("[cam] screenshot failed", e);
        }
        // The entry is removed even when the screenshot fails, so the job always moves on.
        QUEUE.poll();
        remaining = -1;
    }

    private static void preparePlayer(Minecraft mc, double x, double y, double z, float yaw, float pitch) {
        IntegratedServer server = mc.getSingleplayerServer();
        if (server != null) {
            // Sets up the server-side player as well, because abilities set only on the client
            // would be overwritten by the server. This runs on the server thread, queued for the
            // start of the next server tick.
            UUID id = mc.player.getUUID();
            server.execute(() -> {
                ServerPlayer sp = server.getPlayerList().getPlayer(id);
                if (sp != null) {
                    server.getPlayerList().op(sp.getGameProfile());
                    sp.setGameMode(GameType.CREATIVE);
                    sp.getAbilities().mayfly = true;
                    sp.getAbilities().flying = true;
                    sp.getAbilities().instabuild = true;
                    sp.onUpdateAbilities();
                }
                CommandSourceStack src = server.createCommandSourceStack();
                server.getCommands().performPrefixedCommand(src, "time set day");
                server.getCommands().performPrefixedCommand(src, "weather clear");
                // Fixes the time, weather and day cycle so that every shot in the job is lit the
                // same way.
                server.getCommands().performPrefixedCommand(src, "gamerule doDaylightCycle false");
            });
        }
        // The client-side abilities are set as well, so flight holds even without an integrated
        // server.
        mc.player.getAbilities().mayfly = true;
        mc.player.getAbilities().flying = true;
        mc.player.getAbilities().instabuild = true;
        mc.player.getAbilities().invulnerable = true;
        mc.player.onUpdateAbilities();
        mc.player.setPos(x, y, z);
        mc.player.setYRot(yaw);
        mc.player.setXRot(pitch);
        mc.player.setOldPosAndRot();
    }
}
