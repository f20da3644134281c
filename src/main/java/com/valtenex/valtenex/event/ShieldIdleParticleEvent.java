package com.valtenex.valtenex.event;

import com.valtenex.valtenex.config.Config;
import com.valtenex.valtenex.core.shield.ShieldManager;
import com.valtenex.valtenex.core.shield_transfer.ShieldTransferManager;
import com.valtenex.valtenex.network.NetworkHandler;
import com.valtenex.valtenex.network.packet.ShieldRingPayload;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * While a player's shield holds, sends an idle particle ring (burst id 0, so clients show it only
 * with idle particles enabled) around each anchor every {@link #IDLE_INTERVAL_TICKS}.
 */
@EventBusSubscriber(modid = "valtenex")
public final class ShieldIdleParticleEvent {
    public static final int IDLE_INTERVAL_TICKS = 60;

    /**
     * Ticks since the last idle ring, per player. Entries are dropped when the shield empties or
     * the player logs out, so past players do not pile up.
     */
    private static final Map<UUID, Integer> IDLE_TICKS = new ConcurrentHashMap<>();

    private ShieldIdleParticleEvent() {
    }

    /** Restarts the player's idle count, so the next idle ring waits a full interval. */
    public static void resetIdleTimer(UUID playerId) {
        IDLE_TICKS.put(playerId, 0);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        UUID id = player.getUUID();
        // An empty shield drops the count, so a restored shield waits a full interval before its
        // first ring.
        if (ShieldManager.getCurrentShield(id) <= 0.0D) {
            IDLE_TICKS.remove(id);
            return;
        }
        // merge counts this tick. With an interval of 60, the ring fires on the 60th shielded
        // tick, then the count restarts at 0.
        if (IDLE_TICKS.merge(id, 1, Integer::sum) < IDLE_INTERVAL_TICKS) {
            return;
        }
        resetIdleTimer(id);
        // A transferred shield rings its protected entities instead of the player; with none, the
        // player is the only anchor.
        List<LivingEntity> centers = ShieldTransferManager.getProtectedEntities(id, player.level());
        if (centers.isEmpty()) {
            centers = List.of(player);
        }
        ThreadLocalRandom random = ThreadLocalRandom.current();
        // Gaussian components give a direction uniform over the sphere; one direction is shared,
        // so every ring of this interval has the same orientation.
        Vec3 direction = new Vec3(random.nextGaussian(), random.nextGaussian(), random.nextGaussian());
        boolean stagger = Config.SHIELD_RING_STAGGER.get();
        for (LivingEntity center : centers) {
            // Same height as the break burst: two thirds of the entity.
            NetworkHandler.sendShieldRing(player, center, new ShieldRingPayload(center.getId(),
                    center.getBbHeight() / 1.5, direction, 0, false, stagger));
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        IDLE_TICKS.remove(event.getEntity().getUUID());
    }
}
