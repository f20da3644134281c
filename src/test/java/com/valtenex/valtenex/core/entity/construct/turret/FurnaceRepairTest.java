/*
 * Runs a vanilla furnace with a damaged portable turret pack in the input slot and coal as fuel.
 * Each lit tick adds 0.1 HP of stored health, split across the stack's count, and a fully repaired
 * stack moves to the output slot. A plain ore input still smelts to an ingot in the same furnace.
 */
package com.valtenex.valtenex.core.entity.construct.turret;

import com.valtenex.valtenex.items.ModItems;
import com.valtenex.valtenex.items.PortableTurretPackItem;

import host.server.HostServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.inventory.FurnaceMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J12: a damaged pack with fuel in a furnace is repaired 0.1 HP per lit tick (shared by a stack) and moves to the output when full; ore still smelts. */
class FurnaceRepairTest {

    @Test
    void furnaceRepairsDamagedPackAndStillSmeltsOre() {
        HostServer host = TurretTestHost.start();
        try {
            ServerLevel level = host.server.overworld();
            BlockPos pos = new BlockPos(3, level.getMinBuildHeight() + 5, 3);
            level.setBlock(pos, Blocks.FURNACE.defaultBlockState(), 3);
            AbstractFurnaceBlockEntity furnace = (AbstractFurnaceBlockEntity) level.getBlockEntity(pos);
            // The menu is used only for quickMoveIn, which routes a stack into the slot the
            // furnace menu accepts it into.
            FurnaceMenu menu = new FurnaceMenu(furnace);

            ItemStack pack = new ItemStack(ModItems.PORTABLE_TURRET_PACK.get());
            // The pack stores 28 of 30 health, so it needs 2 HP, which is 20 lit ticks at 0.1 per
            // tick.
            PortableTurretPackItem.setHealthData(pack, 28.0F, 30.0F);
            // An empty remainder shows that the whole pack was accepted.
            assertTrue(menu.quickMoveIn(pack).isEmpty(), "the menu lets a damaged pack into the input slot");
            menu.quickMoveIn(new ItemStack(Items.COAL));
            host.tick(10);
            // Slot 0 is the furnace input. After 10 lit ticks the pack has gained 10 × 0.1 = 1.0,
            // reaching 29.
            assertEquals(29.0F, PortableTurretPackItem.getStoredHealth(furnace.getItem(0)), 1.0E-3F);
            host.tick(10);
            // Ten more ticks bring it to 30. A full pack leaves the input, and slot 2, the output,
            // holds it without damage.
            assertTrue(furnace.getItem(0).isEmpty());
            assertTrue(furnace.getItem(2).is(ModItems.PORTABLE_TURRET_PACK.get()));
            assertTrue(!PortableTurretPackItem.isTurretDamaged(furnace.getItem(2)));

            // Two packs in one stack share one health, so each step is shared: no free repairs.
            furnace.setItem(2, ItemStack.EMPTY);
            ItemStack packs = new ItemStack(ModItems.PORTABLE_TURRET_PACK.get(), 2);
            // With two packs at 29 of 30, each tick's 0.1 is shared, so 10 ticks add 1.0 / 2 =
            // 0.5, giving 29.5.
            PortableTurretPackItem.setHealthData(packs, 29.0F, 30.0F);
            furnace.setItem(0, packs);
            host.tick(10);
            assertEquals(29.5F, PortableTurretPackItem.getStoredHealth(furnace.getItem(0)), 1.0E-3F);
            // Twenty more ticks add another 1.0 / 2 = 1.0, which reaches full, so both packs move
            // to the output together.
            host.tick(20);
            assertEquals(2, furnace.getItem(2).getCount());

            furnace.setItem(2, ItemStack.EMPTY);
            menu.quickMoveIn(new ItemStack(Items.RAW_IRON));
            // The output slot is cleared first so the ingot has room, and COOK_TIME + 1 ticks
            // gives a full cook cycle.
            host.tick(AbstractFurnaceBlockEntity.COOK_TIME + 1);
            assertTrue(furnace.getItem(2).is(Items.IRON_INGOT), "other inputs smelt as usual");
        } finally {
            host.stop();
        }
    }
}
