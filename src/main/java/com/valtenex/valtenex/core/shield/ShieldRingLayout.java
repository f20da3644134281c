package com.valtenex.valtenex.core.shield;

import net.minecraft.world.phys.Vec3;

/**
 * 以某一方向为中心、在球面上环绕展开的三道六点环的方向布局。
 *
 * 第 i 环的角距为 0.255 × (1, √3, 2),中环方位角偏转 30°。每个点由中心方向加上
 * 切平面偏移后归一化得到。共 1 个中心点 + 3 × 6 个环点。
 */
public final class ShieldRingLayout {

	/**
	 * 布局中的点数(中心点 + 三环各 6 点)。
	 */
	public static final int POINT_COUNT = 19;

	/**
	 * 消费者:(方向, 延迟 ticks)。
	 */
	@FunctionalInterface
	public interface PointConsumer {
		void accept(Vec3 dir, int delayTicks);
	}

	/** 切平面偏移 (aₖ,bₖ) = (tanθᵢ·cos φₖ, tanθᵢ·sin φₖ)。 */
	private static final double[][] OFFS_A = new double[3][6];
	private static final double[][] OFFS_B = new double[3][6];

	static {
		for (int ring = 0; ring < 3; ring++) {
			// Ring spacings are 0.255, about 0.442, and 0.51 radians, so the middle ring sits
			// between the inner and outer rings on the hexagonal lattice.
			double theta = 0.255 * (ring == 0 ? 1 : ring == 1 ? Math.sqrt(3) : 2);
			double c = Math.tan(theta); // 角距投影到切平面上的长度
			for (int j = 0; j < 6; j++) {
				// Points are spaced 60 degrees apart; the middle ring is turned 30 degrees so its
				// points fall between those of the other two rings.
				double phi = (Math.PI * j) / 3 + (ring == 1 ? Math.PI / 6 : 0);
				OFFS_A[ring][j] = c * Math.cos(phi);
				OFFS_B[ring][j] = c * Math.sin(phi);
			}
		}
	}

	private ShieldRingLayout() {
	}

	/**
	 * 将中心方向 impact 的水平右方向沿球面转到 cell 方向处,返回该处的右方向。
	 * 两方向几乎相反时退化为 cell 自身的水平右方向。
	 */
	public static Vec3 cellRight(Vec3 impact, Vec3 cell) {
		Vec3 a = unit(impact);
		Vec3 m = patchRight(a);
		Vec3 z = unit(cell);
		// 1 + cos of the angle between the directions; near 0 the directions are opposite and the
		// parallel-transport formula divides by almost zero.
		double ad = 1 + a.dot(z);
		if (ad < 1e-8) {
			return patchRight(z);
		}
		// Rotates m about the axis a x z, taking a onto z, with the closed form m -
		// (a+z)(m·z)/(1+a·z).
		return m.subtract(a.add(z).scale(m.dot(z) / ad)).normalize();
	}

	private static Vec3 unit(Vec3 v) {
		return v.lengthSqr() < 1e-8 ? new Vec3(0, 1, 0) : v.normalize();
	}

	private static Vec3 patchRight(Vec3 a) {
		double h = Math.hypot(a.x, a.z);
		// A vertical direction has no horizontal part, so a fixed -X right vector is used instead.
		return h < 1e-6 ? new Vec3(-1, 0, 0) : new Vec3(-a.z / h, 0, a.x / h);
	}

	/**
	 * @param direction 中心方向(长度近零时按 +Y 处理)
	 * @param inward    true = 从外环向中心,中心点最后以延迟 6 发出;false = 中心点先以延迟 0 发出,再由内向外
	 * @param stagger   true = 各环延迟 2/4/6 tick;false = 各环延迟 2/4/4 tick
	 * @param sink      接收每个点的方向与延迟
	 */
	public static void visit(Vec3 direction, boolean inward, boolean stagger, PointConsumer sink) {
		Vec3 d = unit(direction);
		Vec3 u = patchRight(d);
		// u and v form an orthonormal basis of the plane tangent to d.
		Vec3 v = d.cross(u);
		if (!inward) {
			sink.accept(d, 0); // 中心点在首帧
		}
		for (int step = 0; step < 3; step++) {
			int ring = inward ? 2 - step : step;
			// With stagger the delays are 2, 4, 6; otherwise 2, 4, 4 in visit order, whichever way
			// the rings are walked.
			int delay = stagger ? 2 * (step + 1) : (step == 0 ? 2 : 4);
			for (int j = 0; j < 6; j++) {
				double a = OFFS_A[ring][j];
				double b = OFFS_B[ring][j];
				Vec3 p = new Vec3(
						d.x + a * u.x + b * v.x,
						d.y + a * u.y + b * v.y,
						d.z + a * u.z + b * v.z
				);
				sink.accept(p.normalize(), delay);
			}
		}
		if (inward) {
			sink.accept(d, 6); // 最后收束到中心点
		}
	}
}
