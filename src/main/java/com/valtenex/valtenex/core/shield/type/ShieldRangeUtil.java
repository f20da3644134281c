/*
 * Tests a target box against a vertical cylinder around a shielded entity: cylinderBroadBox gives
 * a bounding box for a cheap first search, then intersectsCylinder does the exact test. Both use
 * halfHeight, so their vertical extents agree.
 */
package com.valtenex.valtenex.core.shield.type;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

/**
 * 范围型护盾共用的距离工具。范围为以实体脚底为中心的竖直圆柱：水平半径为 radius,
 * 垂直方向为脚底上下各 0.75 倍实体高度。
 */
final class ShieldRangeUtil {

	private static final double HEIGHT_MULTIPLIER = 1.5;

	private ShieldRangeUtil() {
	}

	/**
	 * 圆柱半高：实体高度 × 0.75（总高为 1.5 倍实体高度）。
	 */
	static double halfHeight(LivingEntity shielded) {
		// E.g. a 1.8-tall entity gives a half height of 1.35, spanning 2.7 in total.
		return shielded.getBbHeight() * 0.75;
	}

	/**
	 * 包住圆柱的 AABB（粗筛用,精确判定用 {@link #intersectsCylinder}）。负半径按 0 处理。
	 */
	static AABB cylinderBroadBox(LivingEntity shielded, double radius) {
		// A negative radius collapses the box to a vertical line through the entity.
		radius = Math.max(0, radius);
		double cx = shielded.getX();
		double cz = shielded.getZ();
		double feetY = shielded.getY();
		double halfH = halfHeight(shielded);
		return new AABB(cx - radius, feetY - halfH, cz - radius,
				cx + radius, feetY + halfH, cz + radius);
	}

	/**
	 * 圆柱 ∩ 目标 AABB：Y 方向重叠,且目标盒上离圆柱轴最近的水平点在半径内。
	 */
	static boolean intersectsCylinder(LivingEntity shielded, double radius, AABB targetBox) {
		// Zero or negative radius never intersects, matching the collapsed broad box.
		if (radius <= 0) {
			return false;
		}
		double feetY = shielded.getY();
		double halfH = halfHeight(shielded);
		if (targetBox.maxY < feetY - halfH || targetBox.minY > feetY + halfH) {
			return false;
		}
		double cx = shielded.getX();
		double cz = shielded.getZ();
		// Clamping the axis into the box gives its closest horizontal point; an axis inside the
		// box gives distance 0. E.g. cx 0 and box x 2..3 give nearestX 2.
		double nearestX = Mth.clamp(cx, targetBox.minX, targetBox.maxX);
		double nearestZ = Mth.clamp(cz, targetBox.minZ, targetBox.maxZ);
		double dx = nearestX - cx;
		double dz = nearestZ - cz;
		// Squared distances avoid a square root; with dx 2, dz 0 and radius 2, 4 ≤ 4 counts as
		// touching.
		return dx * dx + dz * dz <= radius * radius;
	}
}
