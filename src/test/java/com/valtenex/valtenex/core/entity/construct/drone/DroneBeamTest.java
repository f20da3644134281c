/*
 * Fires a commander drone beam at the owner's position and checks the damage, the vulnerability
 * events and the visual packet. The first zombie is hit once for 10, while the owner, the owner's
 * drone, the pet and a zombie off to the side are not touched. The beam stays live for
 * `BEAM_LIFETIME` ticks, so a zombie moved into its path is hit on a later tick and the first
 * zombie is not hit again. A zombie placed in the path after the lifetime is not hit at all.
 * Events are collected by a listener added before firing.
 */
package com.valtenex.valtenex.core.entity.construct.drone;

import com.valtenex.valtenex.core.vulnerability.VulnerabilityApplyEvent;
import com.valtenex.valtenex.network.NetworkTestHost;
import com.valtenex.valtenex.network.packet.DroneBeamPayload;

import host.server.HostServer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J17: a fired beam hits each mob in it once over its lifetime, spares the owner, its drones and pets, and is drawn by clients. */
class DroneBeamTest {

    /** A pet of the owner (zombie-sized). */
    static final class Pet extends TamableAnimal {
        /**
         * The zombie type is cast through `EntityType<?>` to give the pet a zombie's size, because
         * a direct cast between the two generic types does not compile.
         */
        @SuppressWarnings("unchecked")
        Pet(Level level) {
            super((EntityType<? extends TamableAnimal>) (EntityType<?>) EntityType.ZOMBIE, level);
        }
    }

    /**
     * The entity is positioned before it is added, so it enters the level at `at`.
     */
    private static <T extends Entity> T add(ServerLevel level, T entity, Vec3 at) {
        entity.moveTo(at.x, at.y, at.z, 0.0F, 0.0F);
        level.addFreshEntity(entity);
        return entity;
    }

    /**
     * Any health below the maximum counts as hurt, so even a small hit shows up.
     */
    private static boolean hurt(LivingEntity entity) {
        return entity.getHealth() < entity.getMaxHealth();
    }

    @Test
    void beamHitsEachMobOnceAndSparesTheOwnersSide() {
        // The network host records packets so the beam payload can be read back with `last`.
        HostServer host = NetworkTestHost.start();
        List<VulnerabilityApplyEvent> events = new ArrayList<>();
        NeoForge.EVENT_BUS.addListener(VulnerabilityApplyEvent.class, events::add);
        try {
            ServerPlayer owner = host.player();
            ServerLevel level = owner.serverLevel();
            Vec3 start = owner.position().add(0.0D, 1.0D, 0.0D);
            DroneConstructEntity shooter = ModEntities.DRONE_CONSTRUCT.get().create(level);
            shooter.setOwnerUUID(owner.getUUID());
            // The commander flag gives the event source id "commander" and sets the payload's last
            // field to true.
            shooter.setCommanderDrone(true);
            // The owner's drone, the pet and the first zombie all sit on the beam's +z path, at 3,
            // 8 and 5 blocks.
            DroneConstructEntity ownDrone = add(level, ModEntities.DRONE_CONSTRUCT.get().create(level), start.add(0, -0.3, 3));
            ownDrone.setOwnerUUID(owner.getUUID());
            Pet pet = add(level, new Pet(level), start.add(0, -1, 8));
            pet.setOwnerUUID(owner.getUUID());
            Zombie first = add(level, EntityType.ZOMBIE.create(level), start.add(0, -1, 5));
            // The second zombie starts 6 blocks to the side of the path.
            Zombie later = add(level, EntityType.ZOMBIE.create(level), start.add(6, -1, 10));

            // The direction (0,0,2) arrives in the payload as (0,0,1), together with 15.0.
            DroneBeamManager.fireBeam(level, shooter, start, new Vec3(0, 0, 2), 10.0F, owner.getUUID());
            assertEquals(first.getMaxHealth() - 10.0F, first.getHealth(), 1.0E-4);
            assertTrue(!hurt(owner) && !hurt(ownDrone) && !hurt(pet) && !hurt(later));
            // Only the first zombie raises an event; the spared entities raise none.
            assertEquals(1, events.size());
            assertEquals(first, events.get(0).getTarget());
            assertEquals("commander", events.get(0).getSourceId());
            DroneBeamPayload visual = NetworkTestHost.last(owner, "drone_beam");
            assertEquals(new DroneBeamPayload(start.x, start.y, start.z, 0, 0, 1, 15.0F, DroneBeamManager.BEAM_LIFETIME, true), visual);

            // Walks into the live beam: hit on a later tick; the first zombie is not hit again.
            later.moveTo(start.x, start.y - 1, start.z + 10, 0.0F, 0.0F);
            host.tick(1);
            assertEquals(later.getMaxHealth() - 10.0F, later.getHealth(), 1.0E-4);
            // The first zombie's health is still 10 below its maximum, so it was hit only once.
            assertEquals(first.getMaxHealth() - 10.0F, first.getHealth(), 1.0E-4);

            host.tick(DroneBeamManager.BEAM_LIFETIME);
            // This zombie is placed on the path at z+12, after the full lifetime has been ticked.
            Zombie afterwards = add(level, EntityType.ZOMBIE.create(level), start.add(0, -1, 12));
            host.tick(1);
            assertTrue(!hurt(afterwards), "the beam is gone after its lifetime");
            // Only the two zombies hit earlier raised events.
            assertEquals(2, events.size());
        } finally {
            host.stop();
        }
    }
}
