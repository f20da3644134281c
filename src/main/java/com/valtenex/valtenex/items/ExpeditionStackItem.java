package com.valtenex.valtenex.items;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** 远征物品: 按 NBT {@code ExpeditionSingle} 切换堆叠行为。 */
final class ExpeditionStackItem extends Item {

    ExpeditionStackItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        // The custom data is checked on every call, so setting or clearing ExpeditionSingle changes
        // the limit of an existing stack immediately. Stacks without it keep the default.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getBoolean("ExpeditionSingle") ? 1 : super.getMaxStackSize(stack);
    }
}
