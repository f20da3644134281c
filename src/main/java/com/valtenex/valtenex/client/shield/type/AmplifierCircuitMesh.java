/*
 * Builds quad geometry for a circular circuit-board pattern: an eight-sector outline near the
 * given radius, a central socket and gauge disc, and for each target a lock ring with wiring that
 * runs inward to the gauge and a thin cable that runs outward toward the outline. The constructor
 * lays out the outline traces and pads at once. addTarget only records targets; the first call to
 * any of the four static build methods sorts and routes them a single time, which fills the
 * traces, pads and lock rings. Each trace stores a join vector and a running length per point, so
 * the builders can extrude it into quads whose U coordinate runs along the path. Colors carry
 * charge, a kind code, a phase and opacity in their ARGB channels rather than literal colors. The
 * fallback builder uses a fixed charge-mixed shade and no texture coordinates.
 */
package com.valtenex.valtenex.client.shield.type;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * 扩音信号盾的电路网格：扇形电路外廓，中心插座与表盘，
 * 以及从表盘向各目标锁定环分散布出的信号线束。
 */
final class AmplifierCircuitMesh {

    /**
     * One full circle in radians, used for sector steps, id-based fallback angles and collar
     * segments.
     */
    private static final double TURN  = Math.PI * 2.0;

    /**
     * A polyline with a join vector and a cumulative length per point. The join vector lies in the
     * XZ plane and is scaled by halfW to find the strip edges. It needs at least two points,
     * because normals[0] must exist.
     */
    private record Trace(Vec3[] pts, Vec3[] joins, double[] dist, Kind kind,
                         float phase, float halfW, float opacityScale) {
        static Trace create(final Vec3[] pts, final Kind kind, final float phase,
                            final float halfW) {
            return create(pts, kind, phase, halfW, 1.0F);
        }
        static Trace create(final Vec3[] pts, final Kind kind, final float phase,
                            final float halfW, final float opacityScale) {
            // There is one horizontal normal per segment, and one join and one distance per point;
            // dist[0] stays 0.
            final Vec3[] normals = new Vec3[pts.length - 1];
            final Vec3[] joins = new Vec3[pts.length];
            final double[] dist = new double[pts.length];
            for (int i = 0; i + 1 < pts.length; i++) {
                final Vec3 d = pts[i + 1].subtract(pts[i]);
                final double horizontal = Math.hypot(d.x, d.z);
                final double len = d.length();
                // A vertical or zero-length segment has no horizontal direction. It reuses the
                // previous normal, or +X for the first segment, so the strip never gets a
                // zero-width edge.
                if (horizontal < 1.0E-6) {
                    normals[i] = i > 0 ? normals[i - 1] : new Vec3(1, 0, 0);
                } else {
                    // Rotates the horizontal direction by 90 degrees; a segment along +X gives a
                    // normal of (0, 0, 1).
                    normals[i] = new Vec3(-d.z / horizontal, 0, d.x / horizontal);
                }
                // Uses the full 3D length, so a rise in y also advances the U coordinate.
                dist[i + 1] = dist[i] + len;
            }
            // Each endpoint has only one adjacent segment, so it takes that segment's normal
            // unscaled.
            joins[0] = normals[0];
            joins[pts.length - 1] = normals[normals.length - 1];
            for (int i = 1; i < pts.length - 1; i++) {
                final Vec3 sum = normals[i - 1].add(normals[i]);
                final double sumLen = sum.length();
                // Nearly opposite normals (a hairpin turn) sum to almost zero, so the outgoing
                // normal is used instead of dividing by a tiny length.
                if (sumLen < 1.0E-5) { joins[i] = normals[i]; continue; }
                final Vec3 bevel = sum.scale(1.0 / sumLen);
                // Scales the bisector by 1/cos of the half turn so both strip edges keep the
                // half-width. For a 90-degree turn the dot is 0.707 and the miter is 1.414. The
                // 0.58 floor limits sharp turns to about 1.72.
                final double miter = 1.0 / Math.max(0.58, bevel.dot(normals[i]));
                joins[i] = bevel.scale(Math.min(1.75, miter));
            }
            return new Trace(pts, joins, dist, kind, phase, halfW, opacityScale);
        }
    }

