/*
 * Tracks active reflect-shield ripples on the client and schedules their drawing. addReflectWave
 * turns a position, direction and length into a ReflectWaveData with a default size and duration,
 * and appends it to a static list. The render-stage handler prunes expired entries every time it
 * runs and hands the list to ReflectShieldVolumetricRenderer. With a shader pack, matrices
 * captured at AFTER_PARTICLES are kept in static fields and passed along at AFTER_LEVEL; without
 * one, drawing happens at AFTER_WEATHER. The public static helpers turn a wave plus game time into
 * a 0–1 progress, sizes and alphas for the main, diff and burst layers, and a world position that
 * can follow an entity.
 */
package com.valtenex.valtenex.client.effect.reflectshield;

import com.valtenex.valtenex.client.compat.ShaderModCompat;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * 反射护盾波纹特效管理器：记录波纹、计算每帧的动画参数（main / diff / burst 三层），
 * 并在合适的渲染阶段交给 {@link ReflectShieldVolumetricRenderer} 绘制。
 */
@EventBusSubscriber(modid = "valtenex", value = Dist.CLIENT)
public final class ReflectShieldVisualManager {
    /** 动画总帧数，进度 0–1 映射到 0–25 帧。 */
    public static final float TOTAL_FRAMES = 25.0f;
    /** 未指定时长时的基础 tick 数。 */
    public static final int BASE_DURATION_TICKS = 10;

    // 长度与半宽之比
    private static final float MAIN_SPRITE_LEN_TO_HW = 10.5f;
    /**
     * mainHW is targetLen divided by its ratio, scaled by syMain / sxPeak. With targetLen 10.5 and
     * syMain equal to the x peak, the main half-width is 1.0. The diff ratio 8.074 makes that
     * layer about 1.3 times wider.
     */
    private static final float DIFF_SPRITE_LEN_TO_HW = 8.074074f;
    // 缩放初值
    private static final float INIT_SCALE = 0.2f;
    // 衰减系数，公式中以其一半作为 f² 的系数
    private static final float MAIN_DECAY_X = 0.075f;
    /**
     * Each scale follows INIT_SCALE + r0·(f − decay/2·f²), a parabola that peaks at f = 1/decay:
     * frame 13.33 for the main x scale and frame 8.33 for the main y scale.
     */
    private static final float MAIN_DECAY_Y = 0.12f;
    /**
     * Main alpha stays at 1 up to frame 15, then drops 0.12 per frame and reaches 0 at frame
     * 23.33.
     */
    private static final float MAIN_FADE_START_FRAME = 15.0f;
    private static final float MAIN_FADE_RATE = 0.12f;
    private static final float DIFF_DECAY_X = 0.0675f;
    private static final float DIFF_DECAY_Y = 0.1f;
    /**
     * Diff fades from frame 17 at 0.095 per frame, so at the last frame, 25, it still keeps 1 − 8
     * × 0.095 = 0.24 of its 0.6 base, which is 0.144.
     */
    private static final float DIFF_FADE_START_FRAME = 17.0f;
    private static final float DIFF_FADE_RATE = 0.095f;
    private static final float DIFF_BASE_ALPHA = 0.6f;

    /**
     * The burst shrink fraction is (1.025^f − 1) / (1.025^20 − 1), which rises from 0 at frame 0
     * to 1 at frame 20.
     */
    private static final float BURST_GROWTH_BASE = 1.025f;
    /**
     * From this frame onward, burst radius and burst alpha are both 0.
     */
    private static final float BURST_END_FRAME = 20.0f;

    private static final List<ReflectWaveData> waves = new ArrayList<>();

    // 光影模式下在 AFTER_PARTICLES 阶段保存的矩阵，供 AFTER_LEVEL 阶段绘制时使用
    private static Matrix4f savedProjectionMatrix = null;
    /**
     * These stay null until the first shader-mode AFTER_PARTICLES stage, and become null again
     * after clear().
     */
    private static Matrix4f savedModelViewMatrix = null;
    private static Matrix4f savedPoseStackMatrix = null;

