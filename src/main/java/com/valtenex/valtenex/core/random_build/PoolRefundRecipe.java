/*
 * A special crafting recipe that turns exactly one pool-tagged item into a token; matching scans
 * the grid instead of using declared ingredients. One shared INSTANCE backs both codecs and the
 * serializer, so the recipe carries no data of its own.
 */
package com.valtenex.valtenex.core.random_build;

import com.valtenex.valtenex.registry.ModRecipes;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * 退还配方：合成格中仅放一件带 {@link RandomBuildManager#RANDOM_BUILD_POOL_TAG} 标签的物品（token 本身除外）时，
 * 产出一张 token（{@link RandomBuildManager#getTokenStack()}）。
 * <p>
 * 本配方不声明具体材料，匹配靠物品标签判定。
 */
public class PoolRefundRecipe implements CraftingRecipe {

    /**
     * Single shared instance; every decode returns this same object.
     */
    public static final PoolRefundRecipe INSTANCE = new PoolRefundRecipe();

    /**
     * Unit codecs write nothing and always decode to INSTANCE, so any recipe entry using this
     * serializer yields the same recipe.
     */
    public static final MapCodec<PoolRefundRecipe> CODEC = MapCodec.unit(INSTANCE);
    public static final StreamCodec<RegistryFriendlyByteBuf, PoolRefundRecipe> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // found holds the only non-empty stack seen so far; meeting a second one ends the scan,
        // e.g. a sword plus a stick is rejected when the stick is reached.
        ItemStack found = ItemStack.EMPTY;
        for (ItemStack s : input.items()) {
            if (s.isEmpty()) {
                continue;
            }
            if (!found.isEmpty()) {
                return false; // 两件及以上物品 → 不是单物品,不接
            }
            found = s;
        }
        if (found.isEmpty()) {
            return false; // 合成格为空,不接
        }
        Item item = found.getItem();
        // Checked before the tag test, so the token is refused even if it carries the pool tag
        // itself.
        if (RandomBuildManager.isTokenItem(item)) {
            return false; // token 本身不可退还
        }
        // Tests the built-in holder, the same holder BuildPoolTagInjector adds the pool tag to, so
        // injected items match here after a tag reload.
        return item.builtInRegistryHolder().is(RandomBuildManager.RANDOM_BUILD_POOL_TAG);
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        // The result does not depend on which item was put in: every refund yields the token
        // stack.
        return RandomBuildManager.getTokenStack();
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return RandomBuildManager.getTokenStack();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // True for any grid with at least one slot, e.g. the 2×2 inventory grid gives 4.
        return width * height >= 1; // 任意尺寸
    }

    @Override
    public CraftingBookCategory category() {
        return CraftingBookCategory.MISC;
    }

    @Override
    public boolean isSpecial() {
        // Marked special, so the recipe book does not list it; it has no fixed ingredients to
        // show.
        return true;
    }

    @Override
    public RecipeSerializer<? extends PoolRefundRecipe> getSerializer() {
        // Must return the registered POOL_REFUND serializer, which is what hands out the shared
        // codecs below.
        return ModRecipes.POOL_REFUND.get();
    }

    @Override
    public RecipeType<CraftingRecipe> getType() {
        return RecipeType.CRAFTING;
    }

    public static class Serializer implements RecipeSerializer<PoolRefundRecipe> {
        @Override
        public MapCodec<PoolRefundRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, PoolRefundRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