    /**
     * In buildCircuits this becomes the green channel: SUB 0, RIM 0.5, SIGNAL 1. SUB traces are
     * also drawn at 0.64 opacity.
     */
    private enum Kind { SUB, RIM, SIGNAL }

    /**
     * A square node centered on pos; half is its half-extent. The three-argument form uses full
     * opacity.
     */
    private record Pad(Vec3 pos, float half, float phase, float opacityScale) {
        Pad(final Vec3 pos, final float half, final float phase) {
            this(pos, half, phase, 1.0F);
        }
    }

    private record LockRing(Vec3 pos, float radius, float phase, float opacityScale) {}

    /**
     * topPos is the target projected onto the disc plane, and anchoredEnd is its radial distance
     * after clamping. lines sets the lane count and the lock-ring opacity.
     */
    private record Target(Vec3 topPos, double angle, double anchoredEnd,
                          float lockRadius, int lines, int id, float opacityScale) {}

    private final Vec3 center;
    private final float radius;
    private final float opacity;
    private final float charge;
    private final float time;

    private final float socketRadius;
    private final float gaugeRadius;
    private final int seed;

    private final List<Trace> traces = new ArrayList<>();
    private final List<Pad> pads = new ArrayList<>();
    private final List<LockRing> lockRings = new ArrayList<>();
    private final List<Target> targets = new ArrayList<>();

    /**
     * Set on the first routing pass. Targets added after any build call are never routed.
     */
    private boolean routed;

    AmplifierCircuitMesh(final Vec3 center, final float radius,
                         final float opacity, final float charge,
                         final float time, final int seed) {
        this.center = center;
        this.radius = radius;
        this.opacity = opacity;
        this.charge = charge;
        this.time = time;
        this.seed = seed;
        // With radius 3.2 the socket is 0.56. Below about 2.97 the socket stays at the 0.52 floor.
        this.socketRadius = Mth.clamp(radius * 0.175F, 0.52F, 0.78F);
        // With radius 3.2, 0.56 * 1.56 = 0.87 clamps up to 0.92. With radius 1, the 0.72 cap wins,
        // so the gauge never exceeds 72% of the radius.
        this.gaugeRadius = Math.min(
                radius * 0.72F,
                Mth.clamp(socketRadius * 1.56F, 0.92F, 1.24F));
        // The outline is built eagerly, so the trace and pad lists begin with the outline entries
        // in sector order, ahead of any routed target.
        buildPerimeter();
    }

