/*
 * Homing missile fired by a turret. Each server tick it steers toward a target, sweeps the segment
 * it is about to travel for a valid hit, and on a hit or at the end of its lifetime runs a
 * simulated explosion and discards itself. Vanilla collision handling is switched off, so in this
 * code the path sweep and the lifetime are the only ways it detonates. One validity test serves
 * steering, the sweep and the blast filter. The target is kept as a cached reference backed by a
 * saved UUID, with a nearest-enemy rescan once both are lost.
 */
package com.valtenex.valtenex.core.entity.construct.turret;

import com.valtenex.valtenex.core.entity.construct.AbstractConstructEntity;
import com.valtenex.valtenex.core.entity.construct.HostileTargetManager;
import com.valtenex.valtenex.core.entity.construct.drone.ModEntities;
import com.valtenex.valtenex.core.explosion.SimulatedExplosion;
import com.valtenex.valtenex.core.projectile.MultipartHitScan;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * 飞行炮弹（路径命中 + 爆炸），支持：
 * - 自动锁敌（homing）
 * - 模拟爆炸
 */
public class TurretMissileEntity extends ThrowableItemProjectile {

    /**
     * Checked after super.tick, so the missile detonates wherever the tick that reaches 90 leaves
     * it.
     */
    private static final int MAX_LIFETIME_TICKS = 90;      // 4.5 秒保底
    /**
     * Also sets the squared-distance cutoff for the rescan: 25 * 25 = 625.
     */
    private static final double REACQUIRE_RANGE = 25.0;

    // 爆炸参数，由发射构造器传入
    private float blastDamage = 0.35f;
    /**
     * Missiles built through the type-only constructor keep these defaults unless saved values
     * replace them on load.
     */
    private double blastRadius = TurretVariantManager.DEFAULT_WM_MISSILE_BLAST_RADIUS;

    /** 当前航向单位向量 */
    private Vec3 heading = Vec3.ZERO;

    /**
     * Saved with the entity and used to recover the target when the cached reference is lost.
     */
    @Nullable
    private UUID targetUuid;

    /**
     * Not saved. After loading it is null and gets restored from targetUuid on the first
     * resolveTarget call.
     */
    @Nullable
    private LivingEntity cachedTarget;

