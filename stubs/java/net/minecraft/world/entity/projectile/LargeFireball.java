// Stand-in for net.minecraft.world.entity.projectile.LargeFireball (Minecraft 1.21.1), not the game's code: explodes where it hits (the level posts ExplosionEvent.Start).
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class LargeFireball extends Fireball {
    private int explosionPower = 1;

    public LargeFireball(EntityType<? extends LargeFireball> type, Level level) {
        super(type, level);
    }

    public LargeFireball(Level level, LivingEntity owner, Vec3 movement, int explosionPower) {
        super(EntityType.LARGE_FIREBALL, owner, movement, level);
        this.explosionPower = explosionPower;
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        if (!level().isClientSide) result.getEntity().hurt(damageSources().fireball(this, getOwner()), 6.0F);
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        // The explosion never lights fires here. The game's large fireball sets fires when mob
        // griefing is allowed for its owner.
        if (!level().isClientSide) level().explode(this, getX(), getY(), getZ(), explosionPower, Level.ExplosionInteraction.MOB);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("ExplosionPower", explosionPower);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        explosionPower = tag.getInt("ExplosionPower");
    }
}
