/*
 * Only in the island dimension, this sets the terrain fog distances every frame and, on each
 * client tick, scatters ash around the player and now and then plays a distant explosion sound.
 * Both handlers return early unless a level is loaded and its dimension equals the island
 * dimension key from IslandTeleporter. The boom countdown is static state shared across ticks, so
 * it only counts down while the player is in the island.
 */
package com.valtenex.valtenex.client.world;

import com.valtenex.valtenex.core.world.IslandTeleporter;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Client-side island ambience: terrain fog, falling ash and distant explosion rumbles.
 * Sound effects are played with {@link ClientLevel#playLocalSound} using vanilla sounds,
 * so no mod-specific sound definitions are needed.
 */
@EventBusSubscriber(modid = "valtenex", value = Dist.CLIENT)
public final class IslandAmbience {
    private IslandAmbience() {
    }

    /**
     * Ticks until the next rumble. The first one comes 400 island ticks after class load, and
     * later ones come 600 to 1999 ticks apart.
     */
    private static int boomCooldown = 400;
    /**
     * Surface position of the most recent rumble.
     */
    private static Vec3 lastBoom = Vec3.ZERO;

    @SubscribeEvent
    public static void onRenderFog(ViewportEvent.RenderFog event) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null || event.getMode() != FogRenderer.FogMode.FOG_TERRAIN) {
            return;
        }
        if (!level.dimension().equals(IslandTeleporter.ISLAND_DIMENSION)) {
            return;
        }
        // Example: 12 chunks gives 192 blocks, so the far plane is 176 and the near plane is
        // min(48, 26.4) = 26.4. At 4 chunks, 64 - 16 = 48 is raised to 96, so the near plane is
        // 14.4.
        float renderDistance = minecraft.options.getEffectiveRenderDistance() * 16.0f;
        float farPlane = Math.max(96.0f, renderDistance - 16.0f);
        event.setNearPlaneDistance(Math.min(48.0f, farPlane * 0.15f));
        event.setFarPlaneDistance(farPlane);
        // NeoForge only applies the changed fog distances when this event is cancelled.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        LocalPlayer player = minecraft.player;
        if (level == null || player == null) {
            return;
        }
        if (!level.dimension().equals(IslandTeleporter.ISLAND_DIMENSION)) {
            return;
        }
        RandomSource random = level.random;

        // Three tries, each passing with chance 1 in 3, give one ash particle per tick on average.
        // It spawns in a 26-block square centred on the player, 2 to 10 blocks above the feet, and
        // sinks 0.01 to 0.03 per tick.
        for (int i = 0; i < 3; i++) {
            if (random.nextInt(3) != 0) {
                continue;
            }
            double x = player.getX() + (random.nextDouble() - 0.5d) * 26.0d;
            double y = player.getY() + 2.0d + random.nextDouble() * 8.0d;
            double z = player.getZ() + (random.nextDouble() - 0.5d) * 26.0d;
            level.addParticle(
                    ParticleTypes.ASH,
                    x,
                    y,
                    z,
                    (random.nextDouble() - 0.5d) * 0.02d,
                    -0.010d - random.nextDouble() * 0.02d,
                    (random.nextDouble() - 0.5d) * 0.02d
            );
            // One in six of those particles also gets a white ash particle at the same spot, with
            // a fixed slow fall.
            if (random.nextInt(6) == 0) {
                level.addParticle(
                        ParticleTypes.WHITE_ASH,
                        x,
                        y,
                        z,
                        0.0d,
                        -0.015d,
                        0.0d
                );
            }
        }

        // 每隔一段时间远处一声闷响。
        boomCooldown--;
        if (boomCooldown <= 0) {
            boomCooldown = 600 + random.nextInt(1400); // 30~100 秒
            double angle = random.nextDouble() * Math.PI * 2.0d;
            // The rumble lies at a random bearing 90 to 210 blocks away. With the volume formula
            // below, 90 blocks gives 90 / 8.8 ≈ 10.2 and 210 gives about 23.9.
            double dist = 90.0d + random.nextDouble() * 120.0d;
            double bx = player.getX() + Math.cos(angle) * dist;
            double bz = player.getZ() + Math.sin(angle) * dist;
            // The cast truncates toward zero, so for negative coordinates the column can be one
            // block off from the true point.
            int bh = level.getHeight(Heightmap.Types.WORLD_SURFACE, (int)bx, (int)bz);
            lastBoom = new Vec3(bx, bh, bz);
            // Explosion sound with a pitch of 0.55 to 0.75, 4 blocks above the surface, with no
            // distance delay. A sound carries 16 blocks per unit of volume above 1, so the volume
            // is set for it to reach the player at a low 0.45 of full loudness.
            level.playLocalSound(bx, bh + 4.0d, bz, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.AMBIENT, (float)(dist / (16.0d * (1.0d - 0.45d))), 0.55f + random.nextFloat() * 0.2f, false);
        }
    }

}
