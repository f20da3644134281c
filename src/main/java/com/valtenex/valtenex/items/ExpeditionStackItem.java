package com.valtenex.valtenex.items;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** 远征物品: 按 NBT {@code ExpeditionSingle} 切换堆叠行为。 */
final class ExpeditionStackItem extends Item {

    ExpeditionStackItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        // The tag is checked on every call, so setting or clearing ExpeditionSingle changes the
        // limit of an existing stack immediately. Stacks without a tag keep the default.
        return stack.m_41783_() != null && stack.m_41783_().m_128471_("ExpeditionSingle") ? 1 : super.getMaxStackSize(stack);
    }
}
