/*
 * Checks that ArrayGroupResolver.collect returns the owner's registered drones that are still in
 * the world, sorted by entity id rather than by registration order, and that it applies the given
 * filter. Four drones are spawned and registered in reverse creation order, and one is discarded
 * before the lists are compared.
 */
package com.valtenex.valtenex.core.entity.construct.drone.behavior;

import com.valtenex.valtenex.core.entity.construct.ConstructManager;
import com.valtenex.valtenex.core.entity.construct.drone.DroneConstructEntity;
import com.valtenex.valtenex.core.entity.construct.drone.ModEntities;
import com.valtenex.valtenex.network.NetworkTestHost;

import host.server.HostServer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** J17: an owner's live drones, in entity id order. */
class ArrayGroupResolverTest {

    @Test
    void collectsTheOwnersLiveDronesInIdOrder() {
        HostServer host = NetworkTestHost.start();
        try {
            ServerPlayer owner = host.player();
            List<DroneConstructEntity> drones = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                DroneConstructEntity drone = ModEntities.DRONE_CONSTRUCT.get().create(owner.level());
                drone.setOwnerUUID(owner.getUUID());
                drone.moveTo(owner.getX() + i, owner.getY() + 2, owner.getZ(), 0.0F, 0.0F);
                owner.level().addFreshEntity(drone);
                // Inserting at the front reverses creation order, so index 3 holds the first drone
                // created, which has the lowest id, and index 0 holds the last.
                drones.add(0, drone);
            }
            // Registration follows the reversed list, so an id-ordered result cannot just be
            // registration order.
            drones.forEach(d -> ConstructManager.getInstance().registerConstructEntity(owner.getUUID(), "drone", d));
            // Discarding index 1 means the expected list skips it, which leaves ids in ascending
            // order 3, 2, 0.
            drones.get(1).discard();
            List<DroneConstructEntity> expected = List.of(drones.get(3), drones.get(2), drones.get(0));
            assertEquals(expected, ArrayGroupResolver.collect(owner, owner, d -> true));
            // A filter that accepts only one drone must narrow the result to that single entity.
            assertEquals(List.of(drones.get(3)), ArrayGroupResolver.collect(owner, owner, d -> d == drones.get(3)));
        } finally {
            host.stop();
        }
    }
}
