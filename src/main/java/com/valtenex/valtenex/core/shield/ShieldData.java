/*
 * Holds a current shield value, its maximum and optional per-instance snapshots. The two-value
 * constructors and both mutators clamp current into [0, max], so lowering the max from 10 to 6
 * cuts a current of 8 down to 6.
 */
package com.valtenex.valtenex.core.shield;

import java.util.List;

/**
 * 护盾数据类
 * 纯数据容器，不包含业务逻辑
 */
public class ShieldData {
    /**
     * 单个护盾实例的只读快照。
     */
    public record InstanceSnapshot(String itemId, String shieldTypeName, boolean globalPool, double current,
                                   boolean broken, double cooldownProgress, int maxCooldown) {
    }

    /**
     * 当前盾值（限制在 [0, maxShield]）。
     */
    private double currentShield;
    /**
     * No bound is enforced on maxShield; if it is negative, the clamp still gives current 0.
     */
    private double maxShield;
    /**
     * 各实例快照；未通过带快照的构造器创建时为 null。
     */
    private List<InstanceSnapshot> instances;

    public ShieldData(double maxShield) {
        // Starts empty; no clamping is needed for zero unless the max is negative.
        this.currentShield = 0;
        this.maxShield = maxShield;
    }

    public ShieldData(double currentShield, double maxShield) {
        // Clamps the given value, e.g. (12, 10) gives 10 and (-3, 10) gives 0.
        this.currentShield = Math.max(0, Math.min(currentShield, maxShield));
        this.maxShield = maxShield;
    }

    /** 附带各实例快照的构造。 */
    public ShieldData(double currentShield, double maxShield, List<InstanceSnapshot> instances) {
        // Delegates so the snapshot constructor clamps the same way.
        this(currentShield, maxShield);
        this.instances = instances;
    }

    /** 各实例快照（可能为 null）。 */
    public List<InstanceSnapshot> getInstances() {
        return instances;
    }

    public double getCurrentShield() {
        return currentShield;
    }

    public void setCurrentShield(double currentShield) {
        this.currentShield = Math.max(0, Math.min(currentShield, this.maxShield));
    }

    public double getMaxShield() {
        return maxShield;
    }

    public void updateMaxShield(double maxShield) {
        this.maxShield = maxShield;
        // 确保当前盾不超过新的最大盾
        this.currentShield = Math.max(0, Math.min(this.currentShield, maxShield));
    }
}
