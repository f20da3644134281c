/*
 * Callback that rebuilds a live entity for an owning server player from saved construct data
 * inside a given server level.
 */
package com.valtenex.valtenex.core.entity.construct;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Restores an entity from persisted construct data.
 */
@FunctionalInterface
public interface IEntityRestorer {
    Entity restore(ServerPlayer owner, ConstructData data, ServerLevel level);
}
