/*
 * Wraps the town1 template as a piece that is either created at a position or reloaded from save
 * data, with both paths using one settings factory so a reloaded piece places exactly like a fresh
 * one.
 */
package com.valtenex.valtenex.core.world;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.TemplateStructurePiece;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * A single-template piece that places valtenex:town1 with no rotation, no mirror and no entities.
 */
public class Town1Piece extends TemplateStructurePiece {
    private static final ResourceLocation TEMPLATE =
            ResourceLocation.fromNamespaceAndPath("valtenex", "town1");

    public Town1Piece(StructureTemplateManager manager, BlockPos pos) {
        super(ModWorldgen.TOWN1_PIECE.get(), 0, manager, TEMPLATE, "town1", settings(), pos);
    }

    /**
     * The superclass restores the template and position from the tag and asks the lambda for
     * settings, which ignores its argument.
     */
    public Town1Piece(StructureTemplateManager manager, CompoundTag tag) {
        super(ModWorldgen.TOWN1_PIECE.get(), tag, manager, s -> settings());
    }

    private static StructurePlaceSettings settings() {
        return new StructurePlaceSettings()
                .setRotation(Rotation.NONE)
                .setMirror(Mirror.NONE)
                .setIgnoreEntities(true);
    }

    /**
     * Data markers inside the template have no placement effect.
     */
    @Override
    protected void handleDataMarker(String marker, BlockPos pos, ServerLevelAccessor level,
                                    RandomSource random, BoundingBox chunkBox) {
    }
}
