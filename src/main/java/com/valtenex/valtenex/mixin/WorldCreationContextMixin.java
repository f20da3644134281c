/*
 * Injects at the start of WorldCreationContext.worldSettingsStability and cancels the call, so the
 * method returns Lifecycle.stable() whatever the world settings contain.
 */
package com.valtenex.valtenex.mixin;

import com.mojang.serialization.Lifecycle;

import net.minecraft.client.gui.screens.worldselection.WorldCreationContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 世界创建时始终把世界设置的生命周期视为 {@code stable}, 不再按 {@code experimental} 处理。
 */
@Mixin(WorldCreationContext.class)
public abstract class WorldCreationContextMixin {

    @Inject(
        method = "worldSettingsStability",
        at = @At("HEAD"),
        cancellable = true
    )
    private void valtenex$stableWorldSettings(CallbackInfoReturnable<Lifecycle> cir) {
        // Setting a return value on a cancellable HEAD injection ends the call here, so none of
        // the original method body runs.
        cir.setReturnValue(Lifecycle.stable());
    }
}