    private void buildPerimeter() {
        final int sectors = 8;
        // A base offset of pi/8, plus the seed's low three bits times 0.03 rad. This shifts the
        // sector seams by up to 0.21 rad per seed.
        final double baseRot = Math.PI / 8.0 + (seed & 7) * 0.03;
        // Radius 3.2 gives a scale of 1.0, so the rim half-width is 0.112.
        final float widthScale = Mth.clamp(radius / 3.2F, 0.78F, 1.25F);
        final float rimHalf = 0.112F * widthScale;
        final float subHalf = 0.064F * widthScale;
        final double sectorStep = TURN / sectors;
        // Radius 3.2 gives 0.14 / 3.2 = 0.044 rad. Radii under about 2.92 hit the 0.048 cap.
        final double gapAngle = Math.min(0.048, 0.14 / Math.max(1.5, radius));
        final double chamferAngle = sectorStep * 0.15;

        for (int s = 0; s < sectors; s++) {
            // a0 and a4 are the sector ends inside the gap, a1 and a3 are the chamfer corners, and
            // a2 is the midpoint.
            final double a0 = baseRot + s * sectorStep + gapAngle * 0.5;
            final double a4 = baseRot + (s + 1) * sectorStep - gapAngle * 0.5;
            final double a1 = a0 + chamferAngle;
            final double a2 = (a0 + a4) * 0.5;
            final double a3 = a4 - chamferAngle;
            final double rMain = radius * 1.004;
            final double rChamfer = radius * 0.986;
            // Odd sectors are pulled in by 0.8% of the radius, which gives the outline a stepped
            // look.
            final double stepOffset = s % 2 == 0 ? 0.0 : -radius * 0.008;

            // Both endpoints sit on the smaller chamfer radius, so each sector bevels inward at
            // its ends.
            final Vec3 p0 = polar(a0, rChamfer + stepOffset, 0.004);
            final Vec3 p1 = polar(a1, rMain + stepOffset, 0.004);
            final Vec3 p2 = polar(a2, rMain + stepOffset, 0.004);
            final Vec3 p3 = polar(a3, rMain + stepOffset, 0.004);
            final Vec3 p4 = polar(a4, rChamfer + stepOffset, 0.004);

            traces.add(Trace.create(
                    new Vec3[]{p0, p1, p2, p3, p4}, Kind.RIM, (float) s / sectors, rimHalf));
            pads.add(new Pad(p0, 0.082F * widthScale, s * 0.125F));
            pads.add(new Pad(p4, 0.082F * widthScale, s * 0.125F + 0.06F));

            // The inner arc is inset by min(0.28, 5.6% of the radius); radius 3.2 gives 0.179.
            final double rInner = rMain + stepOffset - Math.min(0.28, radius * 0.056);
            final Vec3 q0 = polar(a1 + 0.03, rInner, 0.002);
            final Vec3 q1 = polar(a2, rInner + 0.012, 0.002);
            final Vec3 q2 = polar(a3 - 0.03, rInner, 0.002);
            traces.add(Trace.create(new Vec3[]{q0, q1, q2}, Kind.SUB, (s + 0.5F) / sectors, subHalf));

            // Only even sectors get a radial tick that ends in a pad, which makes four ticks in
            // all.
            if (s % 2 == 0) {
                final Vec3 tOuter = polar(a2, rInner, 0.002);
                final Vec3 tInner = polar(a2, rInner - Math.min(0.28, radius * 0.065), 0.002);
                traces.add(Trace.create(
                        new Vec3[]{tOuter, tInner}, Kind.SUB, s * 0.25F, subHalf * 0.92F));
                pads.add(new Pad(tInner, 0.064F * widthScale, s * 0.25F));
            }
        }
    }

    void addTarget(final Vec3 targetPos, final float bbWidth, final int count,
                   final int id, final float opacityScale) {
        final Vec3 delta = targetPos.subtract(center);
        final double distance = Math.hypot(delta.x, delta.z);
        // Near the center atan2 has no stable direction. The id's low five bits then choose one of
        // 32 fixed angles; id 8 gives pi/2.
        final double angle = distance < 0.05
                ? (id & 31) * TURN / 32.0
                : Math.atan2(delta.z, delta.x);
        // Clamping to 94% of the radius keeps the lock ring on the disc even when the target
        // stands outside it.
        final double anchored = Math.min(distance, radius * 0.94);
        final Vec3 top = new Vec3(center.x + Math.cos(angle) * anchored,
                center.y + 0.006, center.z + Math.sin(angle) * anchored);
        // A width of 0.6 gives 0.552; a width of 0.5 gives 0.46, which clamps up to 0.54.
        final float lockRadius = Mth.clamp(bbWidth * 0.92F, 0.54F, 1.08F);
        targets.add(new Target(top, angle, anchored, lockRadius, count, id, Mth.clamp(opacityScale, 0, 1)));
    }

