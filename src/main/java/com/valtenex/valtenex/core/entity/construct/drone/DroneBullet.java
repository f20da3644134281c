package com.valtenex.valtenex.core.entity.construct.drone;

import com.valtenex.valtenex.core.entity.construct.turret.TurretConstructEntity;
import com.valtenex.valtenex.core.entity.construct.turret.TurretCounterArtilleryManager;
import com.valtenex.valtenex.core.projectile.MultipartHitScan;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 构装体子弹
 *
 * <p>Flies straight at the speed it was shot with (1.8 from turrets), without gravity, and hits
 * the first living entity on each tick's path segment, sparing its shooter, the shooter's owner and
 * everything that owner owns. It stops at blocks and after {@link #MAX_RANGE} blocks from its spawn
 * origin. A bullet shot by a turret first tries counter-artillery interception along its path.
 */
public class DroneBullet extends Projectile {

    /**
     * Compared squared against distance from spawnOrigin: 64 * 64 = 4096.
     */
    private static final double MAX_RANGE = 64.0D;
    /**
     * Grows each hitbox by 0.15 during path scans, so near misses still hit.
     */
    private static final double HITBOX_INFLATE = 0.15D;

    private float damage = 0.0F;
    /**
     * Bullets made by the type constructor keep this value unless set or loaded, measuring range
     * from the world origin.
     */
    private Vec3 spawnOrigin = Vec3.ZERO;

    public DroneBullet(EntityType<? extends DroneBullet> type, Level level) {
        super(type, level);
        // No gravity, so each tick's path is a straight segment.
        this.setNoGravity(true);
    }

    public DroneBullet(Level level, LivingEntity shooter, float damage) {
        this(ModEntities.DRONE_BULLET.get(), level);
        this.setOwner(shooter);
        this.damage = damage;
        // Range is measured from the shooter's position; setSpawnOrigin can move it, e.g. to the
        // muzzle.
        this.spawnOrigin = shooter.position();
    }

    public float getDamage() {
        return damage;
    }

    public void setSpawnOrigin(Vec3 spawnOrigin) {
        this.spawnOrigin = spawnOrigin;
    }

    /**
     * Hits a target already lying on the segment (e.g. inside the barrel) before the bullet is
     * added to the level. True means the hit was applied and the bullet must not be added.
     */
    public boolean tryImmediateSpawnHit(Vec3 from, Vec3 to) {
        // Uses the same filter as tick, so spawn hits spare the same entities.
        MultipartHitScan.Hit hit = MultipartHitScan.findFirstOnPath(this.level(), from, to, HITBOX_INFLATE, this::canHitEntity);
        if (hit == null) {
            return false;
        }
        this.applyHit(hit);
        return true;
    }

    @Override
    public void tick() {
        // Movement is applied by hand at the end, so blocks are checked only by the collision test
        // below.
        super.tick();
        Vec3 current = this.position();
        Vec3 next = current.add(this.getDeltaMovement());
        // Hits, range and block checks run on the server only; the client just moves the bullet.
        if (!this.level().isClientSide) {
            if (this.getOwner() instanceof TurretConstructEntity
                    && TurretCounterArtilleryManager.tryInterceptOnBulletPath(this, current, next)) {
                return;
            }
            MultipartHitScan.Hit hit = MultipartHitScan.findFirstOnPath(this.level(), current, next, HITBOX_INFLATE, this::canHitEntity);
            // The first hit on the segment ends the bullet, so one bullet damages at most one
            // target.
            if (hit != null) {
                this.applyHit(hit);
                this.discard();
                return;
            }
            // Ends at a block at the segment's end point or once past MAX_RANGE from the origin.
            if (!this.level().noCollision(new AABB(next, next).inflate(0.05D)) || next.distanceToSqr(this.spawnOrigin) > MAX_RANGE * MAX_RANGE) {
                this.discard();
                return;
            }
        }
        // Reached only when nothing ended the bullet this tick.
        this.setPos(next.x, next.y, next.z);
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        Entity shooter = this.getOwner();
        // Non-living, dead and the shooter itself are never hit.
        if (!(target instanceof LivingEntity) || !target.isAlive() || target == shooter) {
            return false;
        }
        // A turret's owner is the owner of the shooter; any other shooter counts as its own owner;
        // with no shooter the value is null and every living target can be hit.
        UUID ownerUUID = shooter instanceof OwnableEntity ownable ? ownable.getOwnerUUID() : shooter != null ? shooter.getUUID() : null;
        // Spares the owner and anything that owner owns.
        return ownerUUID == null || !ownerUUID.equals(target.getUUID())
                && !(target instanceof OwnableEntity owned && ownerUUID.equals(owned.getOwnerUUID()));
    }

    private void applyHit(MultipartHitScan.Hit hit) {
        Entity shooter = this.getOwner();
        // Bullets arrive faster than the hurt cooldown, so each one clears it to count.
        hit.target().invulnerableTime = 0;
        // Damage goes to the hit part, so multipart entities take it where struck; only a living
        // shooter is named as attacker.
        hit.hitbox().hurt(this.damageSources().mobProjectile(this, shooter instanceof LivingEntity living ? living : null), this.damage);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Damage and origin are saved so a reloaded bullet keeps its damage and range.
        tag.putFloat("damage", this.damage);
        tag.putDouble("originX", this.spawnOrigin.x);
        tag.putDouble("originY", this.spawnOrigin.y);
        tag.putDouble("originZ", this.spawnOrigin.z);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.damage = tag.getFloat("damage");
        this.spawnOrigin = new Vec3(tag.getDouble("originX"), tag.getDouble("originY"), tag.getDouble("originZ"));
    }
}
