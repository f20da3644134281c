package com.valtenex.valtenex.core.entity.construct;

import net.minecraft.world.entity.player.Player;

/**
 * Creates a construct instance from an owner and subtype.
 */
@FunctionalInterface
public interface IConstructFactory {
    /**
     * Called with the owning player and the subtype to build.
     */
    IConstruct create(Player owner, ConstructType type);
}
