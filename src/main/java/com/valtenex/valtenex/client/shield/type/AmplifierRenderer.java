/*
 * Draws circuit-board decals under entities on the client from two static maps keyed by entity id.
 * SIGNALS holds each owner's links to target entities: update sets them from
 * AmplifierLinksPayload, and every unpaused client tick fades them one step. REMOTE_POWER holds
 * the strongest charge each owner UUID reported for an anchor, and updateCharge sets it from decal
 * payloads. At the AFTER_PARTICLES stage, drawBoards merges remote power with the local amplifier
 * state, builds one AmplifierCircuitMesh per visible owner and draws it through the shield field
 * shader or a fallback. Entity leave and level unload events drop stale entries.
 */
package com.valtenex.valtenex.client.shield.type;

import com.valtenex.valtenex.client.compat.ShaderModCompat;
import com.valtenex.valtenex.client.shader.ModShaders;
import com.valtenex.valtenex.client.shield.ShieldHudRenderer;
import com.valtenex.valtenex.network.packet.AmplifierLinksPayload;
import com.valtenex.valtenex.network.packet.ShieldDecalsPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.joml.Matrix4f;

@EventBusSubscriber(modid = "valtenex", value = Dist.CLIENT)
public final class AmplifierRenderer {

    /**
     * Owner entity id, then target entity id, then link state; an owner's map is dropped once all
     * its signals have faded out.
     */
    private static final Map<Integer, Map<Integer, Signal>> SIGNALS = new HashMap<>();
    /**
     * Anchor entity id, then the Power each reporting owner UUID last sent for it; an inner map is
     * dropped when it empties.
     */
    private static final Map<Integer, Map<UUID, Power>> REMOTE_POWER =
            new HashMap<>();

    /**
     * In merges the higher charge wins; remote power always has opacity 1.
     */
    private record Power(float charge, float radius, float opacity) {
    }

    private static final class Signal {
        int lines;
        boolean active;
        float opacity;
        float previousOpacity;

        /**
         * The last seen target position and width, kept so the line can still be drawn while
         * fading after the target disappears.
         */
        Vec3 lastWorldPos;
        float lastWidth = 0.6F;

        boolean tickAndFinished() {
            previousOpacity = opacity;
            // Fades in over 8 ticks (8 × .125 = 1) and out over 10 ticks (after 9 steps 1 − .99
            // leaves .01, and the tenth step clamps to 0).
            opacity = Mth.clamp(opacity + (active ? .125F : -.11F),
                    0, 1);
            // Both opacities must reach zero, so the last frame interpolated between them is
            // invisible before the signal is removed.
            return !active && previousOpacity <= .001F && opacity <= .001F;
        }
    }

    private AmplifierRenderer() {
    }

    public static void update(AmplifierLinksPayload payload) {
        if (Minecraft.getInstance().level == null) return;
        Map<Integer, Signal> signals = SIGNALS.get(payload.ownerId());
        if (signals == null) {
            // An unknown owner with no links creates no map, so SIGNALS stays unchanged.
            if (payload.links().isEmpty()) return;
            signals = SIGNALS.computeIfAbsent(payload.ownerId(),
                    e -> new HashMap<>());
        }
        // The payload carries the full link list, so targets missing from it fade out rather than
        // vanish at once.
        signals.values().forEach(signal -> signal.active = false);
        for (var link : payload.links()) {
            Signal signal = signals.computeIfAbsent(link.targetId(),
                    e -> new Signal());
            signal.active = true;
            signal.lines = link.lines();
        }
    }

    static void updateCharge(ShieldDecalsPayload payload) {
        Power strongest = null;
        for (var visual : payload.visuals()) {
            // The negated comparison skips NaN as well as zero and negative progress.
            if (!(visual.progress() > 0)) continue;
            // With progresses .3 and .7 the .7 visual wins; on a tie the earlier visual is kept.
            if (strongest == null || visual.progress() > strongest.charge()) {
                strongest = new Power(visual.progress(),
                        visual.amplifierRadius(), 1);
            }
        }
        if (strongest != null) {
            REMOTE_POWER.computeIfAbsent(payload.anchorId(), id -> new HashMap<>())
                    .put(payload.owner(), strongest);
        } else {
            // No positive progress means this owner no longer powers the anchor, so its entry is
            // dropped, and the anchor's map with it when that was the last entry.
            Map<UUID, Power> powered = REMOTE_POWER.get(payload.anchorId());
            if (powered != null && powered.remove(payload.owner()) != null
                    && powered.isEmpty()) {
                REMOTE_POWER.remove(payload.anchorId());
            }
        }
    }

