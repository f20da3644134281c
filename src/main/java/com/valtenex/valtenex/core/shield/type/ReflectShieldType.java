package com.valtenex.valtenex.core.shield.type;

import net.minecraft.world.entity.projectile.Projectile;

/**
 * Reflect shield: projectiles it turned back are marked in their own persistent data, so the mark
 * lives and dies with the projectile.
 */
public final class ReflectShieldType {

    private static final String REFLECTED_KEY = "valtenex:reflected";

    private ReflectShieldType() {}

    public static void markReflected(Projectile projectile) {
        projectile.getPersistentData().putBoolean(REFLECTED_KEY, true);
    }

    /**
     * A missing key reads as false, so a projectile that was never marked counts as not reflected.
     */
    public static boolean isReflectedProjectileEntity(Projectile projectile) {
        return projectile.getPersistentData().getBoolean(REFLECTED_KEY);
    }
}
