// Stand-in for net.minecraft.world.entity.projectile.ThrowableProjectile (Minecraft 1.21.1), not the game's code: flies in a straight step per tick with drag and gravity 0.03, reporting hits.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level) {
        this(type, level);
        setPos(shooter.getX(), shooter.getEyePosition().y - 0.1D, shooter.getZ());
        setOldPosAndRot();
        setOwner(shooter);
    }

    @Override
    protected double getDefaultGravity() { return 0.03D; }

    @Override
    public void tick() {
        super.tick();
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (hit.getType() != HitResult.Type.MISS) onHit(hit);
        if (isRemoved()) return;
        Vec3 v = getDeltaMovement();
        setPos(getX() + v.x, getY() + v.y, getZ() + v.z);
        // Drag is 0.99 even in water here, while the game uses 0.8 there.
        setDeltaMovement(v.scale(0.99D));
        applyGravity();
    }
}
