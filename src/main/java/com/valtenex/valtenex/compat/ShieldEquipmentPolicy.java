/*
 * Decides where shield items may go when Curios is loaded and the shield-slot-only option is on.
 * An item is a shield when Config lists shield types for its registry key. With the option off,
 * every check passes. With it on, shields are kept out of core placement and count as curios only
 * as a single item at index 0 of the "shield" slot.
 */
package com.valtenex.valtenex.compat;

import com.valtenex.valtenex.config.Config;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

/** Enforces shield-only placement when the Curios shield-slot-only option is enabled. */
public final class ShieldEquipmentPolicy {
    public static final String SHIELD_SLOT = "shield";

    private ShieldEquipmentPolicy() {
    }

    public static boolean isShieldItem(ItemStack stack) {
        // Null and empty stacks are never shields.
        return stack != null
                && !stack.isEmpty()
                && !Config.getItemShieldTypes(BuiltInRegistries.ITEM.getKey(stack.getItem())).isEmpty();
    }

    public static boolean isShieldSlotOnly() {
        return CuriosCompat.isCuriosLoaded()
                && Config.CURIOS_SHIELD_SLOT_ONLY.get();
    }

    public static boolean canPlaceInCore(ItemStack stack) {
        return !isShieldSlotOnly() || !isShieldItem(stack);
    }

    public static boolean isValidShieldStack(ItemStack stack) {
        // Non-shields always fail here. The single-item limit applies only when shield-slot-only
        // is active.
        return isShieldItem(stack) && (!isShieldSlotOnly() || stack.getCount() == 1);
    }

    /**
     * Non-shields are always effective. A shield stack of 2 at index 0 of "shield" is not.
     */
    public static boolean isEffectiveCurio(ItemStack stack, String identifier, int index) {
        return !isShieldSlotOnly()
                || !isShieldItem(stack)
                || (SHIELD_SLOT.equals(identifier) && index == 0 && stack.getCount() == 1);
    }
}
