/*
 * Takes over a furnace's server tick whenever PortableTurretPackItem reports repair health for the
 * input stack, so fuel restores the pack's health instead of smelting it. The static handler casts
 * the block entity to this mixin to reach its shadowed slots and timers. It lights new fuel only
 * when the output slot is empty and the flame is out. Each lit tick applies one repair step and
 * maps the health onto the progress arrow. A fully repaired pack is moved to the output. Once the
 * handler gets past its null check, it always cancels the vanilla tick, so the two never run in
 * the same tick.
 */
package com.valtenex.valtenex.mixin;

import com.valtenex.valtenex.core.entity.construct.turret.PortableTurretRepairMath;
import com.valtenex.valtenex.items.PortableTurretPackItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractFurnaceBlockEntity.class)
public abstract class AbstractFurnaceBlockEntityMixin {
    @Shadow
    protected NonNullList<ItemStack> items;
    @Shadow
    int litTime;
    @Shadow
    int litDuration;
    @Shadow
    int cookingProgress;
    @Shadow
    int cookingTotalTime;

    @Shadow
    protected abstract int getBurnDuration(ItemStack fuel);

    // Replaces the vanilla furnace tick while a repairable portable turret pack sits in the input slot.
    @Inject(method = "serverTick", at = @At("HEAD"), cancellable = true)
    private static void valtenex$tickPortableTurretRepair(
            Level level,
            BlockPos pos,
            BlockState state,
            AbstractFurnaceBlockEntity blockEntity,
            CallbackInfo ci
    ) {
        // The double cast through Object lets the static injector reach the shadowed fields, which
        // exist on the block entity once the mixin is applied.
        AbstractFurnaceBlockEntityMixin self = (AbstractFurnaceBlockEntityMixin) (Object) blockEntity;
        ItemStack input = self.items.get(0);
        // A null result means this handler does not apply, and returning without cancelling leaves
        // the tick to vanilla.
        PortableTurretPackItem.RepairHealth health = PortableTurretPackItem.getRepairHealth(input);
        if (health == null) {
            return;
        }

        // The lit state is captured before the decrement so the block's LIT property is rewritten
        // only when the flame actually turns on or off this tick.
        boolean wasLit = self.litTime > 0;
        boolean changed = false;
        if (self.litTime > 0) {
            self.litTime--;
        }

        ItemStack fuel = self.items.get(1);
        boolean outputEmpty = self.items.get(2).isEmpty();
        // Fuel is lit only while the output is empty, so a repaired pack left in the output stops
        // both fuel use and repair.
        if (outputEmpty && self.litTime <= 0 && !fuel.isEmpty()) {
            int burnDuration = self.getBurnDuration(fuel);
            if (burnDuration > 0) {
                self.litTime = burnDuration;
                self.litDuration = burnDuration;
                // Fuel with a remainder item has its whole slot replaced by that remainder instead
                // of being shrunk.
                if (fuel.hasCraftingRemainingItem()) {
                    self.items.set(1, fuel.getCraftingRemainingItem());
                } else {
                    fuel.shrink(1);
                    if (fuel.isEmpty()) {
                        self.items.set(1, fuel.getCraftingRemainingItem());
                    }
                }
                changed = true;
            }
        }

        if (outputEmpty && self.litTime > 0) {
            float repairedHealth = PortableTurretRepairMath.computeFurnaceStepHealth(
                    health.current(),
                    health.max(),
                    1
            );
            // Packs in one stack share their health, so the step is shared by them all: a stack
            // takes the time and fuel of repairing its packs one by one.
            repairedHealth = health.current() + (repairedHealth - health.current()) / input.getCount();
            // The stored health moves by the step divided by the stack size; for example, from 10
            // the step gives 14, and a stack of 2 gets 10 + 4 / 2 = 12.
            PortableTurretPackItem.setHealthData(input, repairedHealth, health.max());
            changed = true;
            // The total time is fixed at 200, so the progress arrow shows the health fraction
            // scaled to 200 rather than a cooking duration.
            self.cookingTotalTime = 200;
            if (PortableTurretRepairMath.isDamaged(true, repairedHealth, health.max())) {
                self.cookingProgress = PortableTurretRepairMath.computeFurnaceProgress(
                        repairedHealth,
                        health.max(),
                        self.cookingTotalTime
                );
            } else {
                // Once the pack is no longer damaged, the whole input stack moves to the output,
                // which outputEmpty guaranteed was empty.
                self.cookingProgress = 0;
                self.items.set(2, input);
                self.items.set(0, ItemStack.EMPTY);
            }
        } else if (self.cookingProgress > 0) {
            // When no repair step runs, the arrow falls back by 2 per tick and stops at zero.
            self.cookingProgress = Math.max(0, self.cookingProgress - 2);
            changed = true;
        }

        boolean nowLit = self.litTime > 0;
        if (wasLit != nowLit) {
            changed = true;
            state = state.setValue(AbstractFurnaceBlock.LIT, nowLit);
            // Flag 3 notifies neighbours and sends the new lit state to clients.
            level.setBlock(pos, state, 3);
        }
        if (changed) {
            blockEntity.setChanged();
        }
        ci.cancel();
    }
}
