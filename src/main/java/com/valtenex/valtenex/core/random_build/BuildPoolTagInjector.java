/*
 * On each tag reload, walks every registered item and, for each one RandomBuildManager admits to
 * the pool but whose built-in holder lacks the pool tag, rebinds that holder with its existing
 * tags plus the pool tag through a mixin accessor. Items already carrying the tag are left
 * untouched.
 */
package com.valtenex.valtenex.core.random_build;

import com.valtenex.valtenex.mixin.HolderReferenceAccessor;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.TagsUpdatedEvent;

/**
 * 标签更新时，为满足 {@link RandomBuildManager#isRandomBuildPoolItem} 准入条件的物品
 * 在其 builtin 持有者上补挂 {@link RandomBuildManager#RANDOM_BUILD_POOL_TAG}。
 * <p>
 * 已带有该标签的物品跳过；其余物品保留原有标签并追加该标签后重新绑定。
 */
@EventBusSubscriber(modid = "valtenex")
public class BuildPoolTagInjector {

    private BuildPoolTagInjector() {
    }

    @SubscribeEvent
    public static void onTagsUpdated(TagsUpdatedEvent event) {
        for (Item item : BuiltInRegistries.ITEM) {
            if (!RandomBuildManager.isRandomBuildPoolItem(item)) {
                continue;
            }
            Holder.Reference<Item> holder = item.builtInRegistryHolder();
            if (holder.tags().anyMatch(t -> t == RandomBuildManager.RANDOM_BUILD_POOL_TAG)) {
                continue; // 已有该标签，无需注入
            }
            // Copy the current tags into a mutable set first, so the rebind replaces the holder's
            // tag set without dropping any tag it already had.
            Set<TagKey<Item>> merged = holder.tags().collect(Collectors.toCollection(HashSet::new));
            merged.add(RandomBuildManager.RANDOM_BUILD_POOL_TAG);
            ((HolderReferenceAccessor) holder).valtenex$bindTags(merged);
        }
    }
}
