/*
 * Defines a special crafting recipe that takes exactly one damaged portable turret pack plus at
 * least one turret part and nothing else, and outputs a single copy of that pack set to full
 * health. matches and assemble share findDamagedPack, so they agree on what qualifies. The recipe
 * carries no data, so one instance is the value of both codecs and the nested serializer hands
 * them out.
 */
package com.valtenex.valtenex.core.entity.construct.turret;

import com.valtenex.valtenex.items.ModItems;
import com.valtenex.valtenex.items.PortableTurretPackItem;
import com.valtenex.valtenex.registry.ModRecipes;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * 便携炮塔修复配方：将一个已损坏的便携炮塔包与炮塔零件放入工作台，可把它修复为满血。
 * 未损坏的包、多于一个包、缺少零件或含有其他物品时不匹配。
 */
public class PortableTurretRepairRecipe implements CraftingRecipe {

    /**
     * The recipe has no fields, so one shared instance is all that decoding needs to produce.
     */
    public static final PortableTurretRepairRecipe INSTANCE = new PortableTurretRepairRecipe();
    /**
     * Unit codecs write nothing and always decode to INSTANCE.
     */
    public static final MapCodec<PortableTurretRepairRecipe> CODEC = MapCodec.unit(INSTANCE);
    public static final StreamCodec<RegistryFriendlyByteBuf, PortableTurretRepairRecipe> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public boolean matches(CraftingInput input, Level level) {
        return !findDamagedPack(input).isEmpty();
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        ItemStack pack = findDamagedPack(input);
        if (pack.isEmpty()) return ItemStack.EMPTY;
        // copyWithCount makes a separate one-item stack, so marking it full health leaves the pack
        // in the grid untouched while its other components carry over.
        ItemStack result = pack.copyWithCount(1);
        PortableTurretPackItem.setFullHealth(result);
        return result;
    }

    private static ItemStack findDamagedPack(CraftingInput input) {
        ItemStack pack = ItemStack.EMPTY;
        boolean hasPart = false;
        for (ItemStack stack : input.items()) {
            // Empty slots are skipped, so slot positions and grid shape do not matter.
            if (stack.isEmpty()) continue;
            if (stack.is(ModItems.PORTABLE_TURRET_PACK.get())) {
                // A second pack rejects the whole grid.
                if (!pack.isEmpty()) return ItemStack.EMPTY; // 多于一个包
                pack = stack;
            } else if (stack.is(ModItems.TURRET_PART.get())) {
                hasPart = true;
            } else {
                // Any item that is neither a pack nor a part rejects the grid.
                return ItemStack.EMPTY;
            }
        }
        // Several parts are allowed; parts without a damaged pack, or a pack without parts, do not
        // match.
        return hasPart && PortableTurretPackItem.isTurretDamaged(pack) ? pack : ItemStack.EMPTY;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        // A plain pack without repaired health; the real output is built in assemble.
        return new ItemStack(ModItems.PORTABLE_TURRET_PACK.get());
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // At least two slots are needed to hold one pack and one part.
        return width * height >= 2;
    }

    @Override
    public CraftingBookCategory category() {
        return CraftingBookCategory.MISC;
    }

    @Override
    public boolean isSpecial() {
        // Special recipes are kept out of the recipe book, since the result depends on the input
        // pack.
        return true;
    }

    @Override
    public RecipeSerializer<? extends PortableTurretRepairRecipe> getSerializer() {
        return ModRecipes.PORTABLE_TURRET_REPAIR.get();
    }

    @Override
    public RecipeType<CraftingRecipe> getType() {
        return RecipeType.CRAFTING;
    }

    public static class Serializer implements RecipeSerializer<PortableTurretRepairRecipe> {
        @Override
        public MapCodec<PortableTurretRepairRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, PortableTurretRepairRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
