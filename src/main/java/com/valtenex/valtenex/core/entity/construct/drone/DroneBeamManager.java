/*
 * Runs drone beams on the server. fireBeam plays a sound, sends the beam visuals to all clients
 * and checks for hits at once. If ticks remain, it stores the beam in a shared static list, which
 * the post-server-tick handler re-checks until the lifetime runs out. Each ActiveBeam builds a
 * BeamGeometry, an oriented 15 by 0.2 by 0.2 box, and a padded search box. It asks
 * MultipartHitScan for matching living entities and records the UUIDs it has hit, so later checks
 * skip them. BeamGeometry finds contact with a center test, a world-box rejection and a slab test
 * on the box edges.
 */
package com.valtenex.valtenex.core.entity.construct.drone;

import com.valtenex.valtenex.config.Config;
import com.valtenex.valtenex.core.projectile.MultipartHitScan;
import com.valtenex.valtenex.core.vulnerability.VulnerabilityApplyEvent;
import com.valtenex.valtenex.network.NetworkHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * 无人机光束管理器
 */
@EventBusSubscriber(modid = "valtenex")
public final class DroneBeamManager {
    // 光束常量
    public static final int BEAM_LIFETIME = 6;
    // 6 游戏刻 = 0.3 秒

    public static final double BEAM_LENGTH = 15.0;
    /**
     * Full cross-section of the beam box; BeamGeometry uses half of each, 0.1, on either side of
     * the center line.
     */
    public static final double BEAM_WIDTH = 0.2;
    public static final double BEAM_HEIGHT = 0.2;

    private DroneBeamManager() {
    }

    // ===================== 状态管理 =====================
    private static final List<ActiveBeam> ACTIVE_BEAMS = new ArrayList<>();

    // ===================== 公开 API =====================

    public static void fireBeam(ServerLevel level, DroneConstructEntity shooter,
                                Vec3 startPos, Vec3 direction, float damage,
                                UUID ownerUUID) {
        // A zero or near-zero direction cannot be normalized, so the beam falls back to pointing
        // along +Z.
        Vec3 normalizedDirection = direction.lengthSqr() > 1.0E-8
                ? direction.normalize()
                : new Vec3(0, 0, 1);

        // A null player means the sound goes to every nearby player, including the shooter's
        // owner.
        level.playSound(null, startPos.x, startPos.y, startPos.z,
                SoundEvents.SHULKER_SHOOT, SoundSource.NEUTRAL, 1.0F, 1.0F);

        // 是否为指挥官无人机
        boolean isCommander = shooter != null && shooter.isCommanderDrone();

        // The client gets only the visual parameters; damage is worked out on the server from
        // ActiveBeam.
        NetworkHandler.sendDroneBeamToAll(
                level,
                startPos,
                normalizedDirection,
                (float) BEAM_LENGTH,
                BEAM_LIFETIME,
                isCommander
        );

        // The first collision check happens on the firing tick itself. With BEAM_LIFETIME 6 this
        // check leaves 5, and tick() runs 5 more checks (5→4 … 1→0), so there are 6 checks in all.
        ActiveBeam beam = new ActiveBeam(level, shooter, ownerUUID, startPos, normalizedDirection, damage, BEAM_LIFETIME);
        beam.checkCollision();
        beam.remainingTicks--;

        // A beam with a lifetime of 1 is done after the firing check and never enters the list.
        if (beam.remainingTicks > 0) {
            ACTIVE_BEAMS.add(beam);
        }
    }

    // ===================== 游戏循环 =====================

    public static void tick() {
        // Skips creating an iterator on the common tick with no beams.
        if (ACTIVE_BEAMS.isEmpty()) return;

        Iterator<ActiveBeam> iter = ACTIVE_BEAMS.iterator();
        while (iter.hasNext()) {
            ActiveBeam beam = iter.next();
            // Drops a beam whose level has no server any more, so a beam is never checked after
            // its level is gone.
            if (beam.remainingTicks <= 0 || beam.level.getServer() == null) {
                iter.remove();
                continue;
            }

            beam.checkCollision();
            beam.remainingTicks--;

            if (beam.remainingTicks <= 0) {
                iter.remove();
            }
        }
    }

