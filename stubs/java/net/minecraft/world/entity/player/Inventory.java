// Stand-in for net.minecraft.world.entity.player.Inventory (Minecraft 1.21.1), not the game's code: 36 main slots (0-8 the hotbar), 4 armour slots and the off hand.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final ItemStack[] items = new ItemStack[36];
    public final ItemStack[] armor = new ItemStack[4];
    public final ItemStack[] offhand = new ItemStack[1];
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(items, ItemStack.EMPTY);
        Arrays.fill(armor, ItemStack.EMPTY);
        Arrays.fill(offhand, ItemStack.EMPTY);
    }

    public ItemStack getSelected() { return items[selected]; }

    /** Each stack with its slot, numbered as the game saves them: 0-35 the main slots, 100-103 the armour, 150 the off hand. */
    public ListTag save(ListTag list) {
        for (int i = 0; i < items.length; i++) save(list, i, items[i]);
        for (int i = 0; i < armor.length; i++) save(list, 100 + i, armor[i]);
        save(list, 150, offhand[0]);
        return list;
    }

    private void save(ListTag list, int slot, ItemStack stack) {
        if (stack.isEmpty()) return;
        CompoundTag tag = (CompoundTag) stack.save(player.level().registryAccess());
        tag.putByte("Slot", (byte) slot);
        list.add(tag);
    }

    /** Puts the saved stacks back in their slots; the others are emptied. */
    public void load(ListTag list) {
        Arrays.fill(items, ItemStack.EMPTY);
        Arrays.fill(armor, ItemStack.EMPTY);
        Arrays.fill(offhand, ItemStack.EMPTY);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            int slot = tag.getByte("Slot") & 255;
            ItemStack stack = ItemStack.parseOptional(player.level().registryAccess(), tag);
            if (slot < items.length) {
                items[slot] = stack;
            } else if (slot >= 100 && slot < 100 + armor.length) {
                armor[slot - 100] = stack;
            } else if (slot == 150) {
                offhand[0] = stack;
            }
        }
    }

    /**
     * Only the 36 main slots here; the game counts armour and off hand too, 41 in all.
     */
    public int getContainerSize() { return items.length; }

    public ItemStack getItem(int slot) { return items[slot]; }

    public void setItem(int slot, ItemStack stack) { items[slot] = stack; }

    /** Merges into stacks of the same item and components up to their max size, then fills empty slots; true when all of it fitted. */
    public boolean add(ItemStack stack) {
        // Unlike the game, merging never tries the selected slot or off hand first; slots go in
        // order 0-35.
        for (int i = 0; i < items.length && !stack.isEmpty(); i++) {
            ItemStack s = items[i];
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack) && s.getCount() < s.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
                s.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < items.length && !stack.isEmpty(); i++) {
            if (items[i].isEmpty()) {
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                items[i] = stack.copyWithCount(moved);
                stack.shrink(moved);
            }
        }
        return stack.isEmpty();
    }
}
