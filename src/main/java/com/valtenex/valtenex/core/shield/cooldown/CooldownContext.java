package com.valtenex.valtenex.core.shield.cooldown;

/**
 * 单个护盾一次 tick 的冷却状态, 交给 {@link IShieldCooldownModifier} 的 pre-tick / post-tick 调整。
 */
public class CooldownContext {
}