    /**
     * 在所有目标加入后按角度（再按 id）排序并统一布线，只执行一次。
     */
    private void routeTargets() {
        // The flag is set before the empty check, so a mesh with no targets also counts as routed.
        if (routed) return;
        routed = true;
        if (targets.isEmpty()) return;
        // Sorting by angle, with id breaking ties, makes the order of appended traces and pads
        // independent of the order addTarget was called in.
        targets.sort(Comparator.comparingDouble(Target::angle).thenComparingInt(Target::id));

        // This caps at 1.20, while the outline's scale caps at 1.25.
        final float widthScale = Mth.clamp(radius / 3.2F, 0.78F, 1.20F);
        final float signalHalf = 0.078F * widthScale;
        final float sensorHalf = 0.052F * widthScale;
        for (final Target target : targets) {
            final float targetOpacity = target.opacityScale();
            // The id is multiplied by the golden-ratio hash constant and the low byte is kept. Id
            // 1 gives 0xB1, which is 177/255 = 0.694, so adjacent ids get scattered phases.
            final float phase = ((target.id() * 2654435761L) & 0xFF) / 255.0F;
            // One line gives 0.85, three give 0.99, and four or more give 1.0, before the target's
            // own scale is applied.
            final float lockOpacity = Math.min(1.0F, 0.78F + 0.07F * target.lines()) * targetOpacity;
            lockRings.add(new LockRing(target.topPos(), target.lockRadius(), phase, lockOpacity));

            // 内侧：从锁定环向中心表盘布出信号线束。
            final double gaugeAnchorR = gaugeRadius * 0.94;
            // This is the radial gap between the ring's inner edge (74% of its radius inward) and
            // the gauge anchor. With anchored 2.5, ring 0.6 and gauge 0.92, the gap is 2.5 - 0.444
            // - 0.865 = 1.19.
            final double bundleAvailable = target.anchoredEnd() - target.lockRadius() * 0.74 - gaugeAnchorR;
            if (bundleAvailable > 0.12) {
                routeTargetBundle(target, signalHalf, widthScale,
                        (float) Mth.clamp((bundleAvailable - 0.12) / 0.35, 0.0, 1.0));
            }

            // 外侧：从锁定环向外廓内侧延伸一条渐显的细电缆。
            final double sensorFrom = target.anchoredEnd() + target.lockRadius() * 0.78;
            // The cable runs from the ring's outer edge to 93.5% of the radius. A target clamped
            // at 94% leaves no room, so it gets no cable.
            final double sensorTo = radius * 0.935;
            final double sensorAvailable = sensorTo - sensorFrom;
            if (sensorAvailable > 0.15) {
                // The fade ramps from 0 to 1 over the 0.45 beyond the 0.15 threshold. The cable
                // width ranges from half to full with the fade.
                final float cableFade = (float) Mth.clamp((sensorAvailable - 0.15) / 0.45, 0.0, 1.0);
                final Vec3 cableStart = polar(target.angle(), sensorFrom, 0.004);
                final Vec3 cableEnd = polar(target.angle(), sensorTo, 0.004);
                traces.add(Trace.create(new Vec3[]{cableStart, cableEnd}, Kind.SUB, phase,
                        sensorHalf * (0.50F + 0.50F * cableFade), targetOpacity * cableFade));
                // Faint cables get no end pad, so no tiny square is emitted.
                if (cableFade > 0.25F) {
                    pads.add(new Pad(cableEnd, 0.066F * widthScale * cableFade, phase,
                            targetOpacity * cableFade));
                }
            }
        }
    }

