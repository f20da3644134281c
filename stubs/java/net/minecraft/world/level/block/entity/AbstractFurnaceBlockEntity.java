// Stand-in for net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity (Minecraft 1.21.1), not the game's code: input, fuel and output slots, burn and cook timers, and the smelting tick.
package net.minecraft.world.level.block.entity;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AbstractFurnaceBlockEntity extends BlockEntity {
    public static final int SLOT_INPUT = 0;
    public static final int SLOT_FUEL = 1;
    public static final int SLOT_RESULT = 2;
    public static final int COOK_TIME = 200;

    protected NonNullList<ItemStack> items = NonNullList.withSize(3, ItemStack.EMPTY);
    int litTime;
    int litDuration;
    int cookingProgress;
    int cookingTotalTime;

    protected AbstractFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    /** The host's smelting recipes: input item to result item. */
    private static Map<Item, Item> smelting() {
        // Only these five recipes exist in this stub; the game looks smelting recipes up in the
        // level's recipe manager, which data packs can change.
        return Map.of(Items.RAW_IRON, Items.IRON_INGOT, Items.RAW_GOLD, Items.GOLD_INGOT, Items.COBBLESTONE, Items.STONE,
                Items.SAND, Items.GLASS, Items.OAK_LOG, Items.CHARCOAL);
    }

    /** Burn ticks per fuel item. */
    private static Map<Item, Integer> fuels() {
        // Only these six items burn in this stub; the game's fuel table holds many more items and
        // item tags.
        return Map.of(Items.COAL, 1600, Items.CHARCOAL, 1600, Items.LAVA_BUCKET, 20000, Items.OAK_PLANKS, 300,
                Items.OAK_LOG, 300, Items.STICK, 100);
    }

    /** What one input item smelts into, or empty when nothing. */
    public static ItemStack getSmeltingResult(ItemStack input) {
        Item result = input.isEmpty() ? null : smelting().get(input.getItem());
        return result == null ? ItemStack.EMPTY : new ItemStack(result);
    }

    public static boolean isFuel(ItemStack stack) {
        return fuels().containsKey(stack.getItem());
    }

    protected int getBurnDuration(ItemStack fuel) {
        return fuel.isEmpty() ? 0 : fuels().getOrDefault(fuel.getItem(), 0);
    }

    public boolean isLit() {
        return litTime > 0;
    }

    public int getContainerSize() {
        return items.size();
    }

    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    /** Putting a different input in restarts the cooking. */
    public void setItem(int slot, ItemStack stack) {
        ItemStack before = items.get(slot);
        items.set(slot, stack);
        if (slot == SLOT_INPUT && !(ItemStack.isSameItemSameComponents(before, stack) && !before.isEmpty())) {
            // Always 200 in this stub; the game takes the cooking time of the recipe that matches
            // the new input.
            cookingTotalTime = COOK_TIME;
            cookingProgress = 0;
            setChanged();
        }
    }

    /** Whether the result fits in the output slot. */
    private static boolean canBurn(ItemStack result, NonNullList<ItemStack> items) {
        if (result.isEmpty()) return false;
        ItemStack output = items.get(SLOT_RESULT);
        if (output.isEmpty()) return true;
        return ItemStack.isSameItemSameComponents(output, result) && output.getCount() + result.getCount() <= output.getMaxStackSize();
    }

    /**
     * One tick: the burn timer runs down; a new fuel item is burnt when there is something to smelt that fits; while lit,
     * the cook progress rises and at the total the input item becomes its result; unlit, progress falls back by 2.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity furnace) {
        boolean wasLit = furnace.isLit();
        boolean changed = false;
        if (furnace.isLit()) {
            furnace.litTime--;
        }
        ItemStack input = furnace.items.get(SLOT_INPUT);
        ItemStack fuel = furnace.items.get(SLOT_FUEL);
        if (furnace.isLit() || !fuel.isEmpty() && !input.isEmpty()) {
            ItemStack result = getSmeltingResult(input);
            boolean fits = canBurn(result, furnace.items);
            if (!furnace.isLit() && fits) {
                furnace.litTime = furnace.getBurnDuration(fuel);
                furnace.litDuration = furnace.litTime;
                if (furnace.isLit()) {
                    changed = true;
                    if (fuel.hasCraftingRemainingItem()) {
                        furnace.items.set(SLOT_FUEL, fuel.getCraftingRemainingItem());
                    } else {
                        fuel.shrink(1);
                        if (fuel.isEmpty()) furnace.items.set(SLOT_FUEL, ItemStack.EMPTY);
                    }
                }
            }
            if (furnace.isLit() && fits) {
                if (furnace.cookingTotalTime <= 0) furnace.cookingTotalTime = COOK_TIME;
                furnace.cookingProgress++;
                if (furnace.cookingProgress >= furnace.cookingTotalTime) {
                    // Unlike the game, this stub records no used recipe for experience, does not
                    // re-read the total time from the recipe, and never fills a bucket in the fuel
                    // slot with water when wet sponge is smelted.
                    furnace.cookingProgress = 0;
                    ItemStack output = furnace.items.get(SLOT_RESULT);
                    if (output.isEmpty()) {
                        furnace.items.set(SLOT_RESULT, result.copy());
                    } else {
                        output.grow(result.getCount());
                    }
                    input.shrink(1);
                    if (input.isEmpty()) furnace.items.set(SLOT_INPUT, ItemStack.EMPTY);
                    changed = true;
                }
            } else {
                furnace.cookingProgress = 0;
            }
        } else if (furnace.cookingProgress > 0) {
            furnace.cookingProgress = Math.max(0, furnace.cookingProgress - 2);
        }
        if (wasLit != furnace.isLit()) {
            changed = true;
            state = state.setValue(AbstractFurnaceBlock.LIT, furnace.isLit());
            level.setBlock(pos, state, 3);
        }
        if (changed) {
            furnace.setChanged();
        }
    }
}
