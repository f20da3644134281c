/*
 * Tracks short-lived wakes that show a target being drawn into a shield field, and draws them with
 * the field's ribbons during the shared ground render. Callers report infall through addInfall,
 * which either refreshes a matching wake or appends a new one to a bounded queue. Each client tick
 * fades every wake's alpha in or out and drops it once it has faded, and a client level unload
 * clears the queue and calls SiphonSceneDepth.release. At render time, draw matches each visible
 * wake to one field through findField, places it in that field's camera-relative polar frame, and
 * issues glow, stream and disc batches, plus an accent batch when the shader exists.
 */
package com.valtenex.valtenex.client.shield.type;

import com.valtenex.valtenex.client.shader.ModShaders;
import com.valtenex.valtenex.client.shield.type.ShieldGroundRenderer.Field;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

@EventBusSubscriber(modid = "valtenex", value = Dist.CLIENT)
public final class SiphonRenderer {

    /**
     * A wake stays active for this many game ticks after its last report; both the untargeted
     * matching in addInfall and tickAndFinished measure against it.
     */
    private static final int HOLD_TICKS = 8;
    /**
     * Cap on queued wakes; when the queue is full, addInfall evicts the head before appending.
     */
    private static final int MAX_WAKES = 32;
    /**
     * Appended at the tail and never reordered, so the head is the earliest created wake still
     * present.
     */
    private static final ArrayDeque<TargetWake> WAKES = new ArrayDeque<>();
    /**
     * Incremented once per created wake to derive that wake's seed.
     */
    private static int nextWakeSeq = 0;

    private SiphonRenderer() {
    }

    /**
     * Overload for infall with no tracked entity; a targetId of -1 routes to the position-matching
     * branch.
     */
    public static void addInfall(Vec3 source, Vec3 feet, double targetHeight, int receiverId) {
        addInfall(source, feet, targetHeight, receiverId, -1);
    }

    public static void addInfall(Vec3 source, Vec3 feet, double targetHeight, int receiverId, int targetId) {
        ClientLevel level = Minecraft.getInstance().level;
        // A NaN or infinite coordinate in either vector makes the squared distance non-finite, so
        // one check covers both positions.
        if (level == null || !Double.isFinite(targetHeight) || !Double.isFinite(source.distanceToSqr(feet))) return;

        long tick = level.getGameTime();
        Vec3 initialPos = source;
        // These are the defaults when no entity is found; the reported height is clamped to
        // 0.4–3.0, so 5.0 becomes 3.0.
        float width = 0.65f;
        float height = (float) Mth.clamp(targetHeight, 0.40D, 3.00D);
        // With an entity id, the entity's position and bounding box override the reported source
        // and height, and a match on receiver and target returns early, so a pair never gets a
        // second wake.
        if (targetId >= 0) {
            Entity entity = level.getEntity(targetId);
            if (entity != null) {
                initialPos = entity.position();
                width = entity.getBbWidth();
                height = entity.getBbHeight();
            }
            for (TargetWake wake : WAKES) {
                if (wake.receiverId == receiverId && wake.targetId == targetId) {
                    wake.lastPos = initialPos;
                    wake.feet = feet;
                    wake.targetWidth = width;
                    wake.targetHeight = height;
                    wake.lastTick = tick;
                    wake.active = true;
                    return;
                }
            }
        } else {
            // Without an id, a wake is reused only if it is untargeted, has the same receiver, was
            // reported within HOLD_TICKS, its feet moved less than √6 ≈ 2.45 units, and its last
            // position lies within 2.25 units of the new source (5.0625 = 2.25²).
            for (TargetWake wake : WAKES) {
                if (wake.targetId < 0
                        && wake.receiverId == receiverId
                        && tick - wake.lastTick <= HOLD_TICKS
                        && wake.feet.distanceToSqr(feet) < 6.0D
                        && wake.lastPos.distanceToSqr(source) < 5.0625D) {
                    // A reused untargeted wake keeps its original width and height.
                    wake.lastPos = source;
                    wake.feet = feet;
                    wake.lastTick = tick;
                    wake.active = true;
                    return;
                }
            }
        }
        // Eviction happens even when the oldest wake is still visible, so that wake disappears
        // without fading.
        if (WAKES.size() >= MAX_WAKES) WAKES.removeFirst();
        WAKES.addLast(new TargetWake(receiverId, targetId, initialPos, feet, width, height, tick));
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        ClientLevel level = Minecraft.getInstance().level;
        // Skipped while paused, so alphas freeze instead of fading.
        if (level == null || Minecraft.getInstance().isPaused()) return;
        long now = level.getGameTime();
        // Each wake advances its fade once per tick; this, eviction and unload are the only places
        // that shrink the queue.
        WAKES.removeIf(wake -> wake.tickAndFinished(level, now));
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        // Server-side level unloads are ignored, so they leave the client's wakes in place.
        if (!event.getLevel().isClientSide()) return;
        WAKES.clear();
        SiphonSceneDepth.release();
    }

