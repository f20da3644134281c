/*
 * Gives the island dimension fixed lighting and time. Each injection compares the level's
 * dimension key with IslandTeleporter.ISLAND_DIMENSION and, on a match, returns a constant in
 * place of the vanilla calculation; other dimensions are untouched.
 */
package com.valtenex.valtenex.mixin;

import com.valtenex.valtenex.core.world.IslandTeleporter;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Level.class)
public abstract class LevelMixin {
    @Inject(method = "getSkyDarken", at = @At("HEAD"), cancellable = true)
    private void valtenex$islandSkyDarken(CallbackInfoReturnable<Integer> cir) {
        Level level = (Level) (Object) this;
        if (level.dimension().equals(IslandTeleporter.ISLAND_DIMENSION)) {
            // Setting the return value cancels the vanilla calculation, so this dimension's sky
            // darkness never changes with time.
            cir.setReturnValue(8);
        }
    }

    @Inject(method = "getDayTime", at = @At("HEAD"), cancellable = true)
    private void valtenex$islandDayTime(CallbackInfoReturnable<Long> cir) {
        Level level = (Level) (Object) this;
        if (level.dimension().equals(IslandTeleporter.ISLAND_DIMENSION)) {
            // The day time is returned as a constant, so the island's clock stays fixed however
            // many ticks pass.
            cir.setReturnValue(16000L);
        }
    }
}
