/*
 * Drives the client console by running "cmd" lines through the host against an integrated server,
 * capturing System.err to read the console's log lines. It covers camera placement, world edits
 * (set, fill, clear, build), a box dump to NBT, a screenshot, HUD toggling, shader reload, an
 * unknown command and forwarding to the server. Each world edit is checked only after one host
 * tick, because edits land on the server's tick.
 */
package com.valtenex.valtenex.client;

import com.valtenex.valtenex.client.shader.ModShaders;
import com.valtenex.valtenex.core.entity.meteor.MeteorEntity;

import host.Host;
import host.client.Frame;
import host.server.HostServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J32: each command of ClientConsole's header, written to valtenex_cmd.txt, does what the header says; world edits run on the server's tick, an unknown block fails. */
class ClientConsoleTest {

    @Test
    void headerCommandsDoWhatTheySay() throws Exception {
        HostServer host = ClientTestHost.start();
        Minecraft mc = Minecraft.getInstance();
        ServerLevel world = host.server.overworld();
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            // Outputs from earlier runs are deleted so the file checks below can only pass on
            // files written by this run.
            for (String old : new String[]{"valtenex_box.nbt", "screenshots/probe.png"}) Files.deleteIfExists(Host.RUN_DIR.resolve(old));
            // Arguments are x y z yaw pitch: the client player is made to fly at that rotation,
            // and the server player is checked to be at that position.
            host.run("cmd cam 4.5 -50 6.5 90 20");
            assertTrue(mc.player.getAbilities().flying && mc.player.getYRot() == 90.0F && mc.player.getXRot() == 20.0F);
            assertEquals(new Vec3(4.5, -50, 6.5), host.player().position());

            // Edits of the integrated server's world are queued onto its thread: they land at the
            // start of the next server tick, not on the client tick that read the file.
            host.run("cmd set 3 -50 3 stone");
            assertTrue(world.getBlockState(new BlockPos(3, -50, 3)).isAir(), "not edited from the client tick");
            host.tick(1);
            assertEquals(Blocks.STONE, world.getBlockState(new BlockPos(3, -50, 3)).getBlock());
            // The block id is misspelt on purpose: the stone placed before must stay, and the
            // failure is logged with the namespaced id.
            host.run("cmd set 3 -50 3 stonee");
            host.tick(1);
            assertEquals(Blocks.STONE, world.getBlockState(new BlockPos(3, -50, 3)).getBlock(), "an unknown block is not air");
            assertTrue(log.toString().contains("[cmd] failed: set 3 -50 3 stonee (unknown block minecraft:stonee)"), log::toString);
            // The box spans x 0..1, y -50..-49 and z 0..1, which is 2×2×2 = 8 planks, and count
            // checks exactly those cells.
            host.run("cmd fill 0 -50 0 1 -49 1 oak_planks");
            host.tick(1);
            assertEquals(8, count(world, Blocks.OAK_PLANKS));
            // The corners are given high corner first, yet the dump still holds 8 entries; list
            // tag type 10 means the "blocks" entries are compound tags.
            host.run("cmd dump box 1 -49 1 0 -50 0");
            assertEquals(8, NbtIo.readCompressed(Host.RUN_DIR.resolve("valtenex_box.nbt")).getList("blocks", 10).size());
            // Only the z = 0 layer is cleared (2×2×1 = 4 cells), so 8 − 4 = 4 planks remain.
            host.run("cmd clear 0 -50 0 1 -49 0");
            host.tick(1);
            assertEquals(4, count(world, Blocks.OAK_PLANKS));
            // Only two sample blocks of the build are checked: birch planks at (23, -55, 23) and a
            // quartz pillar at (26, -50, 26).
            host.run("cmd build 0 20 -55 20 5 7");
            host.tick(1);
            assertEquals(Blocks.BIRCH_PLANKS, world.getBlockState(new BlockPos(23, -55, 23)).getBlock());
            assertEquals(Blocks.QUARTZ_PILLAR, world.getBlockState(new BlockPos(26, -50, 26)).getBlock());

            // The screenshot is written under the run directory's screenshots folder, using the
            // name given as the file name.
            host.run("cmd shot probe");
            assertEquals(854, ImageIO.read(Host.RUN_DIR.resolve("screenshots/probe.png").toFile()).getWidth());
            host.run("cmd hud 0");
            // hud 0 must both mark the frame as "gui hidden" and leave no gui draws; hud 1 brings
            // the draws back.
            assertTrue(Frame.lastSummary().contains("gui hidden") && ClientTestHost.draws("gui", "gui").isEmpty());
            host.run("cmd hud 1");
            assertTrue(!ClientTestHost.draws("gui", "gui").isEmpty());
            // assertNotSame compares identity, so reload must replace the shader object rather
            // than change it in place.
            Object sky = ModShaders.getIslandSkyShader();
            host.run("cmd reload");
            assertNotSame(sky, ModShaders.getIslandSkyShader());

            // An unknown console command does not throw; it only logs "unknown", which is checked
            // after the srv step.
            host.run("cmd bogus 1");
            // srv forwards the rest of the line as a server command, so the meteor exists only
            // after the next tick.
            host.run("cmd srv valtenex meteor small");
            host.tick(1);
            assertEquals(1, world.getAllEntities().stream().filter(e -> e instanceof MeteorEntity).count(), "srv ran on the server");
            assertTrue(log.toString().contains("[cmd] unknown bogus"), log::toString);
        } finally {
            System.setErr(err);
            host.stop();
        }
    }

    /**
     * Each i in 0..7 picks one cell of the 2×2×2 box: bit 0 gives x, bit 1 adds to y = -50 and bit
     * 2 gives z; for example i = 5 is (1, -50, 1).
     */
    private static long count(ServerLevel world, Block block) {
        return IntStream.range(0, 8).filter(i -> world.getBlockState(new BlockPos(i & 1, -50 + (i >> 1 & 1), i >> 2)).is(block)).count();
    }
}
