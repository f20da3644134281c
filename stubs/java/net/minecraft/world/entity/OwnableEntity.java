// Stand-in for net.minecraft.world.entity.OwnableEntity (Minecraft 1.21.1), not the game's code: an entity with an owner UUID.
package net.minecraft.world.entity;

import java.util.UUID;

import javax.annotation.Nullable;

/**
 * The game's interface also gives a default getOwner.
 */
public interface OwnableEntity {
    @Nullable
    UUID getOwnerUUID();
}
