// Stand-in for net.minecraft.world.entity.projectile.SmallFireball (Minecraft 1.21.1), not the game's code: deals 5 fireball damage to what it hits.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class SmallFireball extends Fireball {
    public SmallFireball(EntityType<? extends SmallFireball> type, Level level) {
        super(type, level);
    }

    public SmallFireball(Level level, LivingEntity owner, Vec3 movement) {
        super(EntityType.SMALL_FIREBALL, owner, movement, level);
    }

    public SmallFireball(Level level, double x, double y, double z, Vec3 movement) {
        super(EntityType.SMALL_FIREBALL, x, y, z, movement, level);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        // Only damage is dealt here. The game also sets the target on fire, and places fire where
        // the fireball hits a block when griefing is allowed.
        if (!level().isClientSide) result.getEntity().hurt(damageSources().fireball(this, getOwner()), 5.0F);
    }
}
