/*
 * Builds an oriented box around a ray for volumetric effects, with helpers for frustum culling and
 * distance-based detail.
 */
package com.valtenex.valtenex.client.effect;

import com.valtenex.valtenex.client.effect.energywave.EnergyWaveVisualManager;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public record VolumetricBox(Vec3 origin, Vec3 forward, Vec3 right, Vec3 up, float span, float back, float front, AABB bounds) {
    public static VolumetricBox along(Vec3 origin, Vec3 rawForward, float span, float back, float front) {
        // right is findUp's vector crossed with forward, and up is forward crossed with right, so
        // both are unit length and perpendicular to forward and to each other.
        Vec3 right = EnergyWaveVisualManager.findUp(rawForward).cross(rawForward).normalize();
        Vec3 up = rawForward.cross(right).normalize();
        // The world-aligned bounds cover the segment from back to front along forward, then widen
        // each axis by how far a square cross-section of half-size span reaches along it.
        AABB bounds = new AABB(origin.subtract(rawForward.scale(back)), origin.add(rawForward.scale(front)))
                .inflate(
                        (Math.abs(right.x) + Math.abs(up.x)) * span,
                        (Math.abs(right.y) + Math.abs(up.y)) * span,
                        (Math.abs(right.z) + Math.abs(up.z)) * span
                );
        return new VolumetricBox(origin, rawForward, right, up, span, back, front, bounds);
    }

    public static boolean isVisible(Frustum frustum, AABB bounds) {
        return frustum == null || frustum.isVisible(bounds);
    }

    public static float detailScale(AABB bounds, Vec3 camera) {
        double distance = Math.sqrt(bounds.distanceToSqr(camera));
        // Full detail within 40 blocks, fading linearly to zero at 64. At 52 blocks the scale is
        // (64-52)/24 = 0.5.
        return (float)Mth.clamp((64.0D - distance) / 24.0D, 0.0D, 1.0D);
    }
}
