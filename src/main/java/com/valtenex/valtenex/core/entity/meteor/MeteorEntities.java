/*
 * Declares one entity type per meteor size, each building MeteorEntity with its size fixed in the
 * factory, and lets callers create a meteor entity for a given size. The deferred register must be
 * attached to the mod bus through register(IEventBus) before the holders can be resolved.
 */
package com.valtenex.valtenex.core.entity.meteor;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class MeteorEntities {

    /**
     * All meteor types are registered under the valtenex namespace, and the register must be
     * attached to the mod event bus through register(IEventBus).
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, "valtenex");

    public static final DeferredHolder<EntityType<?>, EntityType<MeteorEntity>> METEOR_SMALL =
            register("meteor_small", MeteorSize.SMALL);

    public static final DeferredHolder<EntityType<?>, EntityType<MeteorEntity>> METEOR_MEDIUM =
            register("meteor_medium", MeteorSize.MEDIUM);

    public static final DeferredHolder<EntityType<?>, EntityType<MeteorEntity>> METEOR_LARGE =
            register("meteor_large", MeteorSize.LARGE);

    public static final DeferredHolder<EntityType<?>, EntityType<MeteorEntity>> METEOR_HUGE =
            register("meteor_huge", MeteorSize.HUGE);

    private MeteorEntities() {}

    /**
     * The factory lambda captures size, so every entity of a type is built with that size. The
     * hitbox is a cube whose width and height both come from hitboxDiameter; clients track the
     * type within 20 chunks, and position updates are sent every tick.
     */
    private static DeferredHolder<EntityType<?>, EntityType<MeteorEntity>> register(String name, MeteorSize size) {
        return ENTITIES.register(name, () -> EntityType.Builder.<MeteorEntity>of(
                        (type, level) -> new MeteorEntity(type, level, size),
                        MobCategory.MISC)
                .sized(size.hitboxDiameter(), size.hitboxDiameter())
                .fireImmune()
                .clientTrackingRange(20)
                .updateInterval(1)
                .build(name));
    }

    public static MeteorEntity create(MeteorSize size, Level level) {
        // The switch has no default, so it compiles only while these four cases cover every
        // MeteorSize constant. The get calls need the entity registry to have been populated.
        EntityType<MeteorEntity> type = switch (size) {
            case SMALL -> METEOR_SMALL.get();
            case MEDIUM -> METEOR_MEDIUM.get();
            case LARGE -> METEOR_LARGE.get();
            case HUGE -> METEOR_HUGE.get();
        };
        MeteorEntity entity = type.create(level);
        // A null result from create is turned into an exception, so callers never receive null.
        if (entity == null) {
            throw new IllegalStateException("Failed to create meteor entity for size " + size);
        }
        return entity;
    }


    public static void register(IEventBus modEventBus) {
        ENTITIES.register(modEventBus);
    }
}
