package com.valtenex.valtenex.core.entity.construct;

import java.util.Collection;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;

/**
 * 构装体实例基类
 */
public abstract class AbstractConstruct implements IConstruct {

    protected final String constructId;
    protected final LivingEntity owner;
    protected final double maxHealth;
    /** Set by spawnEntity once the entity is in the level. */
    @Nullable
    protected UUID entityUUID;

    protected AbstractConstruct(String constructId, LivingEntity owner, double maxHealth) {
        this.constructId = constructId;
        this.owner = owner;
        this.maxHealth = maxHealth;
    }

    protected abstract void spawnEntity();

    @Override
    public void spawn() {
        spawnEntity();
    }

    @Override
    @Nullable
    public UUID getEntityUUID() {
        // Returns null until spawnEntity has set it.
        return entityUUID;
    }

    /** The tags of this construct's type; empty when the type is not registered. */
    public Collection<String> getCurrentTags() {
        // The type is looked up on every call, so the tags follow the manager's current
        // registration.
        ConstructType type = ConstructManager.getInstance().getConstructType(constructId);
        return type != null ? type.getTags() : Set.of();
    }
}