    // 连线淡入淡出
    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        // While paused, both AmplifierClientData and the fades stay frozen.
        if (Minecraft.getInstance().isPaused()) return;
        AmplifierClientData.tick();
        SIGNALS.values().removeIf(signals -> {
            signals.values().removeIf(Signal::tickAndFinished);
            return signals.isEmpty();
        });
    }

    // 实体离开或世界卸载时清理连线
    @SubscribeEvent
    public static void leave(EntityLeaveLevelEvent event) {
        if (!event.getLevel().isClientSide()) return;
        // The entity is dropped by int id as an owner and as an anchor, and by UUID as a reporter
        // in every anchor's map. Anchors left empty are removed afterwards.
        SIGNALS.remove(event.getEntity().getId());
        REMOTE_POWER.remove(event.getEntity().getId());
        for (Map<UUID, Power> powered : REMOTE_POWER.values()) {
            powered.remove(event.getEntity().getUUID());
        }
        REMOTE_POWER.values().removeIf(Map::isEmpty);
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        if (!event.getLevel().isClientSide()) return;
        SIGNALS.clear();
        REMOTE_POWER.clear();
    }

    // 绘制
    @SubscribeEvent
    public static void onRenderLevelLast(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        // Shader 激活时不绘制
        if (ShaderModCompat.isShaderPackInUse()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        // 跳过阴影Pass
        if (ShaderModCompat.isRenderingShadows()) return;

        // The sub-tick fraction used to interpolate positions and fades between ticks.
        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 cam = event.getCamera().getPosition();
        // Wrapping at 48000 ticks keeps this float animation clock bounded.
        float time = (mc.level.getGameTime() % 48_000L) + pt;
        Matrix4f pose = event.getPoseStack().last().pose();

        ShieldGroundRenderer.runWorldPass(event,
                () -> drawBoards(mc, pose, cam, time, pt));
    }

    /**
     * A null or empty protected list falls back to the local player alone.
     */
    public static int[] resolveLocalAnchorIds(int localPlayerId, int[] protectedEntityIds) {
        if (protectedEntityIds != null && protectedEntityIds.length > 0) return protectedEntityIds;
        return new int[]{localPlayerId};
    }

    static void drawBoards(Minecraft mc, Matrix4f pose, Vec3 cam,
                           float time, float partialTick) {
        if (mc.level == null || mc.player == null) return;

        // Keeps the highest-charge Power per anchor across all reporters; on equal charge the one
        // already stored stays.
        Map<Integer, Power> poweredAnchors = new HashMap<>();
        for (var anchor : REMOTE_POWER.entrySet()) {
            int anchorId = anchor.getKey();
            for (Power power : anchor.getValue().values()) {
                poweredAnchors.merge(anchorId, power, (left, right)
                        -> left.charge() >= right.charge() ? left : right);
            }
        }
        // The local amplifier state counts only while the HUD shows a shield above zero.
        if (ShieldHudRenderer.getInstance().getCurrentShield() > 0.0) {
            Power local = null;
            for (AmplifierClientData.State state
                    : AmplifierClientData.getRenderStates()) {
                Power next = new Power(
                        (float) state.progress(partialTick),
                        (float) state.size(partialTick) * .5F,
                        (float) state.alpha(partialTick));
                if (local == null || next.charge() > local.charge()) local = next;
            }
            if (local != null) {
                for (int localAnchor : resolveLocalAnchorIds(mc.player.getId(),
                        SiphonClientData.getProtectedEntityIds())) {
                    poweredAnchors.merge(localAnchor, local, (left, right)
                            -> left.charge() >= right.charge() ? left : right);
                }
            }
        }

        if (poweredAnchors.isEmpty() && SIGNALS.isEmpty()) return;

        // Owners come from both maps, so an owner with links but no power still gets a board, and
        // so does a powered anchor with no links.
        Set<Integer> ownerIds = new HashSet<>(SIGNALS.keySet());
        ownerIds.addAll(poweredAnchors.keySet());
        List<AmplifierCircuitMesh> boards = new ArrayList<>();
        for (int ownerId : ownerIds) {
            Entity owner = mc.level.getEntity(ownerId);
            if (owner == null || !owner.isAlive()) continue;

            Vec3 center = position(owner, partialTick, cam)
                    .add(0, .046, 0);
            // 5184 is 72², so owners more than 72 blocks from the camera are skipped.
            if (center.lengthSqr() > 5184) continue;

            Map<Integer, Signal> signals =
                    SIGNALS.getOrDefault(ownerId, Map.of());
            Power anchored = poweredAnchors.get(ownerId);
            // Board opacity is the largest of the anchor's power opacity and each signal's
            // interpolated fade.
            float boardAlpha = anchored == null ? 0 : anchored.opacity();
            int lines = 0;
            for (Signal signal : signals.values()) {
                boardAlpha = Math.max(boardAlpha, Mth.lerp(partialTick,
                        signal.previousOpacity, signal.opacity));
                if (signal.active) lines += signal.lines;
            }
            if (boardAlpha <= .004F) continue;

            // An unpowered board uses radius 3.82 and a charge of .13 per active line: 3 lines
            // give .39, and 7 or more cap at .88 because 7 × .13 = .91. A powered board keeps a
            // radius of at least .5 and a charge clamped to 0..1.
            float radius = anchored == null ? 3.82F
                    : Math.max(.5F, anchored.radius());
            float charge = anchored == null ? Math.min(.88F, .13F * lines)
                    : Mth.clamp(anchored.charge(), 0, 1);
            AmplifierCircuitMesh board = new AmplifierCircuitMesh(
                    center, radius, boardAlpha, charge,
                    time + (ownerId & 63), ownerId);
            for (var signalEntry : signals.entrySet()) {
                Signal signal = signalEntry.getValue();
                float rawAlpha = Mth.clamp(Mth.lerp(partialTick,
                        signal.previousOpacity, signal.opacity), 0, 1);
                // Smoothstep eases the fade: a raw .5 stays .5, and a raw .25 becomes .156.
                float alpha = rawAlpha * rawAlpha * (3 - 2 * rawAlpha);
                if (alpha <= .004F) continue;
                Entity entity = mc.level.getEntity(signalEntry.getKey());
                Vec3 rel = null;
                // A dead or missing target is drawn at its last known position and width and
                // marked inactive so it fades out. A target never seen alive has no stored
                // position and is not drawn.
                if (entity != null && entity.isAlive()) {
                    Vec3 worldTarget = new Vec3(
                            Mth.lerp(partialTick, entity.xOld, entity.getX()),
                            Mth.lerp(partialTick, entity.yOld, entity.getY()),
                            Mth.lerp(partialTick, entity.zOld, entity.getZ()));
                    signal.lastWorldPos = worldTarget;
                    signal.lastWidth = entity.getBbWidth();
                    rel = worldTarget.subtract(cam);
                } else if (signal.lastWorldPos != null) {
                    signal.active = false;
                    rel = signal.lastWorldPos.subtract(cam);
                }
                if (rel != null) {
                    board.addTarget(rel, signal.lastWidth, signal.lines,
                            signalEntry.getKey(), alpha);
                }
            }
            boards.add(board);
        }
        if (boards.isEmpty()) return;
        ShaderInstance shader = ModShaders.getShieldFieldShader();
        // Without the shield field shader, only the fallback mesh is drawn, through drawColors.
        // Otherwise three passes draw glow, circuits and then nodes, each with a different integer
        // argument.
        if (shader == null) {
            ShieldGroundRenderer.drawColors(
                    AmplifierCircuitMesh.buildFallback(boards, pose), false);
            return;
        }
        ShieldGroundRenderer.drawSurface(
                AmplifierCircuitMesh.buildScreenGlow(boards, pose),
                shader, time, 7, true);
        ShieldGroundRenderer.drawSurface(
                AmplifierCircuitMesh.buildCircuits(boards, pose),
                shader, time, 5, false);
        ShieldGroundRenderer.drawSurface(
                AmplifierCircuitMesh.buildNodes(boards, pose),
                shader, time, 6, false);
    }

    /**
     * The entity's interpolated position, made relative to the camera.
     */
    private static Vec3 position(Entity entity, float partialTick, Vec3 cam) {
        return new Vec3(
                Mth.lerp(partialTick, entity.xOld, entity.getX()) - cam.x,
                Mth.lerp(partialTick, entity.yOld, entity.getY()) - cam.y,
                Mth.lerp(partialTick, entity.zOld, entity.getZ()) - cam.z);
    }
}
