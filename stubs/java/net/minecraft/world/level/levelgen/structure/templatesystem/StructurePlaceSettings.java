// Stand-in for net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings (Minecraft 1.21.1), not the game's code: how a template is placed (rotation, mirror, entities, clip box).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import javax.annotation.Nullable;

import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Keeps only rotation, mirror, an entity flag and a clip box; the game's settings also hold
 * processors, a rotation pivot and a random source.
 */
public class StructurePlaceSettings {
    private Rotation rotation = Rotation.NONE;
    private Mirror mirror = Mirror.NONE;
    private boolean ignoreEntities;
    @Nullable
    private BoundingBox boundingBox;

    public StructurePlaceSettings setRotation(Rotation rotation) {
        this.rotation = rotation;
        return this;
    }

    public StructurePlaceSettings setMirror(Mirror mirror) {
        this.mirror = mirror;
        return this;
    }

    public StructurePlaceSettings setIgnoreEntities(boolean ignore) {
        this.ignoreEntities = ignore;
        return this;
    }

    public StructurePlaceSettings setBoundingBox(@Nullable BoundingBox box) {
        this.boundingBox = box;
        return this;
    }

    public Rotation getRotation() {
        return rotation;
    }

    public Mirror getMirror() {
        return mirror;
    }

    @Nullable
    public BoundingBox getBoundingBox() {
        return boundingBox;
    }
}
