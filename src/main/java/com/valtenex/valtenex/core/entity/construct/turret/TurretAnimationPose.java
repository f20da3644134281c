package com.valtenex.valtenex.core.entity.construct.turret;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Render-only pose math for turret animation.
 */
public final class TurretAnimationPose {

    public static final float BARREL_RECOIL_DURATION_TICKS = 3.2f;
    public static final float BARREL_MAX_RECOIL_Z = 2.8f;
    public static final float BARREL_RECOIL_PEAK_TICKS = 0.65f;
    public static final float HEAD_KICK_DURATION_TICKS = 1.8f;
    public static final float HEAD_MAX_KICK_Z = 0.55f;
    public static final float HEAD_MAX_KICK_PITCH_DEG = 1.8f;
    public static final float HEAD_MAX_KICK_YAW_DEG = 0.85f;

    public static final int MAX_ACTIVE_SHELLS = 64;
    public static final float SHELL_BASE_GRAVITY = 0.026f;

    private TurretAnimationPose() {
    }

    /**
     * 弹壳快照（按出生时间与初速度一次性计算，渲染时按时间采样）。
     *
     * @param spawnTick 出生 tick
     * @param lifeTicks 总寿命（tick）
     * @param ox 起点相对炮台脚底的偏移 x
     * @param oy 起点相对炮台脚底的偏移 y
     * @param oz 起点相对炮台脚底的偏移 z
     * @param vx 初速度 x
     * @param vy 初速度 y
     * @param vz 初速度 z
     * @param gravity 每 tick 重力加速度
     * @param initRotX 初始翻转角 x
     * @param initRotY 初始翻转角 y
     * @param initRotZ 初始翻转角 z
     * @param spinX 翻转速度 x
     * @param spinY 翻转速度 y
     * @param spinZ 翻转速度 z
     * @param baseScale 基础模型缩放
     */
    public record EjectedShell(float spawnTick, float lifeTicks,
                               float ox, float oy, float oz,
                               float vx, float vy, float vz,
                               float gravity,
                               float initRotX, float initRotY, float initRotZ,
                               float spinX, float spinY, float spinZ,
                               float baseScale) {
        public boolean isExpired(float nowTick) {
            // Expires when age reaches lifeTicks, matching the hidden cutoff in sampleShell.
            return (nowTick - spawnTick) >= lifeTicks;
        }
    }

    /**
     * 弹壳在当前 tick 的采样结果（渲染可读，不参与物理）。
     *
     * @param visible 当前是否绘制
     * @param offsetX 相对炮台原点的 x
     * @param offsetY 相对炮台原点的 y
     * @param offsetZ 相对炮台原点的 z
     * @param rotX 翻转 x（弧度）
     * @param rotY 翻转 y（弧度）
     * @param rotZ 翻转 z（弧度）
     * @param scale 最终缩放
     */
    public record SampledShell(boolean visible,
                               float offsetX, float offsetY, float offsetZ,
                               float rotX, float rotY, float rotZ,
                               float scale) {
        public static final SampledShell HIDDEN = new SampledShell(false, 0f, 0f, 0f, 0f, 0f, 0f, 0f);
    }

    /**
     * Backward barrel recoil displacement during local render animation time.
     */
    public static float computeBarrelRecoilZ(float ticksSinceShot) {
        // Outside the recoil window, including times before the shot, the barrel rests at zero.
        if (ticksSinceShot < 0.0f || ticksSinceShot >= BARREL_RECOIL_DURATION_TICKS) {
            return 0.0f;
        }
        // Linear push to full recoil over 0.65 ticks, then a quadratic ease back to zero by 3.2
        // ticks.
        if (ticksSinceShot <= BARREL_RECOIL_PEAK_TICKS) {
            float t = ticksSinceShot / BARREL_RECOIL_PEAK_TICKS;
            return BARREL_MAX_RECOIL_Z * t;
        }
        float t = (ticksSinceShot - BARREL_RECOIL_PEAK_TICKS) / (BARREL_RECOIL_DURATION_TICKS - BARREL_RECOIL_PEAK_TICKS);
        float ease = 1.0f - t;
        return BARREL_MAX_RECOIL_Z * ease * ease;
    }

    /**
     * Head kick factor for pitch/yaw/position.
     */
    public static float computeHeadKickFactor(float ticksSinceShot) {
        if (ticksSinceShot < 0.0f || ticksSinceShot >= HEAD_KICK_DURATION_TICKS) {
            return 0.0f;
        }
        // Quadratic falloff from 1 at the shot to 0 at HEAD_KICK_DURATION_TICKS.
        float remain = 1.0f - (ticksSinceShot / HEAD_KICK_DURATION_TICKS);
        return remain * remain;
    }