    /**
     * Builds one to three parallel lanes from the ring's inner edge to the gauge. A single lane
     * may also get a faint guide line.
     */
    private void routeTargetBundle(final Target target, final float signalHalf,
                                   final float widthScale, final float availableFade) {
        // Zero lines still gives one lane; five lines gives three.
        final int lanes = Math.min(3, Math.max(1, target.lines()));
        final float targetOpacity = target.opacityScale();
        final double angle = target.angle();
        final double ux = Math.cos(angle);
        final double uz = Math.sin(angle);
        // (px, pz) is the radial direction rotated 90 degrees and is used for lateral offsets.
        final double px = -uz;
        final double pz = ux;
        final double entryR = target.anchoredEnd() - target.lockRadius() * 0.74;
        final double buildR = gaugeRadius * 0.94;
        // The 0.25 floor applies only to the jog size and the guide fade; the lane radii use
        // entryR and buildR directly.
        final double dist = Math.max(0.25, entryR - buildR);
        // A width scale of 1.0 gives a lane spacing of 0.094.
        final double spread = Math.min(0.11, 0.082 + 0.012 * widthScale);
        // 按目标 id 的奇偶决定中段折弯偏向哪一侧。
        final double jogDirection = (target.id() & 1) == 0 ? 1.0 : -1.0;
        // A span of 1.2 gives a jog of 0.126; spans over about 2.29 hit the 0.24 cap.
        final double jogAmplitude = Math.min(0.24, dist * 0.105) * jogDirection;

        for (int lane = 0; lane < lanes; lane++) {
            // Centers the lanes on the radial line: three lanes give -1, 0, 1 and two give -0.5,
            // 0.5.
            final double laneOffset = lane - (lanes - 1) * 0.5;
            final double offset = laneOffset * spread;
            // Six stations at 0, 20, 34, 66, 80 and 100% of the way from the ring to the gauge.
            final double[] radii = {
                    entryR, Mth.lerp(0.20, entryR, buildR), Mth.lerp(0.34, entryR, buildR),
                    Mth.lerp(0.66, entryR, buildR), Mth.lerp(0.80, entryR, buildR), buildR
            };
            // Lanes narrow to 85% at the ring, shift sideways through the middle pair with outer
            // lanes moved 12% further, and narrow to 72% at the gauge.
            final double[] lateral = {
                    offset * 0.85, offset * 0.85,
                    offset + jogAmplitude * (0.85 + 0.12 * Math.abs(laneOffset)),
                    offset + jogAmplitude * (0.85 + 0.12 * Math.abs(laneOffset)),
                    offset * 0.72, offset * 0.72
            };
            // Height rises toward the gauge, so the bundle stays above the outline traces at 0.002
            // to 0.004.
            final double[] lift = {0.008, 0.009, 0.010, 0.011, 0.011, 0.012};
            final Vec3[] pts = new Vec3[radii.length];
            for (int i = 0; i < radii.length; i++) {
                pts[i] = basis(radii[i], lateral[i], ux, uz, px, pz, lift[i]);
            }
            // This can exceed 1; the build methods keep only its fractional part.
            final float lanePhase = (target.id() & 15) / 16.0F + lane * 0.19F;
            traces.add(Trace.create(pts, Kind.SIGNAL, lanePhase, signalHalf, targetOpacity));
            pads.add(new Pad(pts[0], 0.068F * widthScale, lanePhase, targetOpacity));
            pads.add(new Pad(pts[pts.length - 1], 0.072F * widthScale, lanePhase + 0.30F, targetOpacity));

            // 单线且跨度足够时，在折弯的反侧加一条渐显的引导线。
            final float guideFade = (float) Mth.clamp((dist - 0.75) / 0.45, 0.0, 1.0) * availableFade;
            if (lanes == 1 && guideFade > 0.05F) {
                // Placed on the side opposite the jog at 0.095, and narrowing to 60% at its last
                // point.
                final double guideLateral = -jogDirection * 0.095;
                final Vec3[] guide = new Vec3[]{
                        basis(Mth.lerp(0.18, entryR, buildR), guideLateral, ux, uz, px, pz, 0.006),
                        basis(Mth.lerp(0.45, entryR, buildR), guideLateral, ux, uz, px, pz, 0.006),
                        basis(Mth.lerp(0.76, entryR, buildR), guideLateral * 0.6, ux, uz, px, pz, 0.006)
                };
                traces.add(Trace.create(guide, Kind.SUB, lanePhase + 0.5F,
                        signalHalf * 0.52F * guideFade, targetOpacity * guideFade));
                pads.add(new Pad(guide[0], 0.044F * widthScale * guideFade,
                        lanePhase + 0.40F, targetOpacity * guideFade));
                pads.add(new Pad(guide[guide.length - 1], 0.044F * widthScale * guideFade,
                        lanePhase + 0.70F, targetOpacity * guideFade));
            }
        }
    }

