/*
 * Writes a valtenex_cams.txt job and advances the host one tick at a time to pin down its timing.
 * The ! line runs as a server command, and the position line aims the client player at once while
 * the server player is set up later. After the settle ticks, the screenshot named on that line is
 * written.
 */
package com.valtenex.valtenex.client;

import com.valtenex.valtenex.core.entity.meteor.MeteorEntity;

import host.Host;
import host.server.HostServer;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J33: a valtenex_cams.txt job runs its ! command, aims, waits its settle ticks and writes its screenshot. */
class ClientScreenshotterTest {

    @Test
    void camsJobAimsSettlesAndShoots() throws Exception {
        HostServer host = ClientTestHost.start();
        Minecraft mc = Minecraft.getInstance();
        // The job's last field, east, names this file.
        Path shot = Host.RUN_DIR.resolve("screenshots/east.png");
        try {
            Files.deleteIfExists(shot); // the run directory outlives a test run
            // The job has a comment line, a ! command and a blank line, then x y z yaw pitch,
            // settle ticks (3) and the shot name.
            Files.writeString(Host.RUN_DIR.resolve("valtenex_cams.txt"), "# one shot\n!valtenex meteor small\n\n5.5 -50 5.5 -90 30 3 east\n");
            // On this first tick the file is read and the ! command is queued, so no meteor exists
            // yet.
            host.tick(1);
            assertEquals(0, meteors(host), "the ! command is queued onto the server thread, not run on the client tick");

            host.tick(1);
            assertEquals(1, meteors(host), "! command ran at the start of the server tick");
            assertEquals(new Vec3(5.5, -50, 5.5), mc.player.position());
            // On tick 2 the client player is already placed and aimed, while the server player is
            // not flying yet.
            assertTrue(mc.player.getYRot() == -90.0F && mc.player.getXRot() == 30.0F && !host.player().getAbilities().flying);
            host.tick(2);
            // Ticks 3 and 4 have passed, so the server player now flies, but the shot is still
            // pending.
            assertTrue(host.player().getAbilities().flying, "the server player is set up on the server's tick");
            assertFalse(Files.exists(shot), "still settling");
            host.tick(1);
            // Tick 5 is the third tick after aiming on tick 2, which is when the file appears.
            assertEquals(480, ImageIO.read(shot.toFile()).getHeight(), "shot on the third tick after aiming");
        } finally {
            host.stop();
        }
    }

    private static long meteors(HostServer host) {
        return host.server.overworld().getAllEntities().stream().filter(e -> e instanceof MeteorEntity).count();
    }
}
