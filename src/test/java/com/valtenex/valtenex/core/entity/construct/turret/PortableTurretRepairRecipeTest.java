/*
 * Looks up crafting recipes through the server's recipe manager for a 3x3 grid. A damaged pack
 * with two turret parts must craft a pack that has no stored health, while the input stack keeps
 * its own health. A grid with no part, with a stick, or with an undamaged pack must find no
 * recipe.
 */
package com.valtenex.valtenex.core.entity.construct.turret;

import com.valtenex.valtenex.items.ModItems;
import com.valtenex.valtenex.items.PortableTurretPackItem;

import host.server.HostServer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J13: a damaged pack plus turret parts crafts a full-health pack; other grids do not match. */
class PortableTurretRepairRecipeTest {

    @Test
    void damagedPackAndPartsCraftAFullPack() {
        HostServer host = TurretTestHost.start();
        try {
            ItemStack damaged = new ItemStack(ModItems.PORTABLE_TURRET_PACK.get());
            PortableTurretPackItem.setHealthData(damaged, 7.5F, 30.0F);
            ItemStack part = new ItemStack(ModItems.TURRET_PART.get());

            ItemStack result = craft(host, damaged, part, part);
            assertTrue(result.is(ModItems.PORTABLE_TURRET_PACK.get()));
            // The result counts as full because it has no stored health data at all, not because
            // it holds a value of 30.
            assertFalse(PortableTurretPackItem.hasStoredHealth(result), "a full pack carries no health data");
            // The same damaged stack is reused in later grids, which relies on assemble leaving it
            // unchanged.
            assertEquals(7.5F, PortableTurretPackItem.getStoredHealth(damaged), 1.0E-4F, "the input is left as it was");

            assertTrue(craft(host, damaged).isEmpty(), "no part");
            assertTrue(craft(host, damaged, part, new ItemStack(Items.STICK)).isEmpty(), "a foreign item");
            // The full result from the first craft stands in as the undamaged pack.
            assertTrue(craft(host, result, part).isEmpty(), "an undamaged pack");
        } finally {
            host.stop();
        }
    }

    /**
     * Fills a 3x3 grid row by row from the top left, pads the rest with empty stacks up to 9, and
     * returns the first matching crafting recipe's assembled output. It returns an empty stack
     * when nothing matches.
     */
    private static ItemStack craft(HostServer host, ItemStack... stacks) {
        List<ItemStack> grid = new ArrayList<>(List.of(stacks));
        while (grid.size() < 9) {
            grid.add(ItemStack.EMPTY);
        }
        CraftingInput input = CraftingInput.of(3, 3, grid);
        return host.server.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, host.player().level())
                .map(r -> r.value().assemble(input, host.server.registryAccess())).orElse(ItemStack.EMPTY);
    }
}
