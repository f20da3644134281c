// Stand-in for net.neoforged.neoforge.entity.PartEntity (NeoForge 21.1), not NeoForge's code: one hit-box part of a multipart entity.
package net.neoforged.neoforge.entity;

import net.minecraft.world.entity.Entity;

public abstract class PartEntity<T extends Entity> extends Entity {
    private final T parent;

    public PartEntity(T parent) {
        super(parent.getType(), parent.level());
        this.parent = parent;
    }

    public T getParent() { return parent; }
}
