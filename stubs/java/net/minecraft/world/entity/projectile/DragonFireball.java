// Stand-in for net.minecraft.world.entity.projectile.DragonFireball (Minecraft 1.21.1), not the game's code: the ender dragon's fireball; only its type is used here.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class DragonFireball extends AbstractHurtingProjectile {
    public DragonFireball(EntityType<? extends DragonFireball> type, Level level) {
        // This stub has no hit handling. The game's dragon fireball leaves a lingering dragon's
        // breath cloud where it lands.
        super(type, level);
    }
}
