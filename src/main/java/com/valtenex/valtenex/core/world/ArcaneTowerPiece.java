package com.valtenex.valtenex.core.world;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.TemplateStructurePiece;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * A single-template piece for the arcane tower, rebuilt from its saved tag with no rotation, no
 * mirror and no entities, like Town1Piece.
 */
public class ArcaneTowerPiece extends TemplateStructurePiece {

    /**
     * Load constructor: rebuilds a saved piece, so it must not draw anything random or differ from
     * the first placement.
     */
    public ArcaneTowerPiece(StructureTemplateManager manager, CompoundTag tag) {
        // The template name comes from the tag; the settings must match those used at creation.
        super(ModWorldgen.ARCANE_TOWER_PIECE.get(), tag, manager, s -> settings());
    }

    /**
     * A new settings object on every call, so one piece never sees another's changes. Ignoring
     * entities keeps any entities saved in the template out of the world.
     */
    private static StructurePlaceSettings settings() {
        return new StructurePlaceSettings()
                .setRotation(Rotation.NONE)
                .setMirror(Mirror.NONE)
                .setIgnoreEntities(true);
    }

    /**
     * Left empty, so data markers in the template produce nothing.
     */
    @Override
    protected void handleDataMarker(String marker, BlockPos pos, ServerLevelAccessor level,
                                    RandomSource random, BoundingBox chunkBox) {
    }
}
