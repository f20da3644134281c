package com.valtenex.valtenex.core.entity.construct.drone.behavior;

import com.valtenex.valtenex.core.entity.construct.ConstructManager;
import com.valtenex.valtenex.core.entity.construct.drone.DroneConstructEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Resolves the group of an owner's drones that an array rule applies to.
 */
final class ArrayGroupResolver {

    /** Radius around the owner scanned on the client when no cached constructs are known. */
    private static final double CLIENT_SCAN_RADIUS = 40.0;

    /**
     * Static helper only; not meant to be instantiated.
     */
    private ArrayGroupResolver() {}

    /**
     * All live drones of {@code owner} accepted by the array's per-rule filter,
     * sorted by entity id so the order is stable across ticks.
     */
    static List<DroneConstructEntity> collect(Entity self, LivingEntity owner,
                                              Predicate<DroneConstructEntity> arrayFilter) {
        // Server-side source of truth; may be empty on the client, which triggers the scan below.
        Map<UUID, Entity> entitiesMap = ConstructManager.getInstance()
                .getActiveConstructEntities(owner.getUUID(), "drone");

        List<DroneConstructEntity> result = new ArrayList<>();

        if (!entitiesMap.isEmpty()) {
            for (Entity entity : entitiesMap.values()) {
                // Entries are type-checked and liveness-checked because the manager map may hold
                // dead or non-drone entities.
                if (entity instanceof DroneConstructEntity drone
                        && drone.isAlive()
                        && arrayFilter.test(drone)) {
                    result.add(drone);
                }
            }
        } else if (self.level().isClientSide) {
            // Client fallback: scan nearby drones owned by the owner.
            for (DroneConstructEntity drone : self.level().getEntitiesOfClass(
                    DroneConstructEntity.class,
                    owner.getBoundingBox().inflate(CLIENT_SCAN_RADIUS),
                    d -> d.isAlive()
                            && owner.getUUID().equals(d.getOwnerUUID())
                            && arrayFilter.test(d))) {
                result.add(drone);
            }
        }

        // Sorting by numeric entity id keeps each drone's index stable. For example, ids 57, 12,
        // 30 always give order 12, 30, 57.
        result.sort(Comparator.comparingInt(Entity::getId));
        return result;
    }
}