    /**
     * High priority runs this listener before normal-priority listeners of the same event, such as
     * the one in AuraRenderer.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRenderLevelLast(RenderLevelStageEvent event) {
        ShieldGroundRenderer.render(event, ShieldGroundRenderer.Style.SIPHON);
    }

    /**
     * Field centres act as offsets from the camera. Ribbons come from every field's surface crests
     * plus one ribbon per visible wake, and a wake whose target has left its field is marked
     * inactive here so that the tick fades it out.
     */
    static void draw(List<Field> fields, Matrix4f pose, Vec3 camera, Vector3f camRight,
                     Vector3f camUp, float time, long tick, float partial) {
        ClientLevel level = Minecraft.getInstance().level;
        List<SiphonRibbonMesh.Ribbon> ribbons = new ArrayList<>();
        for (Field field : fields) SiphonRibbonMesh.addSurfaceCrests(ribbons, field);
        for (TargetWake wake : WAKES) {
            // Alpha is interpolated by the partial tick and then smoothstepped as 3a²−2a³; a = 0.2
            // gives 0.104, and a = 0.5 gives 0.5.
            float rawAlpha = Mth.clamp(Mth.lerp(partial, wake.previousAlpha, wake.alpha), 0.0f, 1.0f);
            float opacity = rawAlpha * rawAlpha * (3.0f - 2.0f * rawAlpha);
            // Nearly invisible wakes add no geometry.
            if (opacity <= 0.004f) continue;
            Vec3 pos = wake.lastPos;
            // A living tracked entity uses its render-interpolated position, which is cached in
            // lastPos so that the wake keeps its last drawn spot if the entity later goes missing.
            if (level != null && wake.targetId >= 0) {
                Entity entity = level.getEntity(wake.targetId);
                if (entity != null && entity.isAlive()) {
                    pos = new Vec3(
                            Mth.lerp(partial, entity.xOld, entity.getX()),
                            Mth.lerp(partial, entity.yOld, entity.getY()),
                            Mth.lerp(partial, entity.zOld, entity.getZ()));
                    wake.lastPos = pos;
                }
            }
            Field field = findField(fields, wake, pos, camera);
            if (field == null) continue;
            float x = (float) (pos.x - camera.x) - field.x();
            float z = (float) (pos.z - camera.z) - field.z();
            float worldDist = Mth.sqrt(x * x + z * z);
            // Moving beyond the field radius plus a width-scaled margin stops the wake; for
            // example, radius 4 and width 0.6 give 4 + 0.39 + 0.35 = 4.74.
            if (worldDist > field.radius() + wake.targetWidth * 0.65f + 0.35f) wake.active = false;
            // A wake this close to the centre has no stable angle, so it adds no ribbon this
            // frame.
            if (worldDist < 0.22f) continue;
            // The angle, horizontal distance and height relative to the field centre place the
            // wake in the field's polar frame.
            float angle = (float) Math.atan2(z, x);
            float baseLift = (float) (pos.y - camera.y) - field.y();
            SiphonRibbonMesh.addTargetWake(ribbons, field, angle, worldDist, baseLift,
                    wake.targetWidth, wake.targetHeight, opacity, wake.seed);
        }

        // Without the field shader, every pass uses untextured position-colour vertices and the
        // accent pass is skipped.
        ShaderInstance shader = ModShaders.getShieldFieldShader();
        boolean textured = shader != null;

        // Pass 1: glow.
        var glowFormat = textured ? DefaultVertexFormat.POSITION_TEX_COLOR : DefaultVertexFormat.POSITION_COLOR;
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, glowFormat);
        SiphonRibbonMesh.drawGlow(buffer, pose, fields, textured);
        if (textured) {
            ShieldGroundRenderer.drawSurface(buffer, shader, time, 8.0f, true);
        } else {
            ShieldGroundRenderer.drawColors(buffer, true);
        }

