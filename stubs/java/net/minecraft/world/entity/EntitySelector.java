// Stand-in for net.minecraft.world.entity.EntitySelector (Minecraft 1.21.1), not the game's code: common entity predicates.
package net.minecraft.world.entity;

import java.util.function.Predicate;

public final class EntitySelector {
    public static final Predicate<Entity> ENTITY_STILL_ALIVE = Entity::isAlive;
    public static final Predicate<Entity> NO_SPECTATORS = e -> !e.isSpectator();

    private EntitySelector() {}

    /** Entities that {@code entity} may push: alive, pushable, not spectators, not itself. */
    public static Predicate<Entity> pushableBy(Entity entity) {
        // The game also applies team collision rules.
        return e -> e != entity && e.isAlive() && e.isPushable() && !e.isSpectator();
    }
}