    /**
     * Empties the shared list; beams that were still alive deal no more damage.
     */
    public static void clear() {
        ACTIVE_BEAMS.clear();
    }

    /**
     * Runs after each server tick, so beams advance once per game tick.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        tick();
    }

    /**
     * Clearing on shutdown stops beams that hold ServerLevel references from surviving into the
     * next server start.
     */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        clear();
    }

    // ===================== 内部结构 =====================

    private static final class ActiveBeam {
        final ServerLevel level;
        final Entity shooter;
        final UUID ownerUUID;
        final Vec3 start;
        final BeamGeometry geometry;
        /**
         * Pads the beam's world box by max(0.2, 0.2) + 2.0 = 2.2 blocks, so large or multipart
         * entities whose bounds lie near the beam are still offered to the exact geometry test.
         */
        final AABB searchBounds;
        final float damage;
        /**
         * UUIDs hit by this beam; canHitEntity reads it, so a target hit on one tick is skipped on
         * the beam's later ticks.
         */
        final Set<UUID> hitTargets = new HashSet<>();
        int remainingTicks;

        ActiveBeam(ServerLevel level, Entity shooter, UUID ownerUUID,
                   Vec3 start, Vec3 direction, float damage, int lifetime) {
            this.level = level;
            this.shooter = shooter;
            this.ownerUUID = ownerUUID;
            this.start = start;
            Vec3 end = start.add(direction.scale(BEAM_LENGTH));
            this.geometry = new BeamGeometry(start, end);
            this.searchBounds = new AABB(start, end).inflate(Math.max(BEAM_WIDTH, BEAM_HEIGHT) + 2.0);
            this.damage = damage;
            this.remainingTicks = lifetime;
        }

        void checkCollision() {
            // Only living entities that pass canHitEntity are considered, and
            // BeamGeometry.intersects decides contact for each candidate box.
            List<MultipartHitScan.Hit> hits = MultipartHitScan.collectInRegion(
                    level,
                    searchBounds,
                    start,
                    e -> e instanceof LivingEntity living && canHitEntity(living),
                    geometry::intersects,
                    true
            );
            for (MultipartHitScan.Hit hit : hits) {
                LivingEntity target = hit.target();
                Entity hitbox = hit.hitbox();
                Entity realAttacker = shooter;
                float totalDamage = damage;
                // The damage is split into two equal hits; for example, 10 becomes 5 and 5.
                float projectileDamage = totalDamage * 0.5f;
                float fireDamage = totalDamage * 0.5f;

                DamageSource projectileDamageSource;
                DamageSource fireDamageSource;
                // A living shooter gives a mob-attack source; anything else, including the drone
                // if it is not a LivingEntity, is used as both the direct and the causing entity
                // of an indirect-magic source.
                if (realAttacker instanceof LivingEntity livingAttacker) {
                    projectileDamageSource = target.damageSources().mobAttack(livingAttacker);
                    fireDamageSource = target.damageSources().mobAttack(livingAttacker);
                } else {
                    projectileDamageSource = target.damageSources().indirectMagic(realAttacker, realAttacker);
                    fireDamageSource = target.damageSources().indirectMagic(realAttacker, realAttacker);
                }

                // Clearing the damage-immunity window before each hurt stops the second half from
                // being absorbed by the timer that the first half set.
                target.invulnerableTime = 0;
                // Damage goes to the hitbox that was struck, which may be a part entity, while
                // immunity and movement are reset on the owning target.
                hitbox.hurt(projectileDamageSource, projectileDamage);

                target.invulnerableTime = 0;
                hitbox.hurt(fireDamageSource, fireDamage);

                // Only commander drones post the vulnerability event, with the strength read from
                // config each time.
                if (realAttacker instanceof DroneConstructEntity droneShooter && droneShooter.isCommanderDrone()) {
                    NeoForge.EVENT_BUS.post(new VulnerabilityApplyEvent(
                            "commander",
                            Config.COMMANDER_VULNERABILITY.get().floatValue(),
                            target,
                            true
                    ));
                }

                target.invulnerableTime = 0;
                // Zeroing velocity after both hits cancels any knockback they applied.
                target.setDeltaMovement(0, 0, 0);
                hitTargets.add(target.getUUID());
            }
        }

        /**
         * Rejects the shooter, targets already hit, the owner player, drones with the same owner,
         * and tamed animals whose owner is that player.
         */
        private boolean canHitEntity(LivingEntity entity) {
            if (entity == shooter || hitTargets.contains(entity.getUUID())) return false;
            if (entity instanceof Player player && ownerUUID != null &&
                    player.getUUID().equals(ownerUUID)) return false;

            // The null check on the drone's owner stops an ownerless drone from counting as a
            // match.
            if (entity instanceof DroneConstructEntity droneEntity
                    && droneEntity.getOwnerUUID() != null
                    && droneEntity.getOwnerUUID().equals(ownerUUID)) return false;

            if (entity instanceof TamableAnimal tamableAnimal
                    && tamableAnimal.getOwner() instanceof Player petOwner
                    && petOwner.getUUID().equals(ownerUUID)) return false;

            return true;
        }
    }

    /**
     * 判断实体是否被矩形光束命中（AABB + 精确线-盒相交检测）
     *
     * @param beamStart 光束起点
     * @param beamEnd   光束终点
     * @param entityAABB 目标实体的包围盒
     * @return true 表示命中
     */
    public static boolean isHitByRectangularBeam(Vec3 beamStart, Vec3 beamEnd, AABB entityAABB) {
        // Builds a new BeamGeometry on each call, so it suits one-off checks rather than per-tick
        // use.
        return new BeamGeometry(beamStart, beamEnd).intersects(entityAABB);
    }

    /**
     * Oriented box whose axes are forward, right and up. Its eight corners and world-aligned
     * bounds are computed once, so intersects can be called many times.
     */
    private static final class BeamGeometry {
        private final Vec3 start;
        private final Vec3 forward;
        private final Vec3 right;
        private final Vec3 up;
        private final double length;
        private final AABB bounds;
        private final Vec3[] corners = new Vec3[8];

        BeamGeometry(Vec3 start, Vec3 end) {
            this.start = start;
            Vec3 lineVector = end.subtract(start);
            this.length = lineVector.length();
            this.forward = lineVector.normalize();

            // For a nearly vertical beam the horizontal perpendicular (-z, 0, x) shrinks toward
            // zero, so +X is used instead. Because the box is symmetric, the sign of right or up
            // makes no difference.
            this.right = Math.abs(forward.y) > 0.999
                    ? new Vec3(1, 0, 0)
                    : new Vec3(-forward.z, 0, forward.x).normalize();
            // For forward (1,0,0), right is (0,0,1) and up comes out as (0,-1,0).
            this.up = forward.cross(right).normalize();

            Vec3 xStep = right.scale(BEAM_WIDTH / 2.0);
            Vec3 yStep = up.scale(BEAM_HEIGHT / 2.0);

            // Summing the absolute offsets gives the rectangle's exact reach on each world axis.
            // For forward (1,0,0), xStep is (0,0,0.1) and yStep is (0,-0.1,0), so the inflation is
            // 0, 0.1 and 0.1.
            double dx = Math.abs(xStep.x) + Math.abs(yStep.x);
            double dy = Math.abs(xStep.y) + Math.abs(yStep.y);
            double dz = Math.abs(xStep.z) + Math.abs(yStep.z);
            this.bounds = new AABB(start, end).inflate(dx, dy, dz);

            // Bit 4 of the index picks start or end, bit 2 picks the up side, and bit 1 picks the
            // right side; corner 0 is start−up−right and corner 7 is end+up+right.
            for (int i = 0; i < corners.length; i++) {
                Vec3 base = (i & 4) == 0 ? start : end;
                Vec3 topOrBottom = (i & 2) == 0 ? base.subtract(yStep) : base.add(yStep);
                corners[i] = (i & 1) == 0 ? topOrBottom.subtract(xStep) : topOrBottom.add(xStep);
            }
        }

        boolean intersects(AABB entityAABB) {
            // Fast accept: the entity's center, expressed in the beam's own axes, lies inside the
            // beam box.
            Vec3 toCenter = entityAABB.getCenter().subtract(start);
            double distance = toCenter.dot(forward);
            if (distance >= 0.0 && distance <= length &&
                    Math.abs(toCenter.dot(right)) <= BEAM_WIDTH / 2.0 &&
                    Math.abs(toCenter.dot(up)) <= BEAM_HEIGHT / 2.0) {
                return true;
            }

            // Fast reject: the entity box lies wholly outside the beam's world-aligned bounds.
            if (entityAABB.maxX < bounds.minX || entityAABB.minX > bounds.maxX
                    || entityAABB.maxY < bounds.minY || entityAABB.minY > bounds.maxY
                    || entityAABB.maxZ < bounds.minZ || entityAABB.minZ > bounds.maxZ) {
                return false;
            }

            // For each bit (1, 2, 4), each corner without that bit is joined to the corner with
            // it. That gives four edges per axis and twelve box edges in all, and each edge is
            // tested against the entity box.
            for (int axis = 1; axis <= 4; axis <<= 1) {
                for (int i = 0; i < corners.length; i++) {
                    if ((i & axis) == 0 && intersectsLineAABB(corners[i], corners[i | axis], entityAABB)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * 精确线-AABB（轴对齐包围盒）相交检测
     * 使用 Slab 算法：线段与每个轴的两个平面求交，取交集范围
     *
     * @param lineStart 线段起点
     * @param lineEnd   线段终点
     * @param aabb      目标包围盒
     * @return true 表示线段与 AABB 相交
     */
    private static boolean intersectsLineAABB(Vec3 lineStart, Vec3 lineEnd, AABB aabb) {
        // One-element arrays let clipLineToPlane narrow the shared [tMin, tMax] interval in place
        // across the three axis calls; t runs from 0 at lineStart to 1 at lineEnd.
        double[] tMin = {Double.NEGATIVE_INFINITY};
        double[] tMax = {Double.POSITIVE_INFINITY};

        if (!clipLineToPlane(lineStart.x, lineEnd.x, aabb.minX, aabb.maxX, tMin, tMax)) return false;
        if (!clipLineToPlane(lineStart.y, lineEnd.y, aabb.minY, aabb.maxY, tMin, tMax)) return false;
        if (!clipLineToPlane(lineStart.z, lineEnd.z, aabb.minZ, aabb.maxZ, tMin, tMax)) return false;

        // Even if every axis overlaps somewhere, the combined interval must still overlap [0, 1]
        // to touch the actual segment rather than the infinite line.
        if (tMin[0] > tMax[0]) return false;
        return tMax[0] >= 0.0 && tMin[0] <= 1.0;
    }
    /**
     * 单轴裁剪：检查线段是否与某轴平面 [minVal, maxVal] 相交，并收窄 tMin/tMax 区间
     *
     * @param lineStart 线段在该轴的起点坐标
     * @param lineEnd   线段在该轴的终点坐标
     * @param minVal    平面的最小值
     * @param maxVal    平面的最大值
     * @param tMin      输入/输出：参数起点（线段方向上，0=起点，1=终点）
     * @param tMax      输入/输出：参数终点
     * @return false 表示线段与平面无交集，可提前退出
     */
    private static boolean clipLineToPlane(double lineStart, double lineEnd,
                                           double minVal, double maxVal,
                                           double[] tMin, double[] tMax) {
        double clipMin;
        double clipMax;

        // For a rising coordinate, for example 0 to 10 with a slab from 4 to 6, the crossing
        // interval is 0.4 to 0.6.
        if (lineEnd - lineStart > 1.0E-6) {
            clipMin = (minVal - lineStart) / (lineEnd - lineStart);
            clipMax = (maxVal - lineStart) / (lineEnd - lineStart);
        } else if (lineStart - lineEnd > 1.0E-6) {
            clipMin = (maxVal - lineStart) / (lineEnd - lineStart);
            clipMax = (minVal - lineStart) / (lineEnd - lineStart);
        } else {
            // When the change along this axis is within 1.0E-6, the segment counts as constant
            // here. It overlaps only if its start lies inside the slab, and the interval is left
            // unchanged.
            return lineStart >= minVal && lineStart <= maxVal;
        }

        // Narrowing only ever shrinks the interval, so an empty result on any axis ends the test
        // early.
        if (clipMin > tMin[0]) tMin[0] = clipMin;
        if (clipMax < tMax[0]) tMax[0] = clipMax;
        return tMin[0] <= tMax[0];
    }
}
