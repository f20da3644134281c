/*
 * Renders one client frame per tick through ClientTestHost and inspects the recorded draws. First
 * a drone and a bullet must both be drawn by a renderer. Then a portable turret's base and glow
 * layers are drawn per variant, its head pose changes with aim, and a fire event adds recoil and a
 * shell casing that later expires. Last, a small meteor is drawn as one cube per cell of the shape
 * regenerated from its seed.
 */
package com.valtenex.valtenex.core.entity.construct.turret;

import com.valtenex.valtenex.client.ClientTestHost;
import com.valtenex.valtenex.core.entity.construct.drone.DroneBullet;
import com.valtenex.valtenex.core.entity.construct.drone.DroneConstructEntity;
import com.valtenex.valtenex.core.entity.construct.drone.ModEntities;
import com.valtenex.valtenex.core.entity.meteor.MeteorEntities;
import com.valtenex.valtenex.core.entity.meteor.MeteorEntity;
import com.valtenex.valtenex.core.entity.meteor.MeteorShape;
import com.valtenex.valtenex.core.entity.meteor.MeteorSize;

import host.client.Frame;
import host.server.HostServer;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J38: the turret's variant model, glow layer, aim, recoil and shell; a meteor's shape cells; a renderer for the drone and its bullet. */
class TurretRendererTest {

    @Test
    void turretPosesAndMeteorCells() {
        HostServer host = ClientTestHost.start();
        try {
            DroneConstructEntity drone = new DroneConstructEntity(ModEntities.DRONE_CONSTRUCT.get(), host.player().serverLevel());
            drone.moveTo(host.player().getX() + 1, host.player().getY(), host.player().getZ() + 5, 0.0F, 0.0F);
            host.player().serverLevel().addFreshEntity(drone);
            DroneBullet bullet = new DroneBullet(host.player().serverLevel(), host.player(), 1.0F);
            bullet.moveTo(host.player().getX() - 1, host.player().getY() + 1, host.player().getZ() + 5, 0.0F, 0.0F);
            host.player().serverLevel().addFreshEntity(bullet);
            host.tick(1);
            // The summary must count both entities and must not report any entity drawn without a
            // renderer.
            assertTrue(Frame.lastSummary().contains("2 entities drawn") && !Frame.lastSummary().contains("without a renderer"), Frame.lastSummary());
            drone.discard();
            bullet.discard();

            TurretConstructEntity turret = new TurretConstructEntity(ModEntities.TURRET_CONSTRUCT.get(), host.player().serverLevel());
            turret.moveTo(host.player().getX(), host.player().getY(), host.player().getZ() + 4, 0.0F, 0.0F);
            turret.setPortable(true); // else, without its construct, it leaves at its 20th tick
            host.player().serverLevel().addFreshEntity(turret);
            host.tick(2);
            // Base textures end in 1, and the glow layer uses the eyes render type with the
            // texture ending in 2.
            float[] base = draw("entity_cutout_no_cull", "1");
            // The glow pass must cover the same geometry as the base pass, vertex for vertex.
            assertEquals(base.length, draw("eyes", "2").length, "glow layer");
            turret.setVariantFlags(TurretConstructEntity.VARIANT_WAR_MACHINE);
            host.tick(1);
            float[] level = draw("entity_cutout_no_cull", "_war_machine1");
            // Switching the variant flag changes both the texture and the geometry, so the
            // position count differs.
            assertTrue(level.length != base.length, "variant model");

            turret.setAimPitch(30.0F);
            turret.setYRot(40.0F);
            host.tick(2);
            float[] aimed = draw("entity_cutout_no_cull", "_war_machine1");
            // After aiming, the glow layer still matches the base model position for position.
            assertArrayEquals(aimed, draw("eyes", "_war_machine2"));
            int same = 0;
            for (int i = 0; i < aimed.length; i++) same += aimed[i] == level[i] ? 1 : 0;
            // Some positions are unchanged and some have moved, which is how the test tells a
            // turned head from a model that moved as a whole.
            assertTrue(same > 0 && same < aimed.length, "head aimed, legs still");

            // The fire event is sent directly, so no target is needed for the client to run recoil
            // and shell ejection.
            host.player().serverLevel().broadcastEntityEvent(turret, TurretConstructEntity.EVENT_FIRE_LEFT);
            host.tick(1);
            float[] fired = draw("entity_cutout_no_cull", "_war_machine1");
            // A casing is one cube of 24 vertices with 3 floats each, added to the end of the
            // position array.
            assertEquals(aimed.length + 24 * 3, fired.length, "one shell casing after the model");
            // Only the model's part of the array is compared, so any change there comes from
            // recoil and not from the casing.
            assertFalse(Arrays.equals(aimed, Arrays.copyOf(fired, aimed.length)), "barrel recoil");
            host.tick(3);
            // Three ticks after the shot, the model is back in its aimed pose.
            assertArrayEquals(aimed, Arrays.copyOf(draw("entity_cutout_no_cull", "_war_machine1"), aimed.length), "recoil over");
            host.tick(14);
            // By 18 ticks after the shot, the casing is no longer drawn.
            assertEquals(aimed.length, draw("entity_cutout_no_cull", "_war_machine1").length, "the shell expired");

            turret.discard();
            MeteorEntity meteor = new MeteorEntity(MeteorEntities.METEOR_SMALL.get(), host.player().serverLevel(), MeteorSize.SMALL);
            meteor.moveTo(host.player().getX(), host.player().getY() + 12, host.player().getZ() + 14, 30.0F, 20.0F);
            host.player().serverLevel().addFreshEntity(meteor);
            host.tick(2);
            // Generating with the meteor's own seed and size must give the same cells the renderer
            // used.
            MeteorShape shape = MeteorShape.generate(meteor.getShapeSeed(), MeteorSize.SMALL, false);
            // Each cell is drawn as one cube of 24 vertices in the solid pass.
            assertEquals(24 * shape.cells().size(), ClientTestHost.draws("entities", "solid").get(0).vertices(), "a cube per cell");
        } finally {
            host.stop();
        }
    }

    /**
     * Builds the render type key from the pass name and a turret texture suffix, for example the
     * suffix 1 gives turret1.png, and returns the positions of the first matching draw.
     */
    private static float[] draw(String renderType, String texture) {
        String type = renderType + "(valtenex:textures/entity/turret" + texture + ".png)";
        return ClientTestHost.draws("entities", type).get(0).positions();
    }
}
