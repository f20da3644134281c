// Stand-in for net.minecraft.world.entity.projectile.WitherSkull (Minecraft 1.21.1), not the game's code: the wither's skull; only its type is used here.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class WitherSkull extends AbstractHurtingProjectile {
    public WitherSkull(EntityType<? extends WitherSkull> type, Level level) {
        super(type, level);
    }
}
