/*
 * Runs the shield console commands and checks the results. The tests cover burst growth over
 * ticks, the PassMode of each glass pass, batching under the gem and legacy styles, freezing and
 * unfreezing of ages, log lines, and expiry of hits and break shards. Last, it renders a shard
 * that has not yet appeared and compares RenderSystem state before and after.
 */
package com.valtenex.valtenex.client;

import com.valtenex.valtenex.client.effect.particle.ShieldParticleData;
import com.valtenex.valtenex.client.effect.particle.ShieldParticleRenderManager;
import com.valtenex.valtenex.client.effect.particle.ShieldParticleRenderer;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import host.client.Frame;
import host.server.HostServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J32/J34: the shield* commands of valtenex_cmd.txt make bursts that age, draw in the three styles and expire; a shard not yet shown leaves the render state alone. */
class ShieldDemoConsoleTest {

    @Test
    void shieldCommandsBurstDrawInEachStyleAndExpire() {
        HostServer host = ClientTestHost.start();
        // This is the manager's live list, read again after each command and tick.
        List<ShieldParticleData> particles = ShieldParticleRenderManager.getInstance().getParticles();
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // System.err is redirected only around the three commands whose log lines are checked.
        try {
            host.run("cmd shielddemo");
            host.run("cmd shieldburst");
            assertEquals(1, particles.size(), "the centre point comes at once");
            host.tick(6);
            assertEquals(19, particles.size(), "the rings follow after 2, 4 and 6 ticks");
            // PassMode is compared as three-decimal text, and the order of the glass draws is part
            // of the check.
            assertEquals(List.of("1.000", "0.000", "2.000"), ClientTestHost.draws("AFTER_PARTICLES", "valtenex:shield_glass")
                    .stream().map(d -> d.uniforms().get("PassMode")).toList(), "halo, shell, cage");

            host.run("cmd shieldfreeze 1");
            // With the freeze on, the first particle's age must be unchanged after 5 ticks.
            int age = particles.get(0).age;
            host.tick(5);
            assertEquals(age, particles.get(0).age);
            host.run("cmd shieldstyle 2");
            List<Frame.Draw> gems = ClientTestHost.draws("AFTER_PARTICLES", "minecraft:position_tex_color");
            // The trailing comma in "SRC_ALPHA/ONE," keeps a blend such as
            // SRC_ALPHA/ONE_MINUS_SRC_ALPHA from matching.
            assertTrue(!gems.isEmpty() && gems.size() <= 5 && gems.stream().allMatch(d -> d.state().contains("SRC_ALPHA/ONE,")),
                    "one additive batch per texture frame");
            host.run("cmd shieldstyle 3");
            List<Frame.Draw> flat = ClientTestHost.draws("AFTER_PARTICLES", "minecraft:position_tex_color");
            // Style 3 draws more than 5 separate 4-vertex quads, each textured from the legacy
            // particle frames.
            assertTrue(flat.size() > 5 && flat.stream().allMatch(d -> d.vertices() == 4
                    && d.textures().get("unit0").contains("shield_particle_legacy_1_")), "one legacy quad per particle");

            System.setErr(new PrintStream(log, true));
            host.run("cmd shieldauto");
            // shieldfreeze without an argument unfreezes, which lets the hits expire below.
            host.run("cmd shieldfreeze");
            host.run("cmd shieldnope");
            // The stream is restored before asserting, so failure output is not swallowed.
            System.setErr(err);
            assertTrue(log.toString().contains("[cmd] shieldauto false"), log::toString);
            assertTrue(log.toString().contains("[cmd] unknown shieldnope"), log::toString);
            host.tick(ShieldParticleData.HIT_LIFETIME);
            assertTrue(particles.isEmpty(), "the hits expire once unfrozen");

            host.run("cmd shieldbreak");
            assertEquals(19, particles.stream().filter(ShieldParticleData::isBreak).count());
            // Break shards last 22 ticks, as in ShieldBreakShardsTest.
            host.tick(22);
            assertTrue(particles.isEmpty());

            // A shard that has not appeared yet draws nothing and leaves the render state as it was.
            host.run("cmd shieldstyle 0");
            particles.add(new ShieldParticleData(host.player().getId(), 0, 0, 0, 0, 1, 0, 0, 1, 0, 0.5F, 0.5F, 0, ShieldParticleData.KIND_HIT, -10));
            // The state is captured before rendering, so any change the render leaves behind shows
            // up as a difference.
            String state = RenderSystem.describeState();
            ShieldParticleRenderer.render(new PoseStack(), null, Minecraft.getInstance().gameRenderer.getMainCamera(), 0.0F);
            assertEquals(state, RenderSystem.describeState());
        } finally {
            // Restoring System.err here as well covers an assertion that fails while it is still
            // redirected.
            System.setErr(err);
            host.stop();
        }
    }
}
