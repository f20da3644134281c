/*
 * Holds the client's active drone beams and drives their drawing from level render stage events.
 * addBeam appends a beam with its sized box. The event handler drops expired beams and hands the
 * shared list to DroneBeamVolumetricRenderer. Without a shader pack, beams are drawn after
 * weather. With one, the matrices are captured after particles and reused when drawing after the
 * level. clear() empties the list and forgets those matrices.
 */
package com.valtenex.valtenex.client.effect.dronebeam;

import com.valtenex.valtenex.client.compat.ShaderModCompat;
import com.valtenex.valtenex.client.effect.VolumetricBox;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

@EventBusSubscriber(modid = "valtenex", value = Dist.CLIENT)
public final class DroneBeamVisualManager {
    /**
     * Insertion order is also draw order, since the renderer keeps the list's order when
     * filtering.
     */
    private static final List<BeamVisualData> BEAMS = new ArrayList<>();

    /**
     * Set only at AFTER_PARTICLES while a shader pack is active and read at AFTER_LEVEL. They stay
     * null until the first capture and persist across frames.
     */
    private static Matrix4f savedProjectionMatrix = null;
    private static Matrix4f savedModelViewMatrix = null;
    private static Matrix4f savedPoseStackMatrix = null;

    private DroneBeamVisualManager() {
    }

    public static void addBeam(double startX, double startY, double startZ, double dirX, double dirY, double dirZ, float length, int durationTicks, boolean isCommander) {
        Minecraft mc = Minecraft.getInstance();
        // Without a loaded level, the beam's start tick falls back to 0.
        long currentTime = mc.level != null ? mc.level.getGameTime() : 0L;

        Vec3 dir = new Vec3(dirX, dirY, dirZ);
        // A near-zero direction falls back to +Z so the box axes stay defined.
        if (dir.lengthSqr() < 1.0E-8) {
            dir = new Vec3(0.0D, 0.0D, 1.0D);
        } else {
            dir = dir.normalize();
        }

        // Length is at least 0.5 and duration at least 1 tick. The duration floor keeps
        // getProgress from dividing by zero.
        float safeLen = Math.max(0.5F, length);
        int safeDuration = Math.max(1, durationTicks);
        // Per-beam random value that the renderer passes to the shader as Seed.
        float seed = ThreadLocalRandom.current().nextFloat();

        BEAMS.add(new BeamVisualData(new Vec3(startX, startY, startZ), dir, safeLen, currentTime, safeDuration, seed, isCommander));
    }

    public static void clear() {
        BEAMS.clear();
        savedProjectionMatrix = null;
        savedModelViewMatrix = null;
        savedPoseStackMatrix = null;
    }

    @SubscribeEvent
    public static void onRenderLevelLast(RenderLevelStageEvent event) {
        RenderLevelStageEvent.Stage stage = event.getStage();
        if (stage != RenderLevelStageEvent.Stage.AFTER_PARTICLES
                && stage != RenderLevelStageEvent.Stage.AFTER_WEATHER
                && stage != RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }

        if (ShaderModCompat.isRenderingShadows()) {
            return;
        }

        long currentTime = mc.level.getGameTime();
        // Expired beams are removed only here, so the list is not pruned while no level is loaded
        // or during a shadow pass.
        BEAMS.removeIf(b -> b.isExpired(currentTime));
        if (BEAMS.isEmpty()) {
            return;
        }

        boolean shaderActive = ShaderModCompat.isShaderPackInUse();

        // With a shader pack, copies of the matrices current after particles are stored and later
        // substituted at AFTER_LEVEL. Without one, beams are drawn once per frame at
        // AFTER_WEATHER.
        if (shaderActive) {
            if (stage == RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
                savedProjectionMatrix = new Matrix4f(RenderSystem.getProjectionMatrix());
                savedModelViewMatrix = new Matrix4f(RenderSystem.getModelViewStack());
                savedPoseStackMatrix = new Matrix4f(event.getPoseStack().last().pose());
            } else if (stage == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
                DroneBeamVolumetricRenderer.renderBeamsIris(event, BEAMS, savedProjectionMatrix, savedModelViewMatrix, savedPoseStackMatrix);
            }
        } else {
            if (stage == RenderLevelStageEvent.Stage.AFTER_WEATHER) {
                DroneBeamVolumetricRenderer.renderBeamsVanilla(event, BEAMS);
            }
        }
    }

    public static float getProgress(BeamVisualData beam, long currentTime, float partialTick) {
        // Fraction of lifetime elapsed, clamped to 0..1. For example, start 100, duration 20, time
        // 110 and partial tick 0.5 give 10.5/20 = 0.525.
        return Mth.clamp((currentTime - beam.startTime + partialTick) / beam.durationTicks, 0.0F, 1.0F);
    }

    public static final class BeamVisualData {
        final VolumetricBox box;
        public final float length;
        public final long startTime;
        public final int durationTicks;
        public final float seed;
        public final boolean isCommander;

        private BeamVisualData(Vec3 origin, Vec3 forward, float length, long startTime, int durationTicks, float seed, boolean isCommander) {
            // Commander beams get a box 15% larger: span 0.713, back 0.644 and front length +
            // 0.667.
            float boost = isCommander ? 1.15F : 1.0F;
            this.box = VolumetricBox.along(origin, forward, 0.62F * boost, 0.56F * boost, length + 0.58F * boost);
            this.length = length;
            this.startTime = startTime;
            this.durationTicks = durationTicks;
            this.seed = seed;
            this.isCommander = isCommander;
        }

        public boolean isExpired(long currentTime) {
            // A beam started at tick 100 and lasting 20 ticks is expired from tick 120 on.
            return currentTime - startTime >= durationTicks;
        }
    }
}
