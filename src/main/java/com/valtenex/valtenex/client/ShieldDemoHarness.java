package com.valtenex.valtenex.client;

import com.valtenex.valtenex.client.effect.particle.ShieldParticleRenderManager;
import com.valtenex.valtenex.client.effect.particle.ShieldParticleTickEvent;
import com.valtenex.valtenex.config.Config;
import com.valtenex.valtenex.core.shield.ShieldRingLayout;
import com.valtenex.valtenex.network.packet.ShieldParticlePacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

/**
 * Dev demo of the shield particles behind ClientConsole's shield* commands: hit and break bursts
 * on a shield bubble resting on a centre point, seen from a camera orbit around it. The bursts go
 * through the same client path as the server's (ring layout, timers, break shards), carried by the
 * local player with an origin offset to the bubble. Client-only.
 */
public final class ShieldDemoHarness {
    /** The bubble rests on the centre, so its middle is one bubble radius up. */
    private static final double BUBBLE_LIFT = ShieldParticleRenderManager.BUBBLE_RADIUS;
    /** With auto on, a burst every this many ticks; every third one breaks the shield. */
    private static final int AUTO_INTERVAL = 20;
    /**
     * Default camera height above the bubble's middle used by start, in blocks.
     */
    private static final double ORBIT_HEIGHT = 1.15;

    /**
     * Burst, break and orbit calls do nothing until start sets this.
     */
    private static boolean running;
    private static boolean auto;
    private static double centerX, centerY, centerZ;
    /** Age the demo's hit particles start at, so a frozen demo shows that frame. */
    private static int startAge;
    private static int burstId;
    private static int autoTicks;

    private ShieldDemoHarness() {
    }

    public static void tick(Minecraft mc) {
        // Short-circuit order: autoTicks only advances while running, auto and unfrozen. Freezing
        // therefore pauses the schedule rather than skipping bursts.
        if (!running || !auto || ShieldParticleTickEvent.freezeAging || ++autoTicks % AUTO_INTERVAL != 0) {
            return;
        }
        // With AUTO_INTERVAL 20, ticks 60 and 120 break the shield, while 20, 40, 80 and 100 hit
        // it.
        if (autoTicks % (3 * AUTO_INTERVAL) == 0) {
            breakBurst(mc);
        } else {
            burst(mc);
        }
    }

    /** The integrated server's own source (op level 4), so srv commands need no player permission. */
    public static CommandSourceStack serverSource(Minecraft mc) {
        // Null when no integrated server is running, such as on a remote connection.
        IntegratedServer server = mc.getSingleplayerServer();
        return server == null ? null : server.createCommandSourceStack();
    }

    /** Puts the bubble on the centre and the camera distance blocks out at yaw degrees. */
    public static void start(Minecraft mc, double x, double y, double z, double distance, double yaw) {
        centerX = x;
        centerY = y;
        centerZ = z;
        running = true;
        // The demo's burst ids start again at 1, so the player's burst bookkeeping starts afresh too.
        burstId = 0;
        ShieldParticleRenderManager.getInstance().forgetEntity(mc.player.getId());
        // Orbit must come after running is set, because it returns early otherwise.
        orbit(mc, yaw, distance, ORBIT_HEIGHT);
    }

    public static void stop(Minecraft mc) {
        running = false;
        auto = false;
        // Clears the player's burst bookkeeping as start does, since the next start numbers bursts
        // from 1 again.
        ShieldParticleRenderManager.getInstance().forgetEntity(mc.player.getId());
    }

    public static void setAuto(boolean on) {
        auto = on;
        // Restarting the count puts the first auto burst a full interval after switching on, and
        // the first break three intervals in.
        autoTicks = 0;
    }

    public static void setFreeze(boolean on) {
        ShieldParticleTickEvent.freezeAging = on;
    }

    public static void setAge(int age) {
        // Read at each burst, so only later bursts are affected.
        startAge = age;
    }

    /** A hit ring on the side of the bubble facing the camera. */
    public static void burst(Minecraft mc) {
        if (!running) {
            return;
        }
        Vec3 centre = new Vec3(centerX, centerY + BUBBLE_LIFT, centerZ);
        // Points from the bubble's middle toward the camera eye, so the ring is laid on that side.
        Vec3 facing = mc.player.getEyePosition().subtract(centre);
        int id = ++burstId;
        int anchor = mc.player.getId();
        // The particles are carried by the player, so this offset from the player's feet puts
        // their origin at the bubble's middle.
        double ox = centre.x - mc.player.getX(), oy = centre.y - mc.player.getY(), oz = centre.z - mc.player.getZ();
        ShieldRingLayout.visit(facing, false, Config.SHIELD_RING_STAGGER.get(), (dir, delay) -> {
            // A particle whose delay lies within the start age enters mid-animation; the rest wait
            // out the remainder of their delay in the timer.
            int age = startAge - delay;
            // startAge 5 and delay 2 enter at age 3; delay 6 waits 1 tick. With startAge 0, every
            // particle goes through the timer.
            if (age > 0) {
                ShieldParticleRenderManager.getInstance().addParticle(anchor, ox, oy, oz,
                        dir.x, dir.y, dir.z, dir.x, dir.y, dir.z, id, age, facing);
            } else {
                ShieldParticlePacket.spawn(new ShieldParticlePacket(anchor, ox, oy, oz,
                        dir.x, dir.y, dir.z, dir.x, dir.y, dir.z, -age, id), facing);
            }
        });
    }

    /** Breaks the bubble where it faces the camera: 19 shards, seeded by the burst id. */
    public static void breakBurst(Minecraft mc) {
        if (!running) {
            return;
        }
        Vec3 centre = new Vec3(centerX, centerY + BUBBLE_LIFT, centerZ);
        Vec3 impact = mc.player.getEyePosition().subtract(centre);
        int id = ++burstId;
        // The id is passed as both the burst id and the seed, so each break scatters differently.
        ShieldParticleRenderManager.getInstance().spawnBreakBurst(mc.player.getId(),
                centre.x, centre.y, centre.z, impact.x, impact.y, impact.z, id, id);
    }

    /**
     * Moves the camera (the player, in creative flight) to yaw degrees round the bubble, distance
     * blocks out and height blocks above the bubble's middle, looking down at it.
     */
    public static void orbit(Minecraft mc, double yaw, double distance, double height) {
        if (!running) {
            return;
        }
        double rad = Math.toRadians(yaw);
        // Yaw 0 looks toward +Z, so the camera stands on the -Z side of the centre at yaw 0.
        double x = centerX + Math.sin(rad) * distance;
        // At yaw 90 the camera is at centreX + distance and centreZ, looking toward -X at the
        // centre.
        double z = centerZ - Math.cos(rad) * distance;
        // Eye height is taken off so that the eye, not the feet, ends up height blocks above the
        // bubble's middle.
        double eyeHeight = mc.player.getEyePosition().y - mc.player.getY();
        // Flight is switched on so the player does not fall away from the orbit point.
        mc.player.getAbilities().mayfly = true;
        mc.player.getAbilities().flying = true;
        mc.player.onUpdateAbilities();
        mc.player.setPos(x, centerY + BUBBLE_LIFT + height - eyeHeight, z);
        mc.player.setYRot((float) yaw);
        // Positive pitch looks down. Height 1.15 at distance 4 gives about 16 degrees.
        mc.player.setXRot((float) Math.toDegrees(Math.atan2(height, distance)));
        // The old position and rotation are set to match, so the frame does not interpolate from
        // the previous spot.
        mc.player.setOldPosAndRot();
    }
}
