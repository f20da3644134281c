/*
 * Declares the mod's four entity types on a deferred register under the "valtenex" namespace, and
 * supplies attribute sets for the two mob-based constructs. Each builder lambda runs only when the
 * registry fires, so calling get() on a holder works only after registration. The turret and the
 * drone get attributes from their own createAttributes; the missile and the bullet get none here.
 */
package com.valtenex.valtenex.core.entity.construct.drone;

import com.valtenex.valtenex.core.entity.construct.turret.TurretConstructEntity;
import com.valtenex.valtenex.core.entity.construct.turret.TurretMissileEntity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The construct entity types; the register must be attached to the mod event bus. */
@EventBusSubscriber(modid = "valtenex", bus = EventBusSubscriber.Bus.MOD)
public final class ModEntities {

    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, "valtenex");

    /**
     * sized takes width then height in blocks; clientTrackingRange is measured in chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<TurretConstructEntity>> TURRET_CONSTRUCT =
            ENTITIES.register("turret", () -> EntityType.Builder.<TurretConstructEntity>of(TurretConstructEntity::new, MobCategory.MISC)
                    .sized(0.8F, 0.9F)
                    .clientTrackingRange(10)
                    .build("turret"));

    /**
     * updateInterval(1) sends the position every tick, so a fast-moving entity stays smooth on
     * clients; the construct types keep the builder default.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<TurretMissileEntity>> TURRET_MISSILE =
            ENTITIES.register("turret_missile", () -> EntityType.Builder.<TurretMissileEntity>of(TurretMissileEntity::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F)
                    .clientTrackingRange(8)
                    .updateInterval(1)
                    .build("turret_missile"));

    public static final DeferredHolder<EntityType<?>, EntityType<DroneConstructEntity>> DRONE_CONSTRUCT =
            ENTITIES.register("drone", () -> EntityType.Builder.<DroneConstructEntity>of(DroneConstructEntity::new, MobCategory.MISC)
                    .sized(0.6F, 0.6F)
                    .clientTrackingRange(10)
                    .build("drone"));

    /**
     * Same per-tick updates as the missile, with a smaller hitbox.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DroneBullet>> DRONE_BULLET =
            ENTITIES.register("drone_bullet", () -> EntityType.Builder.<DroneBullet>of(DroneBullet::new, MobCategory.MISC)
                    .sized(0.15F, 0.15F)
                    .clientTrackingRange(8)
                    .updateInterval(1)
                    .build("drone_bullet"));

    private ModEntities() {
    }

    @SubscribeEvent
    public static void onAttributes(EntityAttributeCreationEvent event) {
        event.put(TURRET_CONSTRUCT.get(), TurretConstructEntity.createAttributes().build());
        event.put(DRONE_CONSTRUCT.get(), DroneConstructEntity.createAttributes().build());
    }
}