        // Pass 2: ribbons below the surface first, then the whirlpool disc, then the rest.
        boolean hasBelow = false;
        // A below-surface stream pass runs only when some infall ribbon starts below the surface,
        // and those streams are written into the batch before the whirlpool disc.
        for (int i = 0; i < ribbons.size(); ++i) {
            SiphonRibbonMesh.Ribbon r = ribbons.get(i);
            if (r.isInfall() && r.sourceLift() < 0.0f) { hasBelow = true; break; }
        }
        var surfaceFormat = textured ? DefaultVertexFormat.POSITION_TEX_COLOR : DefaultVertexFormat.POSITION_COLOR;
        buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, surfaceFormat);
        if (hasBelow) SiphonRibbonMesh.drawStreams(buffer, pose, ribbons, textured, true, false);
        SiphonRibbonMesh.drawWhirlpoolDisc(buffer, pose, fields, textured);
        SiphonRibbonMesh.drawStreams(buffer, pose, ribbons, textured, false, true);
        if (textured) ShieldGroundRenderer.drawSurface(buffer, shader, time, 3.0f, false);
        else ShieldGroundRenderer.drawColors(buffer, false);

        // Pass 3: accents, only with the shader available.
        if (textured) {
            buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
            SiphonRibbonMesh.drawAccents(buffer, pose, fields, ribbons, camRight, camUp, time);
            ShieldGroundRenderer.drawSurface(buffer, shader, time, 4.0f, true);
        }
    }

    /**
     * Skips fields that belong to a different receiver and fields whose radius-plus-margin does
     * not reach the target. Among the remaining fields, the one whose centre is nearest the wake's
     * feet wins, and a tie goes to the larger radius. Returns null when no field qualifies.
     */
    private static Field findField(List<Field> fields,
                                   TargetWake wake,
                                   Vec3 targetPos,
                                   Vec3 camera) {
        Field best = null;
        double bestDistance = Double.POSITIVE_INFINITY;
        for (Field field : fields) {
            // A wake bound to a receiver only matches the field whose seed is that receiver's id.
            if (wake.receiverId >= 0 && wake.receiverId != field.seed()) continue;

            double x = targetPos.x - camera.x - field.x();
            double z = targetPos.z - camera.z - field.z();
            // The fading margin is wider, which keeps an inactive wake drawable just outside the
            // field; for example, radius 3 and width 0.6 give 4.04 while active and 5.39 while
            // fading.
            double limit = field.radius() + wake.targetWidth * 0.65D + (wake.active ? 0.65D : 2.0D);
            if (x * x + z * z > limit * limit) continue;

            double dx = wake.feet.x - camera.x - field.x();
            double dz = wake.feet.z - camera.z - field.z();
            double distance = dx * dx + dz * dz;
            // A wake without a receiver also needs its feet within √2 of the field centre.
            if (wake.receiverId < 0 && distance > 2.0D) continue;
            if (best == null || distance < bestDistance
                    || distance == bestDistance && field.radius() > best.radius()) {
                best = field;
                bestDistance = distance;
            }
        }
        return best;
    }

    /**
     * The two ids and the seed are fixed at creation; position and size are refreshed by
     * addInfall, draw and the tick; alpha and previousAlpha hold this tick's and the last tick's
     * fade for interpolation.
     */
    private static final class TargetWake {
        final int receiverId;
        final int targetId;
        Vec3 lastPos;
        Vec3 feet;
        float targetWidth;
        float targetHeight;
        final float seed;
        long lastTick;
        boolean active;
        float alpha;
        float previousAlpha;

        TargetWake(int receiverId, int targetId, Vec3 pos, Vec3 feet, float targetWidth,
                   float targetHeight, long tick) {
            this.receiverId = receiverId;
            this.targetId = targetId;
            lastPos = pos;
            this.feet = feet;
            this.targetWidth = targetWidth;
            this.targetHeight = targetHeight;
            // Keeping only the fraction of sequence × 0.618034 spreads successive seeds over [0,
            // 1): 1 gives 0.618, 2 gives 0.236, and 3 gives 0.854.
            seed = ++nextWakeSeq * 0.618034F % 1.0F;
            lastTick = tick;
            active = true;
            // Starts invisible and fades in over the following ticks.
            alpha = 0.0f;
            previousAlpha = 0.0f;
        }

        /**
         * Advances the fade by one tick and reports whether the wake can be removed.
         */
        boolean tickAndFinished(ClientLevel level, long now) {
            previousAlpha = alpha;
            boolean stillAlive = true;
            if (targetId >= 0) {
                Entity entity = level.getEntity(targetId);
                if (entity != null && entity.isAlive()) {
                    lastPos = entity.position();
                    targetWidth = entity.getBbWidth();
                    targetHeight = entity.getBbHeight();
                } else {
                    stillAlive = false;
                }
            }
            // A missing or dead target, or no report for more than HOLD_TICKS, deactivates the
            // wake.
            if (!stillAlive || now - lastTick > HOLD_TICKS) active = false;
            // Fades in by 0.16 per tick, reaching full in 7 ticks, and fades out by 0.11 per tick,
            // going from 1 to 0 in 10 ticks.
            alpha = Mth.clamp(alpha + (active ? 0.16f : -0.11f), 0.0f, 1.0f);
            // Removal waits until both stored alphas are near zero, so the interpolated alpha in
            // draw is already near zero.
            return !active && previousAlpha <= 0.002f && alpha <= 0.002f;
        }
    }
}