    /**
     * Generate one randomized backward shell from shot data and four random components.
     *
     * @param spawnTick spawn tick
     * @param yawDegrees turret yaw degrees
     * @param pitchDegrees turret pitch degrees
     * @param sideSign left/right barrel side sign
     * @param entityScale current entity scale
     * @param randomA random component in [0, 1]
     * @param randomB random component in [0, 1]
     * @param randomC random component in [0, 1]
     * @param randomD random component in [0, 1]
     * @return ejected shell snapshot
     */
    public static EjectedShell createRandomizedBackwardShell(float spawnTick,
                                                             float yawDegrees,
                                                             float pitchDegrees,
                                                             double sideSign,
                                                             float entityScale,
                                                             float randomA,
                                                             float randomB,
                                                             float randomC,
                                                             float randomD) {
        float safeScale = Math.max(0.05f, entityScale);
        TurretAimMath.TurretBasis basis = TurretAimMath.computeTurretBasis(yawDegrees, pitchDegrees);
        Vec3 originOffset = TurretAimMath.computeShellEjectionOffset(yawDegrees, pitchDegrees, sideSign, safeScale);

        // 用 yaw 的“机身朝向”拿到稳定 backward（与 pitch 抬头/低头无关）；
        // 再混一点炮管 forward 让弹壳不会过于死板（但主方向始终偏后）。
        double yawRad = Math.toRadians(yawDegrees);
        Vec3 flatBackward = new Vec3(Math.sin(yawRad), 0.0, -Math.cos(yawRad));
        // Mostly flat backward, blended 35% with reverse barrel direction, so the shell still
        // trends backward when the barrel is steeply pitched.
        Vec3 backwardDir = flatBackward.scale(0.65).add(basis.forward().scale(-0.35)).normalize();

        // 额外加入明显 upward，让弹壳可见形成抛物线（先冲一小段再落下）。
        Vec3 upwardDir = new Vec3(0.0, 0.72, 0.0).add(basis.up().scale(0.28)).normalize();

        double backSpeed = (0.145 + randomA * 0.115) * safeScale;
        // Side speed follows the barrel side plus a small symmetric jitter from randomD.
        double sideSpeed = ((0.050 + randomB * 0.085) * sideSign + (randomD - 0.5) * 0.045) * safeScale;
        double upSpeed = (0.115 + randomC * 0.095) * safeScale;
        Vec3 vel = backwardDir.scale(backSpeed)
                .add(basis.right().scale(sideSpeed))
                .add(upwardDir.scale(upSpeed));

        float lifeTicks = 11.5f + randomC * 4.5f;
        float gravity = SHELL_BASE_GRAVITY * safeScale;

        float initRotX = (randomA - 0.5f) * 0.60f;
        // Base Y rotation faces the shell opposite the turret yaw, with up to ±0.25 rad jitter.
        float initRotY = (float) Math.toRadians(180.0f - yawDegrees) + (randomB - 0.5f) * 0.50f;
        float initRotZ = (randomD - 0.5f) * 0.60f;

        // randomD picks the tumble direction so roughly half the shells spin each way.
        float spinX = (0.42f + randomA * 0.45f) * (randomD > 0.5f ? 1.0f : -1.0f);
        float spinY = (float) (sideSign * (0.28f + randomB * 0.35f));
        float spinZ = (float) (-sideSign * (0.36f + randomC * 0.42f));

        return new EjectedShell(
                spawnTick,
                lifeTicks,
                (float) originOffset.x,
                (float) originOffset.y,
                (float) originOffset.z,
                (float) vel.x,
                (float) vel.y,
                (float) vel.z,
                gravity,
                initRotX,
                initRotY,
                initRotZ,
                spinX,
                spinY,
                spinZ,
                safeScale * 0.90f);
    }

    /**
     * Sample one ejected shell at current animation tick.
     */
    public static SampledShell sampleShell(EjectedShell shell, float nowTick) {
        float age = nowTick - shell.spawnTick();
        if (age < 0.0f || age >= shell.lifeTicks()) {
            return SampledShell.HIDDEN;
        }

        float dx = shell.ox() + shell.vx() * age;
        // Closed-form ballistic position, so sampling at any fractional tick is consistent without
        // per-frame integration.
        float dy = shell.oy() + shell.vy() * age - 0.5f * shell.gravity() * age * age;
        float dz = shell.oz() + shell.vz() * age;

        float rx = shell.initRotX() + shell.spinX() * age;
        float ry = shell.initRotY() + shell.spinY() * age;
        float rz = shell.initRotZ() + shell.spinZ() * age;

        float u = age / shell.lifeTicks();
        // Shell stays at full scale for 78% of its life, then shrinks linearly to zero.
        float fade = u > 0.78f ? Mth.lerp((u - 0.78f) / 0.22f, 1.0f, 0.0f) : 1.0f;
        return new SampledShell(true,
                dx, dy, dz,
                rx, ry, rz,
                shell.baseScale() * fade);
    }
}
