package com.valtenex.valtenex.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.valtenex.valtenex.client.effect.projectile.ProjectileRenderScale;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Injects into the client's entity dispatcher, just before it calls the entity renderer's own
 * render.
 */
@Mixin(EntityRenderDispatcher.class)
public abstract class EntityRenderDispatcherMixin {
    /**
     * A projectile weakened by counter-artillery is drawn at its received scale. The pose is
     * already moved to the entity and is popped after the renderer, so only this entity shrinks.
     */
    @Inject(method = "render", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/entity/EntityRenderer;render(Lnet/minecraft/world/entity/Entity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V"))
    private void valtenex$scaleProjectile(
            Entity entity, double x, double y, double z, float rotationYaw, float partialTicks,
            PoseStack poseStack, MultiBufferSource buffer, int packedLight, CallbackInfo ci
    ) {
        // Scale 1 leaves the pose untouched, so unweakened entities cost no extra matrix work.
        float scale = ProjectileRenderScale.get(entity.getId());
        if (scale != 1.0f) {
            // Uniform scale about the entity's position point, applied to the pose the renderer is
            // about to draw with.
            poseStack.scale(scale, scale, scale);
        }
    }
}
