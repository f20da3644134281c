// Stand-in for net.minecraft.world.item.crafting.CraftingBookCategory (Minecraft 1.21.1), not the game's code: recipe book tabs.
package net.minecraft.world.item.crafting;

public enum CraftingBookCategory {
    BUILDING, REDSTONE, EQUIPMENT, MISC
}
