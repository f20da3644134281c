package com.valtenex.valtenex.core.shield.cooldown;

/**
 * 多盾冷却调节器
 * 在每 tick 的推进前后（pre-tick / post-tick）通过 {@link CooldownContext} 调整冷却。
 */
public interface IShieldCooldownModifier {

	/**
	 * 调节器名。
	 */
	String getName();

	/**
	 * 优先级，默认 0。
	 */
	default int getPriority() {
		// Ordering between modifiers is decided by the caller, not shown here; the default is
		// neutral.
		return 0;
	}

	/**
	 * 冷却推进之前调用，默认不做任何事。
	 */
	default void onPreTick(CooldownContext context) {
	}

	/**
	 * 冷却推进之后调用，默认不做任何事。
	 */
	default void onPostTick(CooldownContext context) {
	}
}