    public TurretMissileEntity(EntityType<? extends TurretMissileEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /**
     * 发射参数化构造器
     * @param blastDamage 命中后的爆炸伤害
     * @param blastRadius 模拟爆炸的半径（格）
     */
    public TurretMissileEntity(Level level, TurretConstructEntity ownerTurret, @Nullable LivingEntity target,
                               float blastDamage, double blastRadius) {
        super(ModEntities.TURRET_MISSILE.get(), ownerTurret, level);
        this.noPhysics = true;
        this.setNoGravity(true);
        // Damage is clamped to at least 0 and radius to at least 0.5, so a launch with radius 0
        // still produces a 0.5 radius blast.
        this.blastDamage = Math.max(0.0f, blastDamage);
        this.blastRadius = Math.max(0.5, blastRadius);
        // A null or dead target is not stored, and resolveTarget will fall back to a rescan.
        if (target != null && target.isAlive()) {
            this.targetUuid = target.getUUID();
            this.cachedTarget = target;
        }
    }

    /**
     * 诺瓦导弹初始飞行速度。
     */
    public static double getInitialSpeed() {
        return TurretAimMath.MISSILE_INITIAL_SPEED;
    }

    public void initLaunchDirection(Vec3 launchDir) {
        // A direction with squared length at most 1e-8 falls back to +Z, so normalize never runs
        // on a near-zero vector. The velocity starts as the unit heading times the initial speed.
        Vec3 dir = launchDir.lengthSqr() > 1.0e-8 ? launchDir.normalize() : new Vec3(0, 0, 1);
        this.heading = dir;
        this.setDeltaMovement(dir.scale(getInitialSpeed()));
    }

    @Override
    protected Item getDefaultItem() {
        return Items.FIRE_CHARGE;
    }

    /**
     * Returning false keeps vanilla projectile collision from picking entities and leaves all hits
     * to findTargetInPath.
     */
    @Override
    protected boolean canHitEntity(Entity entity) {
        // 命中走我们自己的路径检测，原版的碰撞检查不接管
        return false;
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        // 禁用原版方块碰撞处理
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        // 禁用原版实体碰撞处理，我们在 tick 的路径检测里处理
    }

    @Override
    public void tick() {
        // Steering, the hit sweep and detonation run on the server only; the client just runs
        // super.tick.
        if (!this.level().isClientSide) {
            Player ownerPlayer = this.getOwnerPlayer();
            updateHomingVelocity(ownerPlayer);

            Vec3 velocity = this.getDeltaMovement();
            Vec3 currentPos = this.position();
            // The sweep covers the segment the coming movement will cross, using the velocity
            // after this tick's homing update.
            Vec3 nextPos = currentPos.add(velocity);

            MultipartHitScan.Hit hit = findTargetInPath(currentPos, nextPos, ownerPlayer);
            if (hit != null) {
                // On a hit the missile moves to the impact point and explodes there. It returns
                // before super.tick, so it never travels past the target.
                this.setPos(hit.position().x, hit.position().y, hit.position().z);
                detonateAndDiscard();
                return;
            }
        }

        // 原版 tick：粒子、movement 物理等
        super.tick();

        if (!this.level().isClientSide && this.tickCount >= MAX_LIFETIME_TICKS) {
            detonateAndDiscard();
        }
    }

    /** 制导：按目标方向更新航向与速度。 */
    private void updateHomingVelocity(@Nullable Player ownerPlayer) {
        Vec3 vel = this.getDeltaMovement();
        // A zero heading, such as on a missile made with the type-only constructor and loaded
        // without saved heading fields, is taken from the velocity or, failing that, +Z.
        if (this.heading.lengthSqr() < 1.0e-8) {
            this.heading = vel.lengthSqr() > 1.0e-8 ? vel.normalize() : new Vec3(0, 0, 1);
        }

        Vec3 toTarget = null;
        LivingEntity target = resolveTarget(ownerPlayer);
        if (target != null) {
            // Aims at half the target's bounding-box height rather than at its feet.
            Vec3 targetPoint = target.position().add(0, target.getBbHeight() * 0.5, 0);
            toTarget = targetPoint.subtract(this.position());
        }

        // With no target, toTarget is passed as null.
        TurretAimMath.MissileKinematics next = TurretAimMath.stepNovaDriftMissile(
            this.heading, vel, toTarget, this.tickCount);
        this.heading = next.heading();
        this.setDeltaMovement(next.velocity());
    }

    @Nullable
    private LivingEntity resolveTarget(@Nullable Player ownerPlayer) {
        // First tier: reuse the cached reference while it still passes the validity test.
        if (cachedTarget != null && isValidMissileTarget(cachedTarget, ownerPlayer)) {
            return cachedTarget;
        }
        cachedTarget = null;

        // Second tier: look up the saved UUID in the server level, which covers a freshly loaded
        // missile. If the entity is missing or invalid, the UUID is cleared so the lookup is not
        // repeated.
        if (targetUuid != null && this.level() instanceof ServerLevel serverLevel) {
            Entity found = serverLevel.getEntity(targetUuid);
            if (found instanceof LivingEntity living && isValidMissileTarget(living, ownerPlayer)) {
                cachedTarget = living;
                return living;
            }
            targetUuid = null;
        }

        // 每 4 Tick 扫描一次
        if (this.tickCount % 4 != 0) {
            return null;
        }

        AABB box = this.getBoundingBox().inflate(REACQUIRE_RANGE);
        List<LivingEntity> candidates = this.level().getEntitiesOfClass(
            LivingEntity.class, box, e -> isValidMissileTarget(e, ownerPlayer));

        LivingEntity nearest = null;
        // Starting from 625 keeps only candidates strictly closer than 25, which trims the corners
        // of the box. A candidate at distance 20 (400) qualifies; one at 26 (676) does not.
        double bestDistSqr = REACQUIRE_RANGE * REACQUIRE_RANGE;
        for (LivingEntity c : candidates) {
            double distSqr = this.distanceToSqr(c);
            if (distSqr < bestDistSqr) {
                bestDistSqr = distSqr;
                nearest = c;
            }
        }
        if (nearest != null) {
            // The winner is stored in both fields so later ticks can use the cheaper tiers.
            cachedTarget = nearest;
            targetUuid = nearest.getUUID();
        }
        return nearest;
    }

    private boolean isValidMissileTarget(Entity candidate, @Nullable Player ownerPlayer) {
        if (!(candidate instanceof LivingEntity target)) return false;
        // The entity that fired the missile is excluded, and so are all players, whatever their
        // hostility.
        if (target == this.getOwner()) return false;
        if (!target.isAlive() || target.isRemoved()) return false;
        if (target instanceof Player) return false;

        // With an owner player, that player's own constructs are excluded and HostileTargetManager
        // decides the rest. Without one, any living non-player other than the shooter passes.
        if (ownerPlayer != null) {
            if (target instanceof AbstractConstructEntity construct) {
                if (ownerPlayer.getUUID().equals(construct.getOwnerUUID())) {
                    return false;
                }
            }
            return HostileTargetManager.shouldAttackPlayer(target, ownerPlayer);
        }
        return true;
    }

    @Nullable
    private MultipartHitScan.Hit findTargetInPath(Vec3 currentPos, Vec3 nextPos, @Nullable Player ownerPlayer) {
        // Filters with the same validity test, so the sweep ignores anything the missile would not
        // steer toward.
        return MultipartHitScan.findFirstOnPath(
            this.level(), currentPos, nextPos, 0.3,
            target -> isValidMissileTarget(target, ownerPlayer)
        );
    }

    @Nullable
    private Player getOwnerPlayer() {
        Entity owner = this.getOwner();
        // For a turret-fired missile, the player is the turret's owner. A missile owned directly
        // by a player uses that player; anything else gives null.
        if (owner instanceof TurretConstructEntity turret) {
            LivingEntity turretOwner = turret.getOwner();
            return (turretOwner instanceof Player p) ? p : null;
        }
        return (owner instanceof Player p) ? p : null;
    }

    /** 爆炸 + 自毁 */
    private void detonateAndDiscard() {
        if (!this.level().isClientSide) {
            Vec3 center = this.position();
            Player ownerPlayer = getOwnerPlayer();

            Entity owner = this.getOwner();
            // Attributes the blast to the owner as a living attacker when possible. Otherwise the
            // owner entity, which may be null, is passed as is.
            DamageSource damageSource = (owner instanceof LivingEntity livingOwner)
                ? this.damageSources().explosion(this, livingOwner)
                : this.damageSources().explosion(this, owner);

            // 使用外部 blastDamage/blastRadius 作为爆炸参数
            SimulatedExplosion.execute(this.level(), center, blastRadius, blastDamage,
                damageSource, entity -> isValidMissileTarget(entity, ownerPlayer), true,
                ownerPlayer, 0.15, "turret_missile_blast");
        }
        this.discard();
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putFloat("blastDamage", this.blastDamage);
        tag.putDouble("blastRadius", this.blastRadius);
        // Heading is saved as three components; readAdditionalSaveData restores it only when all
        // three are present.
        tag.putDouble("headingX", heading.x);
        tag.putDouble("headingY", heading.y);
        tag.putDouble("headingZ", heading.z);
        if (this.targetUuid != null) {
            tag.putUUID("targetUuid", this.targetUuid);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("blastDamage")) {
            this.blastDamage = tag.getFloat("blastDamage");
        }
        if (tag.contains("blastRadius")) {
            this.blastRadius = tag.getDouble("blastRadius");
        }
        if (tag.contains("headingX") && tag.contains("headingY") && tag.contains("headingZ")) {
            this.heading = new Vec3(
                tag.getDouble("headingX"),
                tag.getDouble("headingY"),
                tag.getDouble("headingZ")
            );
        }
        if (tag.hasUUID("targetUuid")) {
            this.targetUuid = tag.getUUID("targetUuid");
        }
        // Re-applied after loading so a restored missile keeps flying without physics or gravity.
        this.noPhysics = true;
        this.setNoGravity(true);
    }
}