    private ReflectShieldVisualManager() {}

    /** 使用默认尺寸与默认时长添加波纹。 */
    public static void addReflectWave(double x, double y, double z, double dirX, double dirY, double dirZ, double length, int positionSyncEntityId, double offsetDistance) {
        // Passing -1.0 for size and -1 for duration selects both defaults in the full overload.
        addReflectWave(x, y, z, dirX, dirY, dirZ, length, -1.0, positionSyncEntityId, offsetDistance, -1);
    }

    public static void addReflectWave(double x, double y, double z, double dirX, double dirY, double dirZ, double length, int positionSyncEntityId, double offsetDistance, int durationOverrideTicks) {
        // Same as above, but only the size falls back to its default; the given duration override
        // is passed through.
        addReflectWave(x, y, z, dirX, dirY, dirZ, length, -1.0, positionSyncEntityId, offsetDistance, durationOverrideTicks);
    }

    /**
     * 新增一道波纹。{@code sizeScaleOverride} 为负或非有限值、{@code durationOverrideTicks} 不大于 0 时使用默认值。
     */
    public static void addReflectWave(double x, double y, double z, double dirX, double dirY, double dirZ, double length, double sizeScaleOverride, int positionSyncEntityId, double offsetDistance, int durationOverrideTicks) {
        // startTime comes from the level's game time, or 0 when there is no level. isExpired and
        // getProgress compare against the same clock.
        long currentTime = Minecraft.getInstance().level != null ? Minecraft.getInstance().level.getGameTime() : 0L;
        // 长度至少为 0.8
        float targetLen = (float) Math.max(length, 0.8);
        // 默认尺寸按长度超过 1 的部分线性放大
        float sizeScale = (float) (
            (sizeScaleOverride >= 0.0 && Double.isFinite(sizeScaleOverride))
                ? sizeScaleOverride
                : 0.07f * Math.max(0.0f, targetLen - 1.0f)
        );
        // 默认时长在基础值上按长度增加，最多 +8 tick
        int durationTicks = (durationOverrideTicks > 0)
            ? durationOverrideTicks
            : (BASE_DURATION_TICKS + Math.min(8, Math.round(targetLen * 0.18f)));
        // With the defaults, length 5 gives targetLen 5, sizeScale 0.07 × 4 = 0.28 and 10 +
        // round(0.9) = 11 ticks. Length 0.5 is raised to 0.8, giving sizeScale 0 and 10 ticks, and
        // the +8 cap is reached from a targetLen of about 41.7. Nothing in this class reads the
        // random seed.
        float seed = ThreadLocalRandom.current().nextFloat();

        Vec3 dir = new Vec3(dirX, dirY, dirZ);
        // A near-zero direction falls back to +Z instead of normalising a zero vector, so
        // addReflectWave always stores a unit direction.
        dir = dir.lengthSqr() < 1e-8 ? new Vec3(0.0, 0.0, 1.0) : dir.normalize();

        waves.add(new ReflectWaveData(
            positionSyncEntityId, x, y, z, dir.x, dir.y, dir.z,
            currentTime, durationTicks, targetLen, sizeScale, (float) offsetDistance, seed
        ));
    }

    /**
     * Drops every wave and all saved matrices. A shader-mode AFTER_LEVEL stage sees null matrices
     * until the next AFTER_PARTICLES save.
     */
    public static void clear() {
        waves.clear();
        savedProjectionMatrix = null;
        savedModelViewMatrix = null;
        savedPoseStackMatrix = null;
    }

