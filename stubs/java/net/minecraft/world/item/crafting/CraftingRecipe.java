// Stand-in for net.minecraft.world.item.crafting.CraftingRecipe (Minecraft 1.21.1), not the game's code: a recipe of the crafting grid.
package net.minecraft.world.item.crafting;

public interface CraftingRecipe extends Recipe<CraftingInput> {
    CraftingBookCategory category();

    @Override
    default RecipeType<?> getType() {
        return RecipeType.CRAFTING;
    }
}
