/*
 * Checks that the expedition item's max stack size is 1 while its custom data holds
 * ExpeditionSingle as true, and 64 when the flag is false.
 */
package com.valtenex.valtenex.items;

import host.Host;
import host.launch.Launch;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** J15: the registered expedition item stacks to 1 while its stack carries ExpeditionSingle, and as usual otherwise. */
class ExpeditionStackItemTest {

    @Test
    void singleFlagLimitsTheStack() {
        Host.load(Launch.isClient());
        ItemStack stack = new ItemStack(ModItems.EXPEDITION_STACK.get());
        int usual = stack.getMaxStackSize();
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("ExpeditionSingle", true);
        // The component is set again after each edit of the tag; the stack's size is read after
        // this call.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        assertEquals(1, stack.getMaxStackSize());
        // The flag is set to false rather than removed, and that alone must restore the usual size
        // of 64.
        tag.putBoolean("ExpeditionSingle", false);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        assertEquals(usual, stack.getMaxStackSize());
        assertEquals(64, usual);
    }
}
