package com.valtenex.valtenex.core.random_build;

import com.valtenex.valtenex.core.defs.DefsRuntimeIndex;
import com.valtenex.valtenex.items.ModItems;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The random-build pool: the defs special mechanic items. Each pool item carries
 * {@link #RANDOM_BUILD_POOL_TAG} (bound by BuildPoolTagInjector) and refunds into one token
 * through the pool_refund recipe.
 */
public final class RandomBuildManager {

    /** Interned, so it can be compared with {@code ==}. */
    public static final TagKey<Item> RANDOM_BUILD_POOL_TAG =
            TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("valtenex", "random_build_pool"));

    private RandomBuildManager() {
    }

    public static boolean isRandomBuildPoolItem(Item item) {
        // Membership follows the defs index that is current at call time, not the tag.
        return DefsRuntimeIndex.current().isSpecialMechanicItem(item);
    }

    public static boolean isTokenItem(Item item) {
        // Identity comparison against the single registered token item.
        return item == ModItems.RANDOM_BUILD_TOKEN.get();
    }

    /** A fresh stack on every call, so callers may change it. */
    public static ItemStack getTokenStack() {
        return new ItemStack(ModItems.RANDOM_BUILD_TOKEN.get());
    }
}