    /**
     * Returns a point radialDistance along the unit radial and lateralOffset along the
     * perpendicular. y is an absolute offset above the center.
     */
    private Vec3 basis(final double radialDistance, final double lateralOffset,
                       final double radialX, final double radialZ,
                       final double lateralX, final double lateralZ, final double y) {
        return center.add(radialX * radialDistance + lateralX * lateralOffset,
                y, radialZ * radialDistance + lateralZ * lateralOffset);
    }

    /**
     * The angle is measured from +X toward +Z, matching the atan2(z, x) used in addTarget.
     */
    private Vec3 polar(final double angle, final double distance, final double yOffset) {
        return center.add(Math.cos(angle) * distance, yOffset, Math.sin(angle) * distance);
    }

    /**
     * Routes each mesh first so its lock rings exist. It then emits a glow disc, a gauge glow and
     * a socket collar per mesh, plus a glow and collar per lock ring. The builder is returned open
     * for the caller to finish.
     */
    static BufferBuilder buildScreenGlow(final List<AmplifierCircuitMesh> meshes,
                                         final Matrix4f pose) {
        final BufferBuilder b = Tesselator.getInstance().begin(
                VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        for (final AmplifierCircuitMesh mesh : meshes) {
            mesh.routeTargets();
            // The seed's low byte becomes the blue-channel phase for every glow part of this mesh.
            final float driftA = (mesh.seed & 0xFF) / 255.0F;
            quadXZ(b, pose, mesh.center.add(0, -0.004, 0), mesh.radius * 1.05F,
                    pack(mesh.charge, 0.05F, driftA, mesh.opacity));
            quadXZ(b, pose, mesh.center.add(0, 0.002, 0), mesh.gaugeRadius * 1.15F,
                    pack(mesh.charge, 0.25F, driftA, mesh.opacity));
            verticalCollar(b, pose, mesh.center, mesh.socketRadius * 0.80F, 0.24F, 24,
                    pack(mesh.charge, 0.70F, driftA, mesh.opacity * 0.72F));
            for (final LockRing lock : mesh.lockRings) {
                quadXZ(b, pose, lock.pos().add(0, -0.002, 0), lock.radius() * 1.18F,
                        pack(mesh.charge, 0.25F, lock.phase(), mesh.opacity * lock.opacityScale()));
                verticalCollar(b, pose, lock.pos(), lock.radius() * 0.76F, 0.26F, 18,
                        pack(mesh.charge, 0.70F, lock.phase(), mesh.opacity * lock.opacityScale() * 0.65F));
            }
        }
        return b;
    }

    /**
     * Extrudes each trace into one quad per segment. U is the cumulative distance and V is -1 or
     * +1 across the width, so the fragment stage can tell position along and across the path.
     */
    static BufferBuilder buildCircuits(final List<AmplifierCircuitMesh> meshes,
                                       final Matrix4f pose) {
        final BufferBuilder b = Tesselator.getInstance().begin(
                VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        for (final AmplifierCircuitMesh mesh : meshes) {
            mesh.routeTargets();
            for (final Trace trace : mesh.traces) {
                final float kind = switch (trace.kind()) {
                    case SUB -> 0.0F;
                    case RIM -> 0.5F;
                    case SIGNAL -> 1.0F;
                };
                // Traces that would be almost invisible are skipped so they emit no quads.
                final float drawOpacity = (trace.kind() == Kind.SUB ? 0.64F : 1.0F)
                        * trace.opacityScale();
                if (drawOpacity <= 0.003F) continue;
                // Keeps only the fractional phase; 1.19 becomes 0.19. Otherwise pack would clamp
                // any phase above 1 to 255.
                final int color = pack(mesh.charge, kind, trace.phase() - Mth.floor(trace.phase()),
                        mesh.opacity * drawOpacity);
                final float halfW = trace.halfW();
                for (int i = 0; i + 1 < trace.pts().length; i++) {
                    final Vec3 p = trace.pts()[i], q = trace.pts()[i + 1];
                    final Vec3 mp = trace.joins()[i], mq = trace.joins()[i + 1];
                    final float d0 = (float) trace.dist()[i], d1 = (float) trace.dist()[i + 1];
                    // The order is right edge at p then q, then left edge at q then p, which gives
                    // every quad the same winding.
                    texVertex(b, pose, p.add(mp.scale(-halfW)), d0, -1, color);
                    texVertex(b, pose, q.add(mq.scale(-halfW)), d1, -1, color);
                    texVertex(b, pose, q.add(mq.scale(halfW)), d1, 1, color);
                    texVertex(b, pose, p.add(mp.scale(halfW)), d0, 1, color);
                }
            }
        }
        return b;
    }

    /**
     * Stacks the socket and gauge discs at rising heights. It then adds the lock rings and the
     * pads, with pads lifted 0.002 above their points.
     */
    static BufferBuilder buildNodes(final List<AmplifierCircuitMesh> meshes, final Matrix4f pose) {
        final BufferBuilder b = Tesselator.getInstance().begin(
                VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        for (final AmplifierCircuitMesh mesh : meshes) {
            mesh.routeTargets();
            quadXZ(b, pose, mesh.center.add(0, 0.008, 0), mesh.socketRadius,
                    pack(mesh.charge, 0.35F, (mesh.seed & 0xFF) / 255.0F, mesh.opacity));
            quadXZ(b, pose, mesh.center.add(0, 0.011, 0), mesh.gaugeRadius,
                    pack(mesh.charge, 0.92F, (mesh.seed & 0xFF) / 255.0F, mesh.opacity));
            for (final LockRing lock : mesh.lockRings) {
                quadXZ(b, pose, lock.pos(), lock.radius(),
                        pack(mesh.charge, 0.70F, lock.phase(), mesh.opacity * lock.opacityScale()));
            }
            for (final Pad pad : mesh.pads) {
                final float padOpacity = mesh.opacity * 0.92F * pad.opacityScale();
                if (padOpacity <= 0.003F) continue;
                quadXZ(b, pose, pad.pos().add(0, 0.002, 0), pad.half(),
                        pack(mesh.charge, 0.0F, pad.phase() - Mth.floor(pad.phase()), padOpacity));
            }
        }
        return b;
    }

    /**
     * Draws only the traces, at a quarter of their width, in a POSITION_COLOR format with no UV.
     * The color comes from ShieldFieldMesh.mix of two fixed colors by charge.
     */
    static BufferBuilder buildFallback(final List<AmplifierCircuitMesh> meshes,
                                       final Matrix4f pose) {
        final BufferBuilder b = Tesselator.getInstance().begin(
                VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        for (final AmplifierCircuitMesh mesh : meshes) {
            mesh.routeTargets();
            final int shade = ShieldFieldMesh.mix(0xC81628, 0xFF5A4A, mesh.charge);
            for (final Trace trace : mesh.traces) {
                final float fallbackOpacity = mesh.opacity * 0.80F * trace.opacityScale();
                if (fallbackOpacity <= 0.004F) continue;
                // Opacity goes into the top byte; an opacity of 0.8 gives an alpha of 204.
                final int color = Math.round(255.0F * fallbackOpacity) << 24 | shade;
                final float halfW = trace.halfW() * 0.25F;
                for (int i = 0; i + 1 < trace.pts().length; i++) {
                    final Vec3 p = trace.pts()[i], q = trace.pts()[i + 1];
                    final Vec3 mp = trace.joins()[i], mq = trace.joins()[i + 1];
                    colorVertex(b, pose, p.add(mp.scale(-halfW)), color);
                    colorVertex(b, pose, q.add(mq.scale(-halfW)), color);
                    colorVertex(b, pose, q.add(mq.scale(halfW)), color);
                    colorVertex(b, pose, p.add(mp.scale(halfW)), color);
                }
            }
        }
        return b;
    }

    /**
     * A ring of segment quads from y0 to y1, with the top at 96% of the radius so it tapers
     * slightly. U runs from 0 to 1 around the ring and V from 0 at the bottom to 1 at the top.
     */
    private static void verticalCollar(final BufferBuilder b, final Matrix4f pose,
                                       final Vec3 center, final float radius,
                                       final float height, final int segments,
                                       final int color) {
        final float y0 = (float) center.y + 0.010F, y1 = y0 + height;
        final float cx = (float) center.x, cz = (float) center.z;
        for (int i = 0; i < segments; i++) {
            final float u0 = i / (float) segments, u1 = (i + 1.0F) / segments;
            final float a0 = u0 * (float) TURN, a1 = u1 * (float) TURN;
            final float cos0 = Mth.cos(a0), sin0 = Mth.sin(a0);
            final float cos1 = Mth.cos(a1), sin1 = Mth.sin(a1);
            b.addVertex(pose, cx + cos0 * radius, y0, cz + sin0 * radius)
                    .setUv(u0, 0).setColor(color);
            b.addVertex(pose, cx + cos1 * radius, y0, cz + sin1 * radius)
                    .setUv(u1, 0).setColor(color);
            b.addVertex(pose, cx + cos1 * (radius * 0.96F), y1, cz + sin1 * (radius * 0.96F))
                    .setUv(u1, 1).setColor(color);
            b.addVertex(pose, cx + cos0 * (radius * 0.96F), y1, cz + sin0 * (radius * 0.96F))
                    .setUv(u0, 1).setColor(color);
        }
    }

    /**
     * An axis-aligned square in the XZ plane, with UV running from -1 to 1 corner to corner around
     * its center.
     */
    private static void quadXZ(final BufferBuilder b, final Matrix4f pose, final Vec3 c,
                               final float half, final int color) {
        final float y = (float) c.y;
        b.addVertex(pose, (float) c.x - half, y, (float) c.z - half).setUv(-1, -1).setColor(color);
        b.addVertex(pose, (float) c.x + half, y, (float) c.z - half).setUv(1, -1).setColor(color);
        b.addVertex(pose, (float) c.x + half, y, (float) c.z + half).setUv(1, 1).setColor(color);
        b.addVertex(pose, (float) c.x - half, y, (float) c.z + half).setUv(-1, 1).setColor(color);
    }

    private static void texVertex(final BufferBuilder b, final Matrix4f pose, final Vec3 p,
                                  final float u, final float v, final int color) {
        b.addVertex(pose, (float) p.x, (float) p.y, (float) p.z).setUv(u, v).setColor(color);
    }

    private static void colorVertex(final BufferBuilder b, final Matrix4f pose, final Vec3 p,
                                    final int color) {
        b.addVertex(pose, (float) p.x, (float) p.y, (float) p.z).setColor(color);
    }

    // 把四个 0..1 分量打包为 ARGB 整数。
    private static int pack(final float r, final float g, final float b, final float a) {
        // Each channel is rounded and then clamped to 0..255; 0.5 gives Math.round(127.5) = 128.
        return Mth.clamp(Math.round(a * 255.0F), 0, 255) << 24
                | Mth.clamp(Math.round(r * 255.0F), 0, 255) << 16
                | Mth.clamp(Math.round(g * 255.0F), 0, 255) << 8
                | Mth.clamp(Math.round(b * 255.0F), 0, 255);
    }
}
