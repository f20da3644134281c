/*
 * Turns shield break events into particle bursts sent from the server, for both the whole-shield
 * and the single-instance break events. Burst centers are the protected entities when shield
 * transfer is enabled, otherwise the player. The direction comes from the last recorded impact, or
 * the look vector when none is recorded. One burst id and random seed are shared by every center's
 * packet, and the player's idle particle timer is reset on each break.
 */
package com.valtenex.valtenex.event;

import com.valtenex.valtenex.core.damage.ShieldParticleHandler;
import com.valtenex.valtenex.core.shield_transfer.ShieldTransferManager;
import com.valtenex.valtenex.network.NetworkHandler;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

@EventBusSubscriber(modid = "valtenex")
public class ShieldBreakParticleEvent {

    private ShieldBreakParticleEvent() {}

    @SubscribeEvent
    public static void onShieldBreak(ShieldBreakEvent event) {
        playBreak(event.getPlayer());
    }

    @SubscribeEvent
    public static void onShieldInstanceBreak(ShieldInstanceBreakEvent event) {
        playBreak(event.getPlayer());
    }

    private static void playBreak(Player player) {
        // Client-side and non-server players are ignored, so packets are only sent from the
        // server.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        List<LivingEntity> centers;
        if (ShieldTransferManager.isShieldTransferEnabled(serverPlayer.getUUID())) {
            centers = ShieldTransferManager.getProtectedEntities(serverPlayer.getUUID(), serverPlayer.level());
        } else {
            centers = List.of(serverPlayer);
        }
        // Transfer can be enabled with no protected entities returned, so the player becomes the
        // center and a burst still plays.
        if (centers.isEmpty()) {
            centers = List.of(serverPlayer);
        }

        double[] impact = ShieldParticleHandler.getLastImpactDir(serverPlayer.getUUID());
        double dirX;
        double dirY;
        double dirZ;
        if (impact != null) {
            dirX = impact[0];
            dirY = impact[1];
            dirZ = impact[2];
        } else {
            Vec3 look = serverPlayer.getLookAngle();
            dirX = look.x;
            dirY = look.y;
            dirZ = look.z;
        }

        int burstId = NetworkHandler.nextShieldBurstId();
        // Created once before the loop, so every center's packet carries the same id and seed.
        int seed = ThreadLocalRandom.current().nextInt();

        ShieldIdleParticleEvent.resetIdleTimer(serverPlayer.getUUID());

        for (LivingEntity center : centers) {
            if (center == null) continue;

            double centerX = center.getX();
            // Centers at two thirds of bounding box height: a height of 1.8 gives Y + 1.2.
            double centerY = center.getY() + center.getBbHeight() / 1.5;
            double centerZ = center.getZ();

            NetworkHandler.sendShieldBreakBurst(serverPlayer, center,
                    centerX, centerY, centerZ,
                    dirX, dirY, dirZ,
                    burstId, seed);
        }
    }
}
