/*
 * Client renderer for turret missiles that draws no model. Each render call registers the missile
 * with the shared drone bullet trail manager under the TURRET_MISSILE trail type, so only the
 * trail is drawn.
 */
package com.valtenex.valtenex.core.entity.construct.turret;

import com.valtenex.valtenex.core.entity.construct.drone.client.renderer.DroneBulletTrailManager;
import com.valtenex.valtenex.core.entity.construct.drone.client.renderer.TrailType;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public class TurretMissileRenderer extends EntityRenderer<TurretMissileEntity> {

    public TurretMissileRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * super.render is not called, so nothing else from the base renderer is drawn either.
     * Registration happens on every rendered frame.
     */
    @Override
    public void render(TurretMissileEntity entity, float entityYaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // 注册拖尾：复用无人机 trail 渲染器
        DroneBulletTrailManager.registerTrail(entity, TrailType.TURRET_MISSILE);
        // 不渲染实体本体，只画拖尾
    }

    @Override
    protected int getBlockLightLevel(TurretMissileEntity entity, BlockPos blockPos) {
        return 15;
    }

    @Override
    public ResourceLocation getTextureLocation(TurretMissileEntity entity) {
        return ResourceLocation.withDefaultNamespace("textures/entity/explosive_projectile.png");
    }
}
