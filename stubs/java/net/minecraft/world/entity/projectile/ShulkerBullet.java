// Stand-in for net.minecraft.world.entity.projectile.ShulkerBullet (Minecraft 1.21.1), not the game's code: a shulker's bullet; only its type is used here.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class ShulkerBullet extends Projectile {
    public ShulkerBullet(EntityType<? extends ShulkerBullet> type, Level level) {
        super(type, level);
    }
}
