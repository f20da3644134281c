/*
 * Sends three effects to a started client host: a drone beam through the network handler, a
 * reflect ripple added straight to its visual manager, and an explosion run on the server. After
 * each one it ticks once and inspects the after-weather draws for each shader. The beam and the
 * ripple share the `drone_beam_vol` program, so their counts add up. A real-time sleep followed by
 * a long tick run lets both the tick-based and the millisecond-based lifetimes run out.
 */
package com.valtenex.valtenex.client;

import com.valtenex.valtenex.client.effect.reflectshield.ReflectShieldVisualManager;
import com.valtenex.valtenex.core.explosion.SimulatedExplosion;
import com.valtenex.valtenex.network.NetworkHandler;

import host.client.Frame;
import host.server.HostServer;

import java.util.List;

import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J36: a drone beam sent by the server, a reflect ripple and an explosion's flash draw with their shaders after the weather, then expire. */
class WorldEffectStagesTest {

    @Test
    void beamRippleAndFlashDrawAfterTheWeatherAndExpire() throws InterruptedException {
        HostServer host = ClientTestHost.start();
        try {
            Vec3 eye = host.player().getEyePosition();
            // The final `false` argument is the flag that later shows up as the zero `IsCommander`
            // uniform.
            NetworkHandler.sendDroneBeamToAll(host.player().serverLevel(), eye.add(-2, 0, 4), new Vec3(1, 0, 0), 4.0F, 6, false);
            host.tick(1);
            List<Frame.Draw> beam = ClientTestHost.draws("AFTER_WEATHER", "valtenex:drone_beam_vol");
            assertEquals(1, beam.size());
            // 12 triangles of 3 vertices each make 36.
            assertEquals(36, beam.get(0).vertices(), "a box of 12 triangles");
            assertEquals("0.000", beam.get(0).uniforms().get("IsCommander"));

            ReflectShieldVisualManager.addReflectWave(eye.x, eye.y, eye.z + 3, 0, 0, 1, 2.0, -1, 0.0);
            host.tick(1);
            List<Frame.Draw> ripple = ClientTestHost.draws("AFTER_WEATHER", "valtenex:drone_beam_vol");
            // The ripple uses the same program as the beam, which is still alive, so it adds three
            // draws to make four.
            assertEquals(4, ripple.size(), "the beam, then the ripple's main, diff and burst layers");
            // Entry 3 is the last ripple layer, and its state text shows a white shader colour.
            assertTrue(ripple.get(3).state().contains("colour (1.00,1.00,1.00,"), "layers fade through the shader colour");

            SimulatedExplosion.execute(host.player().serverLevel(), eye.add(0, 0, 6), 2.0, 0.0F,
                    host.player().damageSources().generic(), e -> false, false, null, 1.0, "test");
            host.tick(1);
            List<Frame.Draw> flash = ClientTestHost.draws("AFTER_WEATHER", "valtenex:explosion_vol");
            assertTrue(flash.size() == 1 && flash.get(0).vertices() == 36, Frame::lastSummary);
            // The explosion is placed 6 blocks along z from the eye, and the uniform reads
            // (0,0,6), which is that offset with the camera at the eye.
            assertEquals("(0.000,0.000,6.000)", flash.get(0).uniforms().get("ExplosionCenter"), "relative to the camera");

            // The explosion flash lasts 264 ms at radius 2, measured in wall time, so ticking
            // alone would not make it expire.
            Thread.sleep(300);
            // Eight ticks past the ripple's base duration go beyond both the ripple's lifetime and
            // the beam's.
            host.tick(ReflectShieldVisualManager.BASE_DURATION_TICKS + 8);
            assertTrue(ClientTestHost.draws("AFTER_WEATHER", "valtenex:drone_beam_vol").isEmpty(), "both expired");
            assertTrue(ClientTestHost.draws("AFTER_WEATHER", "valtenex:explosion_vol").isEmpty(), "264 ms at radius 2");
        } finally {
            host.stop();
        }
    }
}
