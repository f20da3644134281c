// Stand-in for net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext (Minecraft 1.21.1), not the game's code: what saving and loading pieces may use.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * Unlike the game's record, this stub has no resource manager component.
 */
public record StructurePieceSerializationContext(RegistryAccess registryAccess, StructureTemplateManager structureTemplateManager) {
}
