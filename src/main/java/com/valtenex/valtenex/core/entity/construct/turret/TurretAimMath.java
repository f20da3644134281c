package com.valtenex.valtenex.core.entity.construct.turret;

import javax.annotation.Nullable;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Turret aiming math and orientation helpers.
 *
 * <p>Model pixel units are converted to block units via {@link #MODEL_PIXEL_TO_BLOCK},
 * then multiplied by the entity scale.
 */
public final class TurretAimMath {

    public static final float MAX_PITCH_DEGREES = 90.0F;

    public static final double MAX_SHOTS_PER_TICK = 2.0;

    public static final double OVERFLOW_DAMAGE_PER_ATTACK_SPEED = 1.0;

    public static final int DEFAULT_MAX_MISSILE_PAIRS = 15;
    public static final int DEFAULT_SHOTS_PER_BURST = 64;
    public static final double DEFAULT_RELOAD_DURATION_SECONDS = 1.5;
    public static final int MIN_RELOAD_TICKS = 6;

    public static final int MAX_MISSILE_PAIR_INTERVAL_TICKS = 7;
    public static final double MISSILE_INITIAL_SPEED = 0.18;
    // Ticks of unpowered coasting after launch before thrust ignites.
    public static final int MISSILE_COAST_TICKS = 4;
    public static final double MISSILE_MAX_SPEED = 1.45;

    public static final double MODEL_RENDER_SCALE = 0.9;

    // Model pixel to block-space conversion.
    public static final double MODEL_PIXEL_TO_BLOCK = 0.05625;
    public static final double PIVOT_Y_PIXELS = 9.6;
    public static final double MUZZLE_FORWARD_PX = 23.0;
    public static final double MUZZLE_SIDE_PX = 3.5;

    public static final double MUZZLE_UP_PX = 3.5;

    public static final double WM_OUTER_MISSILE_FORWARD_PX = 18.5;
    public static final double WM_OUTER_MISSILE_SIDE_PX = 12.0;

    public static final double WM_OUTER_MISSILE_UP_PX = 3.0;

    public static final double WM_INNER_MISSILE_FORWARD_PX = 20.5;
    public static final double WM_INNER_MISSILE_SIDE_PX = 9.0;

    public static final double WM_INNER_MISSILE_UP_PX = 5.0;

    public static final double EJECT_PORT_FORWARD_PX = 9.0;
    public static final double EJECT_PORT_SIDE_PX = 7.0;

    public static final double EJECT_PORT_UP_PX = 5.4;

    private TurretAimMath() {}

    public record MissileKinematics(Vec3 heading, Vec3 velocity) {
    }

    /**
     * Rotate {@code currentDir} toward {@code targetDir} by at most {@code maxTurnRadians}.
     *
     * @param currentDir current unit vector; need not be normalized
     * @param targetDir target unit/any vector; need not be normalized
     * @return normalized rotated direction, or a normalized copy/default when inputs are degenerate
     */
    public static Vec3 rotateDirectionToward(Vec3 currentDir, Vec3 targetDir, double maxTurnRadians) {
        // With no usable current direction, the result jumps straight to the target, or to +Z when
        // both are degenerate.
        if (currentDir.lengthSqr() < 1.0e-8) {
            return targetDir.lengthSqr() > 1.0e-8 ? targetDir.normalize() : new Vec3(0.0, 0.0, 1.0);
        }

        if (targetDir.lengthSqr() < 1.0e-8 || maxTurnRadians <= 0.0) {
            return currentDir.normalize();
        }

        Vec3 from = currentDir.normalize();
        Vec3 to = targetDir.normalize();
        // Clamped because rounding can push the dot product of two unit vectors just past ±1,
        // where acos returns NaN.
        double dot = Mth.clamp(from.dot(to), -1.0, 1.0);
        double angle = Math.acos(dot);
        // Inside the turn limit, or already aligned, the target direction is returned outright so
        // the heading snaps to it instead of oscillating.
        if (angle <= maxTurnRadians || angle < 1.0e-6) {
            return to;
        }

        Vec3 axis = from.cross(to);
        double axisLenSq = axis.lengthSqr();
        // A near-zero cross product means the vectors are opposite; any axis perpendicular to from
        // works, so a world axis not parallel to from is crossed in.
        if (axisLenSq < 1.0e-10) {
            Vec3 ref = Math.abs(from.y) < 0.9 ? new Vec3(0.0, 1.0, 0.0) : new Vec3(1.0, 0.0, 0.0);
            axis = from.cross(ref).normalize();
        } else {
            axis = axis.scale(1.0 / Math.sqrt(axisLenSq));
        }

        double cos = Math.cos(maxTurnRadians);
        double sin = Math.sin(maxTurnRadians);
        // Rodrigues rotation with the axis perpendicular to from, so the (axis·from) term drops
        // out; e.g. 12° gives from*0.978 + (axis×from)*0.208.
        return from.scale(cos).add(axis.cross(from).scale(sin)).normalize();
    }

    /**
     * Step one homing missile with coast, ignition, overshoot correction, and close-range tightening.
     *
     * @param currentHeading current missile heading
     * @param currentVelocity current missile velocity
     * @param toTarget target vector from missile to target; null means no target steering
     * @param ageTicks missile age in ticks
     * @return updated heading and velocity
     */
    public static MissileKinematics stepNovaDriftMissile(Vec3 currentHeading, Vec3 currentVelocity,
                                                         @Nullable Vec3 toTarget, int ageTicks) {
        // Heading falls back to velocity direction, then +Z, so a zero heading never reaches the
        // rotation math.
        Vec3 heading = currentHeading.lengthSqr() > 1.0e-8 ? currentHeading.normalize()
                : (currentVelocity.lengthSqr() > 1.0e-8 ? currentVelocity.normalize() : new Vec3(0.0, 0.0, 1.0));
        Vec3 desiredDir = null;
        double targetDist = Double.POSITIVE_INFINITY;
        if (toTarget != null && toTarget.lengthSqr() > 1.0e-8) {
            targetDist = toTarget.length();
            desiredDir = toTarget.scale(1.0 / targetDist);
        }

        if (ageTicks < MISSILE_COAST_TICKS) {
            // During coasting the missile only turns 12° per tick from its second tick on and
            // loses 10% speed per tick with no thrust.
            if (desiredDir != null && ageTicks >= 1) {
                heading = rotateDirectionToward(heading, desiredDir, Math.toRadians(12.0));
            }
            return new MissileKinematics(heading, currentVelocity.scale(0.90));
        }

        int ignitionTicks = ageTicks - MISSILE_COAST_TICKS;
        double currentSpeed = currentVelocity.length();
        boolean overshooting = false;
        if (desiredDir != null && currentSpeed > 0.25) {
            double alignment = currentVelocity.scale(1.0 / currentSpeed).dot(desiredDir);
            // Overshoot means the missile moves mostly away from or across a target under 6 blocks
            // away; it then turns hardest and brakes harder.
            overshooting = alignment < 0.25 && targetDist < 6.0;
        }

        // Turn rate priority: overshoot 26°, then close range under 4.5 blocks 22°, then the first
        // 8 ignition ticks 18°, else 14.5°.
        double turnDegPerTick;
        if (overshooting) {
            turnDegPerTick = 26.0;
        } else if (targetDist < 4.5) {
            turnDegPerTick = 22.0;
        } else if (ignitionTicks < 8) {
            turnDegPerTick = 18.0;
        } else {
            turnDegPerTick = 14.5;
        }

        if (desiredDir != null) {
            heading = rotateDirectionToward(heading, desiredDir, Math.toRadians(turnDegPerTick));
        }

        // Thrust ramps from 0.028 at ignition by 0.0048 per tick and caps at 0.098 from about the
        // 15th ignition tick on.
        double thrust = Math.min(0.098, 0.028 + ignitionTicks * 0.0048);
        double drag = overshooting ? 0.88 : 0.935;
        Vec3 nextVel = currentVelocity.scale(drag).add(heading.scale(thrust));
        double nextSpeed = nextVel.length();
        // Speed is capped after drag and thrust, so steady state never exceeds MISSILE_MAX_SPEED.
        if (nextSpeed > MISSILE_MAX_SPEED) {
            nextVel = nextVel.scale(MISSILE_MAX_SPEED / nextSpeed);
        }
        return new MissileKinematics(heading, nextVel);
    }

    public record MissileVolleyComputation(int rawPairs, int actualPairs, double overflowDamageMultiplier) {
    }

    /**
     * Compute War Machine missile volley size and overflow damage multiplier.
     *
     * @param modLevel War Machine mod level
     * @param basePairs configured base missile pairs
     * @param levelsPerPair mod levels needed per extra pair; 0 or negative disables scaling
     * @param maxPairs max missile pairs per burst
     * @return computed volley result
     */
    public static MissileVolleyComputation computeWarMachineMissileVolley(int modLevel, int basePairs,
                                                                          int levelsPerPair, int maxPairs) {
        int safeLevel = Math.max(0, modLevel);
        int safeBase = Math.max(0, basePairs);
        // Integer division: level 7 with 3 levels per pair adds 2 pairs.
        int bonusPairs = levelsPerPair > 0 ? (safeLevel / levelsPerPair) : 0;
        int rawPairs = safeBase + bonusPairs;
        if (rawPairs <= 0) {
            return new MissileVolleyComputation(0, 0, 1.0);
        }
        // maxPairs below 1 is treated as 1 so the overflow ratio never divides by zero.
        int safeMax = Math.max(1, maxPairs);
        if (rawPairs <= safeMax) {
            return new MissileVolleyComputation(rawPairs, rawPairs, 1.0);
        }
        // Pairs above the cap are folded into damage: 20 raw pairs with a cap of 15 fire 15 at a
        // 1.333 multiplier.
        double overflowMultiplier = (double) rawPairs / (double) safeMax;
        return new MissileVolleyComputation(rawPairs, safeMax, overflowMultiplier);
    }


    /**
     * Compute reload duration in ticks.
     *
     * @param baseReloadSeconds base reload duration in seconds
     * @param attackSpeedMultiplier global and per-weapon attack speed multiplier
     * @return reload duration in ticks
     */
    public static int computeReloadDurationTicks(double baseReloadSeconds, double attackSpeedMultiplier) {
        if (baseReloadSeconds <= 0.0) {
            return 0;
        }
        // Speed is floored at 0.1 so a zero or negative multiplier cannot divide by zero; at most
        // 10x the base time.
        double safeSpeed = Math.max(0.1, attackSpeedMultiplier);
        // Seconds to ticks at 20 ticks per second: 1.5 s at 2x speed gives 15 ticks.
        int rawTicks = (int) Math.round((baseReloadSeconds * 20.0) / safeSpeed);
        return Math.max(MIN_RELOAD_TICKS, rawTicks);
    }

    /**
     * Compute missile launches that should be released this server tick.
     *
     * @param totalPairs total missile pairs in this burst
     * @param totalReloadTicks server ticks for this burst's reload
     * @param elapsedReloadTicks elapsed reload ticks so far
     * @param alreadyFiredPairs pairs fired in this burst so far
     * @return pair count to launch this tick, clamped by remaining pairs
     */
    public static int computeMissilePairsToFireThisTick(int totalPairs, int totalReloadTicks,
                                                        int elapsedReloadTicks, int alreadyFiredPairs) {
        int remaining = totalPairs - alreadyFiredPairs;
        if (remaining <= 0) {
            return 0;
        }
        // A lone pair has no spacing to spread over and fires immediately.
        if (totalPairs == 1) {
            return remaining;
        }

        int safeTotalTicks = Math.max(1, totalReloadTicks);
        // Spacing between pairs is capped at MAX_MISSILE_PAIR_INTERVAL_TICKS.
        int maxSpanByInterval = (totalPairs - 1) * MAX_MISSILE_PAIR_INTERVAL_TICKS;
        // Spread ends one tick before reload finishes so the last pair leaves within the reload;
        // e.g. 15 pairs over 30 ticks span 29 ticks, not 98.
        int effectiveSpanTicks = Math.min(safeTotalTicks - 1, maxSpanByInterval);
        if (effectiveSpanTicks <= 0 || elapsedReloadTicks >= effectiveSpanTicks) {
            return remaining;
        }

        double progress = (double) Math.max(0, elapsedReloadTicks) / (double) effectiveSpanTicks;
        // First pair is due at tick 0, the rest spread evenly; the epsilon keeps exact multiples
        // from flooring one short.
        int targetCumulative = 1 + (int) Math.floor(progress * (double) (totalPairs - 1) + 1.0e-6);
        // Clamped so a pair is never refired when the schedule lags and never exceeds what
        // remains.
        return Mth.clamp(targetCumulative - alreadyFiredPairs, 0, remaining);
    }

    /**
     * Compute Point Defense damage multiplier against shield targets.
     *
     * @param hasPointDefense whether the turret has Point Defense
     * @param isProtectedByShield whether target has an active shield context
     * @param bonus Point Defense bonus ratio; for example 0.35 means +35%
     * @return damage multiplier
     */
    public static double computePointDefenseShieldMultiplier(boolean hasPointDefense, boolean isProtectedByShield,
                                                             double bonus) {
        if (hasPointDefense && isProtectedByShield) {
            return 1.0 + Math.max(0.0, bonus);
        }
        return 1.0;
    }

    public record InterceptOutcome(float remainingDamage, float remainingRatio, float renderScale,
                                   boolean destroyed) {
    }

    /**
     * Resolve Counter-Artillery accumulated damage against incoming projectile power.
     *
     * @param initialDamage current incoming projectile power
     * @param accumulatedReduction total damage already reduced by Counter-Artillery
     * @param minRenderScale minimum visible scale while partially intercepted
     * @return remaining damage, ratio, render scale, and destruction state
     */
    public static InterceptOutcome computeCounterArtilleryIntercept(float initialDamage, float accumulatedReduction,
                                                                     float minRenderScale) {
        float safeInitial = Math.max(0.0f, initialDamage);
        float safeReduction = Math.max(0.0f, accumulatedReduction);
        float remaining = Math.max(0.0f, safeInitial - safeReduction);
        // Near-zero power or remaining damage counts as fully intercepted, with zero scale so it
        // is hidden.
        if (safeInitial <= 0.0001f || remaining <= 0.0001f) {
            return new InterceptOutcome(0.0f, 0.0f, 0.0f, true);
        }

        float ratio = Mth.clamp(remaining / safeInitial, 0.0f, 1.0f);
        // Render scale never goes below 0.1 even if minRenderScale is smaller, so a surviving
        // projectile stays visible.
        float scale = Mth.clamp(Math.max(minRenderScale, ratio), 0.1f, 1.0f);
        return new InterceptOutcome(remaining, ratio, scale, false);
    }

    /**
     * Estimate Arrow Turret's expected damage preview.
     *
     * @param baseDamage procedure base damage
     * @param speed projected arrow speed
     * @param isCrit whether to include crit preview bonus
     * @return estimated expected damage
     */
    public static float computeArrowExpectedDamage(double baseDamage, double speed, boolean isCrit) {
        double safeBase = Math.max(0.0, baseDamage);
        double safeSpeed = Math.max(0.1, speed);
        // Capped at 10000 before ceil; speed floored at 0.1 keeps a stalled arrow from previewing
        // zero.
        double raw = Mth.clamp(safeSpeed * safeBase, 0.0, 10000.0);
        double dmg = Math.ceil(raw);
        if (isCrit) {
            // Crit adds a quarter rounded up: 9 becomes 9 + 3 = 12.
            dmg += Math.ceil(dmg * 0.25);
        }
        // Never previews below half a heart.
        return (float) Math.max(0.5, dmg);
    }

    /**
     * Predict an intercept point for tracking a target projectile.
     *
     * @param shooterPos shooter position
     * @param projPos current projectile position
     * @param projVel current projectile velocity
     * @param bulletSpeed bullet speed
     * @return predicted aim point
     */
    public static Vec3 computeInterceptLeadPoint(Vec3 shooterPos, Vec3 projPos, Vec3 projVel, double bulletSpeed) {
        double dist = shooterPos.distanceTo(projPos);
        double safeSpeed = Math.max(0.2, bulletSpeed);
        // Lead time is distance over bullet speed in ticks, capped at 8 so far or slow shots do
        // not aim wildly ahead.
        double leadTicks = Mth.clamp(dist / safeSpeed, 0.0, 8.0);
        return projPos.add(projVel.scale(leadTicks));
    }

    public record FireRateComputation(double effectiveShotsPerTick, double overflowDamageMultiplier) {
    }

    /**
     * Compute fire rate and overflow damage multiplier from attack speed.
     *
     * @param baseIntervalSeconds weapon base interval in seconds
     * @param attackSpeedMultiplier global and per-weapon attack speed multiplier
     * @return firing result
     */
    public static FireRateComputation computeFireRateAndOverflowDamage(double baseIntervalSeconds,
                                                                       double attackSpeedMultiplier) {
        double safeInterval = Math.max(0.0001, baseIntervalSeconds);
        // Shots per tick = speed / (interval * 20): 0.05 s interval at 1x gives 1 shot per tick.
        double rawShotsPerTick = Math.max(0.0, attackSpeedMultiplier) / (safeInterval * 20.0);
        if (rawShotsPerTick <= MAX_SHOTS_PER_TICK) {
            return new FireRateComputation(rawShotsPerTick, 1.0);
        }

        // Rate above 2 shots per tick becomes damage: 3 raw shots per tick gives 0.5 overflow and
        // a 1.5x multiplier.
        double overflowRatio = (rawShotsPerTick - MAX_SHOTS_PER_TICK) / MAX_SHOTS_PER_TICK;
        double damageMultiplier = 1.0 + overflowRatio * OVERFLOW_DAMAGE_PER_ATTACK_SPEED;
        return new FireRateComputation(MAX_SHOTS_PER_TICK, damageMultiplier);
    }

    /**
     * Compute pitch angle from one point to another.
     *
     * @param from source point
     * @param to target point
     * @return pitch in degrees; Minecraft upward pitch is negative
     */
    public static float computePitchDegrees(Vec3 from, Vec3 to) {
        double dx = to.x - from.x;
        double dy = to.y - from.y;
        double dz = to.z - from.z;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // Straight up or down has no horizontal distance; returns ±90 directly, and 0 when the
        // points coincide.
        if (horizontal < 1.0e-6) {
            if (Math.abs(dy) < 1.0e-6) {
                return 0.0f;
            }
            return (float) (dy > 0 ? -90.0 : 90.0);
        }
        return (float) (-Math.toDegrees(Math.atan2(dy, horizontal)));
    }

    /**
     * Return whether target direction is within pitch limit.
     *
     * @param from source point
     * @param to target point
     * @return true when target is within pitch limit
     */
    public static boolean isWithinPitchLimit(Vec3 from, Vec3 to) {
        // The small epsilon keeps exact ±90 from failing due to float rounding.
        return Math.abs(computePitchDegrees(from, to)) <= MAX_PITCH_DEGREES + 1.0e-4f;
    }

    /**
     * Select an aim point on the target box: horizontal center, slightly above vertical middle.
     *
     * @param pivot pivot position; currently unused by this policy
     * @param targetBox target bounding box
     * @param closeOverlapMargin overlap margin; currently unused by this policy
     * @return aim point
     */
    @Nullable
    public static Vec3 selectReachableAimPoint(Vec3 pivot, AABB targetBox, double closeOverlapMargin) {
        double cx = (targetBox.minX + targetBox.maxX) * 0.5;
        double cz = (targetBox.minZ + targetBox.maxZ) * 0.5;
        double height = Math.max(0.1, targetBox.maxY - targetBox.minY);
        // Aim point sits at 55% of box height; height floored at 0.1 so flat boxes still give a
        // point above minY.
        double preferredY = targetBox.minY + height * 0.55;
        return new Vec3(cx, preferredY, cz);
    }

    public record TurretBasis(Vec3 forward, Vec3 right, Vec3 up) {
    }

    public static TurretBasis computeTurretBasis(float yawDegrees, float pitchDegrees) {
        double yawRad = Math.toRadians(yawDegrees);
        double pitchRad = Math.toRadians(clampPitch(pitchDegrees));
        double cosPitch = Math.cos(pitchRad);

        // Minecraft convention: yaw 0 faces +Z, positive pitch looks down, hence the negated sin
        // terms.
        Vec3 forward = new Vec3(-Math.sin(yawRad) * cosPitch, -Math.sin(pitchRad), Math.cos(yawRad) * cosPitch).normalize();
        Vec3 right = new Vec3(-Math.cos(yawRad), 0.0, -Math.sin(yawRad)).normalize();
        // Up is derived from right × forward so the three axes stay orthogonal at any pitch.
        Vec3 up = right.cross(forward).normalize();
        return new TurretBasis(forward, right, up);
    }

    public static double computePivotHeight(float entityScale) {
        // Scale floored at 0.05 so offsets never collapse to zero; 9.6 px at scale 1 is 0.54
        // blocks.
        return PIVOT_Y_PIXELS * MODEL_PIXEL_TO_BLOCK * Math.max(0.05f, entityScale);
    }

    public static Vec3 computeModelLocalOffsetFromFeet(float yawDegrees, float pitchDegrees, float entityScale,
                                                       double forwardPx, double rightPx, double upPx) {
        float safeScale = Math.max(0.05f, entityScale);
        double px = MODEL_PIXEL_TO_BLOCK * safeScale;
        TurretBasis basis = computeTurretBasis(yawDegrees, pitchDegrees);
        return new Vec3(0.0, computePivotHeight(safeScale), 0.0)
                .add(basis.forward().scale(forwardPx * px))
                .add(basis.right().scale(rightPx * px))
                .add(basis.up().scale(upPx * px));
    }

    public static Vec3 computeCalibratedMuzzlePosition(Vec3 entityFeetPos, Vec3 aimPoint, float yawDegrees,
                                                       float pitchDegrees, double sideSign, float entityScale) {
        float safeScale = Math.max(0.05f, entityScale);
        double px = MODEL_PIXEL_TO_BLOCK * safeScale;
        Vec3 pivot = entityFeetPos.add(0.0, computePivotHeight(safeScale), 0.0);
        TurretBasis basis = computeTurretBasis(yawDegrees, pitchDegrees);

        double fullForward = MUZZLE_FORWARD_PX * px;
        double dist = pivot.distanceTo(aimPoint);
        // Inside this distance the muzzle is drawn back so it stays short of a close target; 0.35
        // blocks per scale unit stay between them.
        double pullBackThreshold = fullForward + 0.35 * safeScale;
        // Target within 0.45 blocks per scale unit is almost inside the pivot; the muzzle sits
        // just above the pivot with no forward or side offset.
        if (dist <= 0.45 * safeScale) {
            return pivot.add(basis.up().scale((MUZZLE_UP_PX * px) * 0.50));
        }

        double forwardDist = dist < pullBackThreshold
                ? Math.max(0.0, dist - 0.35 * safeScale)
                : fullForward;
        // Side offset fades linearly from 0 at the inner radius to full at the pull-back
        // threshold.
        double sideFactor = dist < pullBackThreshold
                ? Mth.clamp((dist - 0.45 * safeScale) / Math.max(0.1, pullBackThreshold - 0.45 * safeScale), 0.0, 1.0)
                : 1.0;

        return pivot.add(basis.forward().scale(forwardDist))
                .add(basis.right().scale((MUZZLE_SIDE_PX * sideSign * px) * sideFactor))
                .add(basis.up().scale(MUZZLE_UP_PX * px));
    }

    public static Vec3 computeWarMachineMissileSpawnPosition(Vec3 entityFeetPos, float yawDegrees, float pitchDegrees,
                                                             int pairIndex, double side, float entityScale) {
        // Even pair indices use the outer pod, odd ones the inner pod, so successive pairs
        // alternate.
        boolean outerPod = (pairIndex & 1) == 0;
        double fwdPx = outerPod ? WM_OUTER_MISSILE_FORWARD_PX : WM_INNER_MISSILE_FORWARD_PX;
        double sidePx = (outerPod ? WM_OUTER_MISSILE_SIDE_PX : WM_INNER_MISSILE_SIDE_PX) * side;
        double upPx = outerPod ? WM_OUTER_MISSILE_UP_PX : WM_INNER_MISSILE_UP_PX;
        return entityFeetPos.add(computeModelLocalOffsetFromFeet(
                yawDegrees, pitchDegrees, entityScale, fwdPx, sidePx, upPx));
    }

    public static Vec3 computeShellEjectionOffset(float yawDegrees, float pitchDegrees, double sideSign, float entityScale) {
        return computeModelLocalOffsetFromFeet(
                yawDegrees,
                pitchDegrees,
                entityScale,
                EJECT_PORT_FORWARD_PX,
                EJECT_PORT_SIDE_PX * sideSign,
                EJECT_PORT_UP_PX);
    }

    /**
     * Compute a near-safe muzzle position with controlled side offset and inward pull.
     *
     * <p>Near targets reduce side offset and pull the muzzle inward so visuals do not overshoot the target.
     *
     * @param pivot turret pivot position
     * @param aimPoint target aim point
     * @param direction model-forward direction
     * @param right model-right direction
     * @param sideSign side offset sign
     * @param scale current entity world scale
     * @return safe muzzle position
     */
    public static Vec3 computeSafeMuzzlePosition(Vec3 pivot, Vec3 aimPoint, Vec3 direction,
                                                 Vec3 right,
                                                 double sideSign, float scale) {
        float safeScale = Math.max(0.05f, scale);
        double px = MODEL_PIXEL_TO_BLOCK * safeScale;
        Vec3 dirNorm = clampDirectionPitch(direction);
        Vec3 up = right.cross(dirNorm);
        // Falls back to world up when right is parallel to forward and their cross product
        // vanishes.
        Vec3 safeUp = up.lengthSqr() > 1.0e-6 ? up.normalize() : new Vec3(0.0, 1.0, 0.0);
        double fullForward = MUZZLE_FORWARD_PX * px;
        double dist = pivot.distanceTo(aimPoint);
        double pullBackThreshold = fullForward + 0.35 * safeScale;
        if (dist <= 0.45 * safeScale) {
            // Unlike the calibrated version, a very close target returns the pivot itself with no
            // upward offset.
            return pivot;
        }

        double forwardDist = dist < pullBackThreshold
                ? Math.max(0.0, dist - 0.35 * safeScale)
                : fullForward;
        double sideFactor = dist < pullBackThreshold
                ? Mth.clamp((dist - 0.45 * safeScale) / Math.max(0.1, pullBackThreshold - 0.45 * safeScale), 0.0, 1.0)
                : 1.0;

        return pivot.add(dirNorm.scale(forwardDist))
                .add(right.scale((MUZZLE_SIDE_PX * sideSign * px) * sideFactor))
                .add(safeUp.scale(MUZZLE_UP_PX * px));
    }

    public static float clampPitch(float pitchDegrees) {
        return Mth.clamp(pitchDegrees, -MAX_PITCH_DEGREES, MAX_PITCH_DEGREES);
    }

    /**
     * Despite the name this only normalizes; pitch is not limited here and a zero vector becomes
     * +Z.
     */
    public static Vec3 clampDirectionPitch(Vec3 direction) {
        double len = direction.length();
        if (len < 1.0e-6) {
            return new Vec3(0.0, 0.0, 1.0);
        }
        return direction.scale(1.0 / len);
    }
}
