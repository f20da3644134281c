package com.valtenex.valtenex.client.effect.projectile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

/**
 * Client: the render scale of projectiles weakened by counter-artillery, by entity id. Projectiles
 * without an entry draw at full size; an entry goes when its entity leaves the client level, since
 * ids are reused.
 */
@EventBusSubscriber(modid = "valtenex", value = Dist.CLIENT)
public final class ProjectileRenderScale {

    private static final Map<Integer, Float> SCALES = new ConcurrentHashMap<>();

    private ProjectileRenderScale() {}

    public static void set(int entityId, float scale) {
        // A later set for the same id replaces the earlier scale.
        SCALES.put(entityId, scale);
    }

    public static float get(int entityId) {
        return SCALES.getOrDefault(entityId, 1.0f);
    }

    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        // Only client-side leaves remove entries, because the stored keys are client entity ids.
        if (event.getLevel().isClientSide()) {
            SCALES.remove(event.getEntity().getId());
        }
    }
}