    /**
     * 渲染入口：
     * <ul>
     *   <li>使用光影包时：{@code AFTER_PARTICLES} 保存矩阵，{@code AFTER_LEVEL} 用保存的矩阵绘制。</li>
     *   <li>未使用光影包时：在 {@code AFTER_WEATHER} 绘制。</li>
     * </ul>
     * 阴影渲染阶段跳过；绘制前先移除过期波纹。
     */
    @SubscribeEvent
    public static void onRenderLevelLast(RenderLevelStageEvent event) {
        RenderLevelStageEvent.Stage stage = event.getStage();
        // Only these three stages matter. Each of them runs the expiry sweep below, including
        // stages that end up drawing nothing.
        if (stage != RenderLevelStageEvent.Stage.AFTER_PARTICLES
            && stage != RenderLevelStageEvent.Stage.AFTER_WEATHER
            && stage != RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        // 阴影渲染阶段不绘制
        if (ShaderModCompat.isRenderingShadows()) return;

        long currentTime = mc.level.getGameTime();
        // Expiry is checked in whole ticks. A wave started at tick 100 with 11 ticks is removed
        // once game time reaches 111, so its progress only approaches 1 through partialTick before
        // it disappears.
        waves.removeIf(w -> w.isExpired(currentTime));
        if (waves.isEmpty()) return;

        boolean shaderActive = ShaderModCompat.isShaderPackInUse();
        // The shader-pack check runs on every stage event, so switching packs changes the path on
        // the next event.
        if (shaderActive) {
            if (stage == RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
                // 保存当前投影、模型视图与 PoseStack 矩阵
                savedProjectionMatrix = new Matrix4f(RenderSystem.getProjectionMatrix());
                // Copies are taken so that later changes to the live matrices do not alter the
                // saved ones. The model-view copy takes the current matrix of the stack.
                savedModelViewMatrix = new Matrix4f(RenderSystem.getModelViewStack());
                savedPoseStackMatrix = new Matrix4f(event.getPoseStack().last().pose());
            } else if (stage == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
                // Draws with the matrices saved at the last AFTER_PARTICLES stage, not the ones
                // current at AFTER_LEVEL.
                ReflectShieldVolumetricRenderer.renderWavesIris(event, waves, savedProjectionMatrix, savedModelViewMatrix, savedPoseStackMatrix);
            }
        } else if (stage == RenderLevelStageEvent.Stage.AFTER_WEATHER) {
            ReflectShieldVolumetricRenderer.renderWavesVanilla(event, waves);
        }
    }

    // ===== 动画计算 =====

    /**
     * 波纹进度 = (当前 tick - 开始 tick + partialTick) / 时长，限制在 [0, 1]。
     */
    public static float getProgress(ReflectWaveData wave, long currentTime, float partialTick) {
        // Example: start 100, game time 105, partialTick 0.5 and 11 ticks give 5.5 / 11 = 0.5.
        // Math.max(1, …) keeps a zero duration from dividing by zero.
        return Mth.clamp(
            ((float) (currentTime - wave.startTime) + partialTick) / Math.max(1, wave.durationTicks),
            0.0f, 1.0f
        );
    }

    /**
     * 由进度计算 main / diff / burst 三层的尺寸与透明度。
     * 长度以 main 层 sx 的峰值归一化，峰值时长度等于 {@code targetLen}。
     */
    public static ReflectAnim computeAnimation(float progress, float targetLen, float sizeScale) {
        // f is the frame position from 0 to 25. All the formulas below are written in frames
        // rather than ticks, so the duration only changes how fast f advances.
        float f = Mth.clamp(progress, 0.0f, 1.0f) * TOTAL_FRAMES;
        float rx0 = 0.04f + sizeScale;
        // sizeScale widens the x term by its full value but the y term by only half. With
        // sizeScale 0, rx0 = 0.04 and ry0 = 0.015.
        float ry0 = 0.03f * 0.5f + 0.5f * sizeScale;

        // main 层 sx 的峰值帧与峰值，用于归一化
        float fPeakX = 40.0f / 3.0f;
        // fPeakX is 1 / MAIN_DECAY_X written out as a literal, so it must change along with that
        // constant. With sizeScale 0, sxPeak = 0.2 + 0.04 × 6.667 ≈ 0.467. Dividing every layer's
        // scale by it makes mainLen equal targetLen exactly at frame 13.33.
        float sxPeak = INIT_SCALE + rx0 * (fPeakX - MAIN_DECAY_X * 0.5f * fPeakX * fPeakX);
        // The 1e-4 floor guards the division. sxPeak is at least 0.2 whenever sizeScale is not
        // negative.
        float invPeak = 1.0f / Math.max(sxPeak, 1.0e-4f);

        // MAIN
        float sxMain = Math.max(0.0f, INIT_SCALE + rx0 * (f - MAIN_DECAY_X * 0.5f * f * f));
        // Scales are floored at 0. At frame 25 with sizeScale 0, sxMain = 0.2 + 0.04 × 1.5625 =
        // 0.2625, so mainLen has shrunk to about 0.56 of targetLen.
        float syMain = Math.max(0.0f, INIT_SCALE + ry0 * (f - MAIN_DECAY_Y * 0.5f * f * f));
        float mainLen = targetLen * (sxMain * invPeak);
        float mainHW = (targetLen / MAIN_SPRITE_LEN_TO_HW) * (syMain * invPeak);
        float mainAlpha = f <= MAIN_FADE_START_FRAME
            ? 1.0f
            : Mth.clamp(1.0f - (f - MAIN_FADE_START_FRAME) * MAIN_FADE_RATE, 0.0f, 1.0f);
        // The y parabola can reach 0 before the end. With sizeScale 0.28, ry0 = 0.155, and at
        // frame 25 syMain = 0.2 − 0.155 × 12.5 is below 0. The floor makes it 0, and the alpha is
        // then forced to 0.
        if (syMain <= 0.0001f) mainAlpha = 0.0f;

        // DIFF：长度为 0.9 倍，衰减稍慢
        float sxDiff = Math.max(0.0f, INIT_SCALE + rx0 * (f - DIFF_DECAY_X * 0.5f * f * f));
        float syDiff = Math.max(0.0f, INIT_SCALE + ry0 * (f - DIFF_DECAY_Y * 0.5f * f * f));
        float diffLen = targetLen * (sxDiff * invPeak) * 0.9f;
        float diffHW = (targetLen / DIFF_SPRITE_LEN_TO_HW) * (syDiff * invPeak);
        float diffAlpha = DIFF_BASE_ALPHA * (
            f <= DIFF_FADE_START_FRAME
                ? 1.0f
                : Mth.clamp(1.0f - (f - DIFF_FADE_START_FRAME) * DIFF_FADE_RATE, 0.0f, 1.0f)
        );
        if (syDiff <= 0.0001f) diffAlpha = 0.0f;

        // BURST：初始半径为 main 层峰值半宽的 1.85 倍，在 BURST_END_FRAME 前按指数曲线收缩并淡出
        float fPeakY = 25.0f / 3.0f;
        // fPeakY is 1 / MAIN_DECAY_Y, the frame where syMain peaks. mainPeakHW is the main
        // half-width at that frame and serves as the burst's size reference.
        float syPeak = INIT_SCALE + ry0 * (fPeakY - MAIN_DECAY_Y * 0.5f * fPeakY * fPeakY);
        float mainPeakHW = (targetLen / MAIN_SPRITE_LEN_TO_HW) * (syPeak * invPeak);
        float burstRadius = 0.0f;
        float burstAlpha = 0.0f;
        if (f < BURST_END_FRAME) {
            // Worked at frame 10: 1.025^10 ≈ 1.280 and denom ≈ 0.639, so shrinkFrac ≈ 0.439 and
            // rem ≈ 0.561. The radius is then 0.12 + 0.88 × 0.561 ≈ 0.614 of burstR0, and alpha is
            // 0.561^0.65 ≈ 0.69.
            float denom = (float) (Math.pow(BURST_GROWTH_BASE, BURST_END_FRAME) - 1.0);
            float shrinkFrac = (float) ((Math.pow(BURST_GROWTH_BASE, f) - 1.0) / denom);
            float rem = Mth.clamp(1.0f - shrinkFrac, 0.0f, 1.0f);
            float burstR0 = mainPeakHW * 1.85f;
            // While the burst is active, its radius never drops below 12% of burstR0. The 0.65
            // exponent keeps alpha above rem throughout the shrink.
            burstRadius = burstR0 * (0.12f + 0.88f * rem);
            burstAlpha = Mth.clamp((float) Math.pow(rem, 0.65), 0.0f, 1.0f);
        }

        return new ReflectAnim(mainHW, mainLen, mainAlpha, diffHW, diffLen, diffAlpha, burstRadius, burstAlpha);
    }

    /**
     * 计算波纹的世界位置与方向：
     * <ul>
     *   <li>绑定的实体存活时，位置取实体插值位置（高度加碰撞箱高度的 1/1.5），再沿方向偏移 offsetDistance。</li>
     *   <li>否则使用记录的 x/y/z。</li>
     * </ul>
     */
    public static WaveTransform resolveTransform(ReflectWaveData wave, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        // Waves made by addReflectWave already hold a unit direction, so normalising again leaves
        // it unchanged.
        Vec3 dir = new Vec3(wave.dirX, wave.dirY, wave.dirZ).normalize();
        // A negative entity id, a missing level, or an entity that is gone or dead all fall
        // through to the fixed recorded position.
        if (mc.level != null && wave.positionSyncEntityId >= 0) {
            Entity entity = mc.level.getEntity(wave.positionSyncEntityId);
            if (entity != null && entity.isAlive()) {
                // The base is the entity's interpolated position raised by two thirds of its
                // bounding-box height; for example, a height of 1.8 adds 1.2.
                Vec3 basePos = new Vec3(
                    Mth.lerp(partialTick, entity.xOld, entity.getX()),
                    Mth.lerp(partialTick, entity.yOld, entity.getY()) + entity.getBbHeight() / 1.5,
                    Mth.lerp(partialTick, entity.zOld, entity.getZ())
                );
                // offsetDistance is applied only when the wave follows an entity.
                return new WaveTransform(basePos.add(dir.scale(wave.offsetDistance)), dir);
            }
        }
        // The fixed fallback uses the recorded coordinates unchanged, with no offset along the
        // direction.
        return new WaveTransform(new Vec3(wave.x, wave.y, wave.z), dir);
    }

    // ===== 记录类 =====

    /** 某一帧三层动画的尺寸与透明度。 */
    public record ReflectAnim(
        float mainHW, float mainLen, float mainAlpha,
        float diffHW, float diffLen, float diffAlpha,
        float burstRadius, float burstAlpha
    ) {}

    /**
     * 波纹的世界位置与方向 —— 见 {@link #resolveTransform}。
     */
    public record WaveTransform(Vec3 position, Vec3 direction) {}

    /**
     * Per-wave data set once in the constructor. startTime and durationTicks are in game ticks,
     * and a positionSyncEntityId below 0 means the wave never follows an entity.
     */
    public static final class ReflectWaveData {
        public final int positionSyncEntityId;
        public final double x, y, z, dirX, dirY, dirZ;
        public final long startTime;
        public final int durationTicks;
        public final float targetLen;   // 波纹目标长度
        public final float sizeScale;   // 尺寸放大倍率
        public final float offsetDistance;
        public final float seed;

        public ReflectWaveData(int positionSyncEntityId, double x, double y, double z, double dirX, double dirY, double dirZ, long startTime, int durationTicks, float targetLen, float sizeScale, float offsetDistance, float seed) {
            this.positionSyncEntityId = positionSyncEntityId;
            this.x = x; this.y = y; this.z = z;
            this.dirX = dirX; this.dirY = dirY; this.dirZ = dirZ;
            this.startTime = startTime;
            this.durationTicks = durationTicks;
            this.targetLen = targetLen;
            this.sizeScale = sizeScale;
            this.offsetDistance = offsetDistance;
            this.seed = seed;
        }

        /**
         * Uses the same clock as startTime. With a duration of 0 or less, a wave counts as expired
         * from its start tick onward.
         */
        public boolean isExpired(long currentTime) {
            return (currentTime - this.startTime) >= this.durationTicks;
        }
    }
}
