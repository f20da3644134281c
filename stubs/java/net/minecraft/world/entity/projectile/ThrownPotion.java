// Stand-in for net.minecraft.world.entity.projectile.ThrownPotion (Minecraft 1.21.1), not the game's code: a thrown potion; only its type is used here.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class ThrownPotion extends ThrowableItemProjectile {
    public ThrownPotion(EntityType<? extends ThrownPotion> type, Level level) {
        super(type, level);
    }
}
