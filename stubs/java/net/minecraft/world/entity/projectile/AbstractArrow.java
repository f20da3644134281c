// Stand-in for net.minecraft.world.entity.projectile.AbstractArrow (Minecraft 1.21.1), not the game's code: an arrow with base damage that hurts by speed and sticks in blocks.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    private double baseDamage = 2.0D;
    /**
     * There is no setter here, so an arrow is critical only when loaded from a tag with crit set.
     * The game offers setCritArrow.
     */
    private boolean critArrow;
    protected boolean inGround;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    public double getBaseDamage() { return baseDamage; }

    public void setBaseDamage(double damage) { baseDamage = damage; }

    public boolean isCritArrow() { return critArrow; }

    @Override
    protected double getDefaultGravity() { return 0.05D; }

    @Override
    public void tick() {
        super.tick();
        if (inGround) return;
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (hit.getType() != HitResult.Type.MISS) onHit(hit);
        if (isRemoved() || inGround) return;
        Vec3 v = getDeltaMovement();
        setPos(getX() + v.x, getY() + v.y, getZ() + v.z);
        setDeltaMovement(v.scale(0.99D));
        applyGravity();
    }

    /** Damage is speed times base damage, rounded up (plus up to half again for a critical arrow). */
    @Override
    protected void onHitEntity(EntityHitResult result) {
        if (level().isClientSide) return;
        double damage = Math.ceil(getDeltaMovement().length() * baseDamage);
        if (critArrow) damage += random.nextInt((int) damage / 2 + 2);
        result.getEntity().hurt(damageSources().arrow(this, getOwner()), (float) damage);
        // The arrow is discarded even when hurt fails. The game's arrow bounces back in that case,
        // and it also handles piercing, fire and knockback.
        discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        setPos(result.getLocation().x, result.getLocation().y, result.getLocation().z);
        setDeltaMovement(Vec3.ZERO);
        inGround = true;
        critArrow = false;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putDouble("damage", baseDamage);
        tag.putBoolean("crit", critArrow);
        tag.putBoolean("inGround", inGround);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        baseDamage = tag.getDouble("damage");
        critArrow = tag.getBoolean("crit");
        inGround = tag.getBoolean("inGround");
    }
}
