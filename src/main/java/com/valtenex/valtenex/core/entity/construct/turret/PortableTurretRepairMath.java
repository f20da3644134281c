/*
 * Pure float arithmetic for portable turrets: size scale, whether stored health counts as damaged,
 * health restored on deploy, furnace healing steps and mapping health to furnace cook progress.
 * computeDeployHealth builds on isDamaged, and the shared epsilon makes values just under max
 * count as full.
 */
package com.valtenex.valtenex.core.entity.construct.turret;

/**
 * 便携炮塔的修复/熔炉愈合/尺寸数值计算 —— 纯数学函数。
 *
 * <p>集中存放无状态的数值公式，不引用任何 NBT / Minecraft 类型。
 */
public final class PortableTurretRepairMath {
    /** 便携模式下使用的额外尺寸系数（相对基础尺寸）。 */
    public static final float PORTABLE_SCALE_MULTIPLIER = 1.5f;
    /** 熔炉阶段每 tick 回复的血量。 */
    private static final float FURNACE_HEAL_PER_TICK = 0.1f;
    /** "已是满血"的判定 epsilon —— 用于避免浮点误差导致误判。 */
    public static final float FULL_HEALTH_EPSILON = 0.01f;

    private PortableTurretRepairMath() {}

    /**
     * 计算炮塔的有效尺寸。
     * 基础尺寸不低于 0.05；非便捷模式直接返回 base，便捷模式再乘 1.5。
     */
    public static float computeEffectiveScale(double baseSizeMultiplier, boolean portable) {
        // Example: base 0.02 is raised to 0.05, giving 0.075 when portable; base 2.0 gives 3.0
        // when portable.
        float base = (float) Math.max(0.05, baseSizeMultiplier);
        return portable ? base * PORTABLE_SCALE_MULTIPLIER : base;
    }

    /**
     * "已损坏"的判定 —— 必须同时满足：存在保存的血量、最大血量为正、血量低于最大血量 epsilon 以上。
     */
    public static boolean isDamaged(boolean hasStoredHealth, float storedHealth, float storedMaxHealth) {
        if (!hasStoredHealth || storedMaxHealth <= 0) return false;
        // Example: with max 20 the threshold is 19.99, so 19.995 is not damaged while 19.98 is.
        return storedHealth < storedMaxHealth - FULL_HEALTH_EPSILON;
    }

    /**
     * 放置炮塔时应继承的血量。
     *
     * <p>规则：未损坏或无 storedHealth → 取满（targetMaxHealth，不低于 1）；
     * 损坏 → 取保存的血量，上限为目标最大血量，下限 0.5。
     */
    public static float computeDeployHealth(boolean hasStoredHealth, float storedHealth, float storedMaxHealth,
                                            float targetMaxHealth) {
        float safeTargetMax = Math.max(1.0f, targetMaxHealth);
        if (!isDamaged(hasStoredHealth, storedHealth, storedMaxHealth)) return safeTargetMax;
        // Example: stored 30 of max 40 with target 20 deploys at 20; stored 0.1 of max 20 deploys
        // at 0.5.
        float clamped = Math.min(safeTargetMax, storedHealth);
        return Math.max(0.5f, clamped);
    }

    /**
     * 熔炉阶段一次回复 N 个 tick 后的新血量。
     * 把距满血 epsilon 之内的余量直接吸到 maxHealth，避免半滴残余显示。
     */
    public static float computeFurnaceStepHealth(float currentHealth, float maxHealth, int ticks) {
        float safeMax = Math.max(1.0f, maxHealth);
        // Zero or negative ticks heal nothing and only clamp current health into 0 to safeMax.
        if (ticks <= 0) return Math.min(safeMax, Math.max(0.0f, currentHealth));
        float healed = Math.max(0.0f, currentHealth) + FURNACE_HEAL_PER_TICK * ticks;
        // Example: 19.0 of 20 after 10 ticks reaches 20.0 and returns 20; after 9 ticks 19.9 is
        // below 19.99 and is returned as is.
        if (healed >= safeMax - FULL_HEALTH_EPSILON) return safeMax;
        return healed;
    }

    /**
     * 熔炉的烹饪进度值，由炮塔血量比例映射而来：进度与血量比例成正比。
     */
    public static int computeFurnaceProgress(float currentHealth, float maxHealth, int totalCookTime) {
        if (maxHealth <= 0 || totalCookTime <= 0) return 0;
        float ratio = Math.max(0.0f, Math.min(1.0f, currentHealth / maxHealth));
        // Example: 15 of 20 health with a cook time of 200 gives ratio 0.75 and progress 150.
        return Math.min(totalCookTime, Math.max(0, Math.round(ratio * totalCookTime)));
    }
}
