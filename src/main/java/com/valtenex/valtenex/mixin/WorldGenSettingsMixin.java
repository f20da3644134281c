/*
 * Injects at the head of WorldGenSettings.guardExperimental. When the dimension map contains the
 * valtenex:island stem, the method returns a stable success result at once. Otherwise it falls
 * through to the original method, which runs unchanged. A static flag keeps the log line to the
 * first matching call.
 */
package com.valtenex.valtenex.mixin;

import com.valtenex.valtenex.valtenex;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Lifecycle;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.WorldGenSettings;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 维度表包含 {@code valtenex:island} 时, 让 guardExperimental 直接返回
 * {@code DataResult.success(settings, Lifecycle.stable())}, 不再把实验性设置当作警告处理。仅在"确实包含该维度"时生效,
 * 不影响无关世界。首次生效时记录一条日志。
 */
@Mixin(WorldGenSettings.class)
public abstract class WorldGenSettingsMixin {

    private static final ResourceKey<LevelStem> VALTENEX_ISLAND =
        ResourceKey.create(Registries.LEVEL_STEM, ResourceLocation.fromNamespaceAndPath("valtenex", "island"));

    /**
     * Set on the first match and never reset, so later matches skip logging.
     */
    private static boolean valtenex$loggedStable;

    @Inject(
        method = "guardExperimental",
        at = @At("HEAD"),
        cancellable = true
    )
    private void valtenex$stableLifecycleForIslandDimension(CallbackInfoReturnable<DataResult<WorldGenSettings>> cir) {
        // The cast goes through Object because the compiler types this as the mixin class, which
        // Mixin merges into WorldGenSettings at runtime.
        WorldGenSettings self = (WorldGenSettings) (Object) this;
        if (self.dimensions() != null && self.dimensions().containsKey(VALTENEX_ISLAND)) {
            if (!valtenex$loggedStable) {
                valtenex$loggedStable = true;
                valtenex.LOGGER.info(
                    "[worldgen] 维度表包含 valtenex:island，实验性设置 lifecycle 按 stable 处理（不弹警告）"
                );
            }
            // Returning here cancels the original method, so its own lifecycle checks never run.
            cir.setReturnValue(DataResult.success(self, Lifecycle.stable()));
        }
    }
}
