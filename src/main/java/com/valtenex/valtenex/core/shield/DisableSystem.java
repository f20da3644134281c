package com.valtenex.valtenex.core.shield;

import com.valtenex.valtenex.core.attribute.AttributeManager;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Per-player switch that turns an equipped module off. A disabled item counts as unequipped by
 * every module check.
 */
public final class DisableSystem {

    /**
     * Stored per Item, so all stacks of a disabled item count as disabled together.
     */
    private static final Map<UUID, Set<Item>> DISABLED_ITEMS = new ConcurrentHashMap<>();

    private DisableSystem() {}

    public static boolean isItemDisabled(UUID playerUUID, ItemStack stack) {
        Set<Item> disabled = DISABLED_ITEMS.get(playerUUID);
        // An empty stack is never disabled.
        return disabled != null && !stack.isEmpty() && disabled.contains(stack.getItem());
    }

    /** Switching a module changes what counts as equipped, so the player is recalculated. */
    public static void setItemDisabled(UUID playerUUID, Item item, boolean disabled) {
        // A concurrent key set, since it lives inside a concurrent map.
        Set<Item> set = DISABLED_ITEMS.computeIfAbsent(playerUUID, k -> ConcurrentHashMap.newKeySet());
        // Only a real change triggers a recalculation; repeating the same call does nothing.
        if (disabled ? set.add(item) : set.remove(item)) {
            AttributeManager.markDirty(playerUUID);
        }
    }
}
