/*
 * Declares deferred registrations for the mod's structure types and structure piece types, and
 * register hands both registers to an event bus. The piece constructors call get() on these
 * suppliers, so those values resolve only after the registers have fired.
 */
package com.valtenex.valtenex.core.world;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds the mod's structure type and piece type registries, under the "valtenex" namespace; both
 * must be attached to the mod bus before registration runs.
 */
public final class ModWorldgen {
    public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(Registries.STRUCTURE_TYPE, "valtenex");
    public static final DeferredRegister<StructurePieceType> STRUCTURE_PIECE_TYPES =
            DeferredRegister.create(Registries.STRUCTURE_PIECE, "valtenex");

    /**
     * The outer lambda is the deferred factory; the inner lambda is the StructureType itself,
     * whose single method returns the codec used to read the structure from data.
     */
    public static final Supplier<StructureType<RuinedTowerStructure>> RUINED_TOWER =
            STRUCTURE_TYPES.register("ruined_tower", () -> () -> RuinedTowerStructure.CODEC);

    public static final Supplier<StructureType<RuinedTowerStructure>> ARCANE_TOWER =
            STRUCTURE_TYPES.register("arcane_tower", () -> () -> RuinedTowerStructure.CODEC);

    /**
     * Each piece type is a loader that rebuilds a saved piece from its tag; template pieces also
     * pull the template manager from the context.
     */
    public static final Supplier<StructurePieceType> ARCANE_TOWER_PIECE =
            STRUCTURE_PIECE_TYPES.register("arcane_tower",
                    () -> (ctx, tag) -> new ArcaneTowerPiece(ctx.structureTemplateManager(), tag));

    public static final Supplier<StructureType<Town1Structure>> TOWN1 =
            STRUCTURE_TYPES.register("town1", () -> () -> Town1Structure.CODEC);
    public static final Supplier<StructurePieceType> TOWN1_PIECE =
            STRUCTURE_PIECE_TYPES.register("town1",
                    () -> (ctx, tag) -> new Town1Piece(ctx.structureTemplateManager(), tag));

    /**
     * The ruined tower piece keeps its anchor and seed in the tag, so it takes nothing from the
     * context.
     */
    public static final Supplier<StructurePieceType> RUINED_TOWER_PIECE =
            STRUCTURE_PIECE_TYPES.register("ruined_tower",
                    () -> (ctx, tag) -> new RuinedTowerPiece(tag));

    private ModWorldgen() {
    }

    public static void register(IEventBus bus) {
        STRUCTURE_TYPES.register(bus);
        STRUCTURE_PIECE_TYPES.register(bus);
    }
}
