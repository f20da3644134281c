// Stand-in for net.minecraft.world.inventory.AbstractFurnaceMenu (Minecraft 1.21.1), not the game's code: a furnace's menu; shift-clicking a stack in sends it to the input slot if it can smelt, else to the fuel slot if it burns.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;

public abstract class AbstractFurnaceMenu {
    protected final AbstractFurnaceBlockEntity furnace;

    protected AbstractFurnaceMenu(AbstractFurnaceBlockEntity furnace) {
        this.furnace = furnace;
    }

    protected boolean canSmelt(ItemStack stack) {
        return !AbstractFurnaceBlockEntity.getSmeltingResult(stack).isEmpty();
    }

    protected boolean isFuel(ItemStack stack) {
        return AbstractFurnaceBlockEntity.isFuel(stack);
    }

    /** Moves as much of the stack as fits into the slot it belongs in; returns what is left over. */
    public ItemStack quickMoveIn(ItemStack stack) {
        int slot = canSmelt(stack) ? AbstractFurnaceBlockEntity.SLOT_INPUT : isFuel(stack) ? AbstractFurnaceBlockEntity.SLOT_FUEL : -1;
        if (slot < 0 || stack.isEmpty()) return stack;
        ItemStack present = furnace.getItem(slot);
        if (present.isEmpty()) {
            // Fills an empty slot with the whole stack without checking the slot's limit, unlike
            // the game's menu, which caps what goes into a slot.
            furnace.setItem(slot, stack.copy());
            return ItemStack.EMPTY;
        }
        if (!ItemStack.isSameItemSameComponents(present, stack)) return stack;
        int moved = Math.min(stack.getCount(), present.getMaxStackSize() - present.getCount());
        present.grow(moved);
        ItemStack rest = stack.copy();
        rest.shrink(moved);
        return rest.isEmpty() ? ItemStack.EMPTY : rest;
    }
}
