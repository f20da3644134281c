/*
 * Writes a defs.json into a temporary data pack that names raw iron as a special mechanic item,
 * then reloads with that pack. It checks that raw iron gains the pool tag and iron ingot does not,
 * and that a later plain reload keeps the tag. It then crafts in a 3x3 grid: one raw iron alone
 * must give a token, while two raw iron, a non-pool item, or the token itself must give nothing.
 * The server is stopped in finally, so a failed assertion still shuts it down.
 */
package com.valtenex.valtenex.core.random_build;

import com.valtenex.valtenex.items.ModItems;

import host.Host;
import host.launch.Launch;
import host.server.HostServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J14: pool items (defs special mechanic items) get the pool tag on every tag reload and refund alone into the token. */
class PoolRefundTest {

    @Test
    void poolItemAloneCraftsIntoTheToken(@TempDir Path pack) throws Exception {
        Host.load(Launch.isClient());
        HostServer host = HostServer.create(new MinecraftServer(HostServer.registryAccess()) {
        });
        try {
            // The file goes under data/valtenex/ inside the pack root, which is the data pack
            // layout for the valtenex namespace.
            Path file = pack.resolve("data/valtenex/defs.json");
            Files.createDirectories(file.getParent());
            Files.writeString(file, "{\"special_mechanic_items\": {\"minecraft:raw_iron\": {\"mechanic_sets\": [\"turret_counter_artillery_items\"]}}}");
            host.run("reload " + pack);
            assertTrue(Items.RAW_IRON.builtInRegistryHolder().is(RandomBuildManager.RANDOM_BUILD_POOL_TAG));
            assertFalse(Items.IRON_INGOT.builtInRegistryHolder().is(RandomBuildManager.RANDOM_BUILD_POOL_TAG));
            // This reload has no pack argument, so the tag must still hold on a second reload.
            host.run("reload");
            assertTrue(Items.RAW_IRON.builtInRegistryHolder().is(RandomBuildManager.RANDOM_BUILD_POOL_TAG), "rebound after a reload");

            ItemStack result = craft(host, new ItemStack(Items.RAW_IRON));
            assertTrue(result.is(ModItems.RANDOM_BUILD_TOKEN.get()));
            // The crafted token must be a different object from the stack getTokenStack returns.
            assertNotSame(result, RandomBuildManager.getTokenStack());
            assertTrue(craft(host, new ItemStack(Items.RAW_IRON), new ItemStack(Items.RAW_IRON)).isEmpty());
            assertTrue(craft(host, new ItemStack(Items.IRON_INGOT)).isEmpty());
            // The token does not craft back into itself, so a player cannot use the recipe in a
            // loop.
            assertTrue(craft(host, RandomBuildManager.getTokenStack()).isEmpty());
        } finally {
            host.stop();
        }
    }

    /** A 3x3 grid holding the stacks in its first slots; the result, or empty when no recipe matches. */
    private static ItemStack craft(HostServer host, ItemStack... stacks) {
        // The stacks are copied into an ArrayList because List.of is immutable. Padding with EMPTY
        // up to 9 fills the first slots in row order and leaves the rest empty.
        List<ItemStack> grid = new ArrayList<>(List.of(stacks));
        while (grid.size() < 9) {
            grid.add(ItemStack.EMPTY);
        }
        CraftingInput input = CraftingInput.of(3, 3, grid);
        Optional<RecipeHolder<CraftingRecipe>> recipe =
                host.server.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, host.player().level());
        // getRecipeFor gives the matching recipe, if any. assemble then builds the result from the
        // same input, and a missing recipe maps to EMPTY.
        return recipe.map(r -> r.value().assemble(input, host.server.registryAccess())).orElse(ItemStack.EMPTY);
    }
}
