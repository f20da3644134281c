// Stand-in for net.minecraft.world.entity.projectile.windcharge.AbstractWindCharge (Minecraft 1.21.1), not the game's code: base of wind charges; only its type is used here.
package net.minecraft.world.entity.projectile.windcharge;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.level.Level;

public abstract class AbstractWindCharge extends AbstractHurtingProjectile {
    protected AbstractWindCharge(EntityType<? extends AbstractWindCharge> type, Level level) {
        super(type, level);
    }
}
