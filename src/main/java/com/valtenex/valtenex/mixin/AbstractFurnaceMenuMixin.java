/*
 * Makes the furnace menu treat a stack that PortableTurretPackItem.canFurnaceRepair accepts as
 * smeltable, so the menu's smeltable check admits the pack for the input slot.
 */
package com.valtenex.valtenex.mixin;

import com.valtenex.valtenex.items.PortableTurretPackItem;

import net.minecraft.world.inventory.AbstractFurnaceMenu;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractFurnaceMenu.class)
public abstract class AbstractFurnaceMenuMixin {
    @Inject(method = "canSmelt", at = @At("HEAD"), cancellable = true)
    private void valtenex$allowDamagedPortableTurretPack(
            ItemStack stack, CallbackInfoReturnable<Boolean> cir
    ) {
        // Only a true result is forced; for every other stack the vanilla check runs unchanged.
        if (PortableTurretPackItem.canFurnaceRepair(stack)) {
            cir.setReturnValue(true);
        }
    }
}
