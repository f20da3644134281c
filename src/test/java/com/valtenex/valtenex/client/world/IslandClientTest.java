/*
 * Moves a started client from the overworld into the island dimension and checks the frame summary
 * and the draw captures. It covers the sky shader's uniforms, the terrain fog set by a RenderFog
 * listener, the timing and audible range of the first ambient rumble, and ash particles. The
 * rumble check depends on counting ticks from the moment of the goto, so the loop and the tick
 * calls before it have to stay in step.
 */
package com.valtenex.valtenex.client.world;

import com.valtenex.valtenex.client.ClientTestHost;

import host.client.Frame;
import host.server.HostServer;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J37: in the island the sky shader draws with its uniforms, the terrain fog is set, ash falls and a rumble comes at tick 400, loud enough to be heard. */
class IslandClientTest {

    /**
     * The sound as it appears in the frame summary; the regex further down escapes it.
     */
    private static final String RUMBLE = "minecraft:entity.generic.explode (AMBIENT)";

    @Test
    void islandSkyFogAshAndRumble() {
        HostServer host = ClientTestHost.start();
        try {
            host.tick(1);
            assertTrue(ClientTestHost.draws("AFTER_CUTOUT_BLOCKS", "valtenex:island_sky").isEmpty(), "not in the overworld");
            assertFalse(Frame.lastSummary().contains("set by a RenderFog listener"), Frame::lastSummary);

            host.run("goto valtenex:island 0 80 0");
            host.tick(1);
            Map<String, String> sky = ClientTestHost.draws("AFTER_CUTOUT_BLOCKS", "valtenex:island_sky").get(0).uniforms();
            assertEquals("(0.048,0.075,0.115)", sky.get("SkyFogColor"));
            // tan(35°), half of the 70° field of view, is about 0.700.
            assertEquals("0.700", sky.get("SkyTanHalfFov"), "fov 70");
            // 854 / 480 ≈ 1.779.
            assertEquals("1.779", sky.get("SkyAspect"), "854x480");
            assertEquals("(0.000,0.000,1.000)", sky.get("SkyCameraForward"));
            assertTrue(Frame.lastSummary().contains("fog FOG_TERRAIN near 26.4 far 176.0 (set by a RenderFog listener)"), Frame::lastSummary);

            // Starts at 1 to count the tick already run after the goto.
            int ticks = 1;
            // The loop stops at the first rumble or at tick 400, whichever comes first.
            while (!Frame.lastSummary().contains(RUMBLE) && ticks < 400) {
                host.tick(1);
                ticks++;
            }
            // Both parts must hold, so a rumble that comes early fails this test, and so does none
            // at all by 400.
            assertTrue(Frame.lastSummary().contains(RUMBLE) && ticks == 400, "the first rumble comes 400 ticks in");
            // A sound carries 16 blocks per unit of volume: the rumble, 90 to 210 blocks away, must reach the player.
            Matcher rumble = Pattern.compile(Pattern.quote(RUMBLE) + " at \\((\\S+), \\S+, (\\S+)\\) volume (\\S+)").matcher(Frame.lastSummary());
            assertTrue(rumble.find(), Frame::lastSummary);
            Vec3 player = Minecraft.getInstance().player.position();
            // The distance is measured horizontally, from the captured x and z only.
            double distance = Math.hypot(Double.parseDouble(rumble.group(1)) - player.x, Double.parseDouble(rumble.group(2)) - player.z);
            // For example, a volume of 14 carries 224 blocks, which is beyond the far limit of
            // 210.
            assertTrue(16.0 * Double.parseDouble(rumble.group(3)) > distance, rumble::group);
            assertTrue(Minecraft.getInstance().level.particles().stream().anyMatch(p -> p.type == ParticleTypes.ASH));
        } finally {
            host.stop();
        }
    }
}
