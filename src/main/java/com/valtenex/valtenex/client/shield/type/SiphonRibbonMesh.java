/*
 * Builds vertex geometry for a swirling ground effect around shield fields: soft glow bands, a
 * whirlpool disc, ribbon streams that spiral inward, and small drifting motes. Callers fill a
 * Ribbon list with addSurfaceCrests and addTargetWake, then pass it to drawStreams. drawStreams
 * samples each ribbon's path through point and section, turns each sample into a row of three
 * points, and emits quads between neighbouring rows. Every draw method writes vertices in groups
 * of four into the given BufferBuilder. drawGlow, drawWhirlpoolDisc and drawStreams take a
 * textured flag that chooses between plain colours and UVs plus shading parameters packed into the
 * colour channels. The only shared state is the sine and cosine tables, which are filled once when
 * the class loads.
 */
package com.valtenex.valtenex.client.shield.type;

import com.mojang.blaze3d.vertex.BufferBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Vector3f;

final class SiphonRibbonMesh {
    private static final int FALLBACK_DISC_SECTORS = 32;
    private static final int GLOW_SECTORS = 32;
    /**
     * Holds GLOW_SECTORS + 1 entries, so index GLOW_SECTORS is the 2π angle and closes the ring
     * without wrapping the index.
     */
    private static final float[] GLOW_COS = new float[GLOW_SECTORS + 1];
    private static final float[] GLOW_SIN = new float[GLOW_SECTORS + 1];
    /**
     * Equals tan(22.5°), so the points (±1, ±s) and (±s, ±1) form a regular octagon whose edges
     * touch the unit circle.
     */
    private static final float OCT_S = (float) (Math.sqrt(2.0) - 1.0);
    /**
     * Lateral offsets of a ribbon row: left edge, centre line and right edge; drawStreams joins
     * them into two quads per segment.
     */
    private static final float[] CROSS_SECTION = {-1.0f, 0.0f, 1.0f};

    private static final int SUCTION_MOTES = 24;

    /**
     * Limits on a vertex height relative to the field's y, in world units; the ribbon code and
     * computeSectionRow clamp to these.
     */
    static final float MAX_MESH_LIFT = 1.65f;
    static final float MAX_MESH_DROP = 2.6f;

    static {
        for (int i = 0; i <= GLOW_SECTORS; i++) {
            float a = i * Mth.TWO_PI / GLOW_SECTORS;
            GLOW_COS[i] = Mth.cos(a);
            GLOW_SIN[i] = Mth.sin(a);
        }
    }

    /**
     * Describes one stream in field-relative units: outer and inner are radius ratios, angle and
     * sweep are radians, and sourceLift is a world height. head below 0.85 marks an infall ribbon
     * as the upper veil.
     */
    record Ribbon(
            ShieldGroundRenderer.Field field, float angle, float outer,
            float inner, float sweep, float width, float opacity, float seed,
            float head, float sourceLift, boolean isInfall
    ) {}

    private record Point(float x, float y, float z) {}

    /**
     * One sampled cross-section of a ribbon: the centre point, a unit horizontal normal, a width
     * as a radius ratio, an alpha, the path parameter t, and a bank angle in radians.
     */
    private record Section(
            Point center, float nx, float nz, float width,
            float alpha, float t, float bank
    ) {}

    private SiphonRibbonMesh() {}

    /**
     * The core's inner radius as a fraction of the field radius, so it shrinks as fields grow:
     * radius 2 gives 0.12, radius 1 gives 0.24 clamped to 0.14, and radius 8 gives 0.03 raised to
     * 0.04. Radii below 0.85 count as 0.85.
     */
    static float coreInnerRatio(ShieldGroundRenderer.Field field) {
        return Mth.clamp(0.24f / Math.max(0.85f, field.radius()), 0.04f, 0.14f);
    }

    /**
     * Appends two crest ribbons half a turn apart, whose start angle is derived from the field
     * seed and phase.
     */
    static void addSurfaceCrests(List<Ribbon> ribbons, ShieldGroundRenderer.Field field) {
        float phase = hashPhase(field.seed()) * Mth.TWO_PI - field.phase();
        float opacity = field.opacity();
        float innerRatio = coreInnerRatio(field);
        for (int i = 0; i < 2; i++) {
            float angle = phase + i * Mth.PI;
            // The first crest starts at ratio 0.955 and sweeps 5.8 rad; the second starts at 0.905
            // and sweeps 5.1 rad, so the pair is not symmetric.
            float outer = 0.93f + 0.025f * (i == 0 ? 1f : -1f);
            float sweep = 5.45f + 0.35f * (i == 0 ? 1f : -1f);
            ribbons.add(new Ribbon(
                    field, angle, outer, innerRatio * 1.15f, sweep,
                    0.125f, opacity * 0.78f, 0.17f + i * 0.43f,
                    1.0f, 0.0f, false
            ));
        }
    }

    // Adds a main infall ribbon and a thinner veil from the target position toward
    // the core, with lifts clamped to the mesh bounds.
    static void addTargetWake(
            List<Ribbon> ribbons, ShieldGroundRenderer.Field field, float angle,
            float worldDist, float baseLift, float targetWidth, float targetHeight,
            float opacity, float seed
    ) {
        // Example: worldDist 3 and radius 4 give rOuter 0.75 and fixedLen 2.2. rInner is then 0.75
        // − 1.584/4 = 0.354, midRWorld 2.208, and sweep 1.452/2.208 ≈ 0.66 rad.
        float fieldR = Math.max(0.8f, field.radius());
        float rOuter = Mth.clamp(worldDist / fieldR, 0.12f, 1.06f);
        float innerCore = coreInnerRatio(field) * 1.15f;
        // The visible length scales with the target distance, within fixed bounds.
        float fixedLen = Math.min(2.2f, Math.max(0.75f, worldDist * 0.74f));
        float inwardWorld = fixedLen * 0.72f;
        // The inward travel never passes the core's inner edge.
        float rInner = Math.max(innerCore, rOuter - inwardWorld / fieldR);
        float midRWorld = Math.max(0.85f, 0.5f * (rOuter + rInner) * fieldR);
        float tangWorld = fixedLen * 0.66f;
        // Turns a tangential arc length in world units into radians at the ribbon's mid radius, so
        // a ribbon near the centre does not swing round too far.
        float sweep = Mth.clamp(tangWorld / midRWorld, 0.36f, 1.30f);
        float mistBaseWorld = Mth.clamp(targetWidth * 0.92f, 0.56f, 0.88f);
        float widthRatio = mistBaseWorld / fieldR;
        float alpha = opacity * (0.96f + 0.04f * field.opacity());
        // Blend toward a lower source lift when the target sits below the field.
        float belowFactor = smooth((-baseLift - 0.12f) / 0.38f);
        float targetMid = baseLift + Math.min(0.36f, targetHeight * 0.20f);
        float mainLift = Mth.clamp(Mth.lerp(belowFactor, targetMid, Math.min(targetMid, -0.08f)), -MAX_MESH_DROP, MAX_MESH_LIFT);
        // The veil sits above the main ribbon while the target is level with the field, and drops
        // below it once the target is underneath.
        float veilOffset = Mth.lerp(belowFactor,
                Math.min(0.42f, targetHeight * 0.22f),
                -Math.min(0.30f, targetHeight * 0.16f));
        float veilLift = Mth.clamp(mainLift + veilOffset, -MAX_MESH_DROP, MAX_MESH_LIFT);
        ribbons.add(new Ribbon(field, angle, rOuter, rInner, sweep,
                widthRatio, alpha, seed, 1.0f, mainLift, true));
        // head 0.68 is below the 0.85 threshold in section and point, which gives the veil its
        // steeper bank and its own end heights; % 1.0 keeps a non-negative seed below 1.
        ribbons.add(new Ribbon(field, angle, rOuter, rInner, sweep * 0.94f,
                widthRatio * 0.78f, alpha * 0.76f, (seed + 0.37f) % 1.0f,
                0.68f, veilLift, true));
    }

    /**
     * Draws three adjacent bands per field that fade from a clear centre to inner teal, then mid
     * blue, then clear again at 0.98 of the radius. Example: radius 4 gives rCore 1.2 and bands
     * 0.3–1.2, 1.2–2.7 and 2.7–3.92.
     */
    static void drawGlow(
            BufferBuilder buffer, Matrix4f pose,
            List<ShieldGroundRenderer.Field> fields, boolean textured
    ) {
        for (ShieldGroundRenderer.Field field : fields) {
            float r = field.radius();
            float rCore = Mth.clamp(r * 0.30f, 0.62f, 1.5f);
            // Brightness grows with opacity and intensity; emission clamps it to 0..1 and forces
            // full alpha.
            float e = field.opacity() * (0.09f + 0.06f * field.intensity());
            int innerCol = emission(0x087082, e);
            int midCol = emission(0x04344C, e * 0.48f);
            int clear = 0xFF000000;
            glowBand(buffer, pose, field, rCore * 0.25f, 0.008f,
                    clear, rCore, 0.014f, innerCol, textured);
            glowBand(buffer, pose, field, rCore, 0.014f, innerCol,
                    rCore * 2.25f, 0.011f, midCol, textured);
            glowBand(buffer, pose, field, rCore * 2.25f, 0.011f, midCol,
                    r * 0.98f, 0.006f, clear, textured);
        }
    }

    /**
     * Emits one ring quad per sector, with the inner edge at radius r0, height h0 and colour c0,
     * and the outer edge at r1, h1 and c1.
     */
    private static void glowBand(
            BufferBuilder buffer, Matrix4f pose, ShieldGroundRenderer.Field field,
            float r0, float h0, int c0, float r1, float h1, int c1, boolean textured
    ) {
        // Distant fields use every second table entry, which halves the quads to 16 per band.
        int step = field.distant() ? 2 : 1;
        float fx = field.x();
        float fy0 = field.y() + h0;
        float fy1 = field.y() + h1;
        float fz = field.z();
        for (int i = 0; i < GLOW_SECTORS; i += step) {
            // The min keeps j inside the table even if a step would overshoot the last entry.
            int j = Math.min(GLOW_SECTORS, i + step);
            float cos0 = GLOW_COS[i];
            float sin0 = GLOW_SIN[i];
            float cos1 = GLOW_COS[j];
            float sin1 = GLOW_SIN[j];
            if (textured) {
                // The textured path sets a fixed UV of (0, 0), so only the colour varies across
                // the band.
                buffer.addVertex(pose, fx + cos0 * r0, fy0, fz + sin0 * r0)
                        .setUv(0.0f, 0.0f).setColor(c0);
                buffer.addVertex(pose, fx + cos1 * r0, fy0, fz + sin1 * r0)
                        .setUv(0.0f, 0.0f).setColor(c0);
                buffer.addVertex(pose, fx + cos1 * r1, fy1, fz + sin1 * r1)
                        .setUv(0.0f, 0.0f).setColor(c1);
                buffer.addVertex(pose, fx + cos0 * r1, fy1, fz + sin0 * r1)
                        .setUv(0.0f, 0.0f).setColor(c1);
            } else {
                buffer.addVertex(pose, fx + cos0 * r0, fy0, fz + sin0 * r0)
                        .setColor(c0);
                buffer.addVertex(pose, fx + cos1 * r0, fy0, fz + sin1 * r0)
                        .setColor(c0);
                buffer.addVertex(pose, fx + cos1 * r1, fy1, fz + sin1 * r1)
                        .setColor(c1);
                buffer.addVertex(pose, fx + cos0 * r1, fy1, fz + sin0 * r1)
                        .setColor(c1);
            }
        }
    }

    /**
     * Textured fields get a rotated octagon whose look depends on the packed colour; other fields
     * get a 32-sector fan.
     */
    static void drawWhirlpoolDisc(
            BufferBuilder buffer, Matrix4f pose,
            List<ShieldGroundRenderer.Field> fields, boolean textured
    ) {
        for (ShieldGroundRenderer.Field field : fields) {
            if (textured) {
                // Flat octagon with rotated polar UVs.
                drawFlatPolarDisc(buffer, pose, field, 0.024f, 0.10f, field.opacity());
                continue;
            }
            float r = field.radius();
            // The centre alpha is 140 × opacity, so opacity 0.5 gives 70. c1 has no alpha bits, so
            // the rim fades to fully transparent.
            int c0 = (Math.round(140f * field.opacity()) << 24) | 0x0B6E56;
            int c1 = 0x0B6E56;
            for (int i = 0; i < GLOW_SECTORS; i++) {
                int j = i + 1;
                // Each sector is a quad that repeats the centre vertex, which makes it a triangle
                // inside the quad layout.
                buffer.addVertex(pose, field.x(), field.y() + 0.024f, field.z())
                        .setColor(c0);
                buffer.addVertex(pose, field.x() + GLOW_COS[i] * r,
                        field.y() + 0.024f, field.z() + GLOW_SIN[i] * r)
                        .setColor(c1);
                buffer.addVertex(pose, field.x() + GLOW_COS[j] * r,
                        field.y() + 0.024f, field.z() + GLOW_SIN[j] * r)
                        .setColor(c1);
                buffer.addVertex(pose, field.x(), field.y() + 0.024f, field.z())
                        .setColor(c0);
            }
        }
    }

    /**
     * Covers the octagon with three quads: a top trapezoid, a middle rectangle and a bottom
     * trapezoid, 12 vertices in all. Every vertex shares one packed colour: red is the seed hash,
     * green is kindG, blue is intensity, and alpha is alpha.
     */
    private static void drawFlatPolarDisc(
            BufferBuilder buffer, Matrix4f pose,
            ShieldGroundRenderer.Field field, float yOff, float kindG, float alpha
    ) {
        float r = field.radius();
        float seedNorm = hashPhase(field.seed());
        // The seed fixes a starting rotation per field, and the field phase turns it over time.
        float rotPhase = seedNorm * Mth.TWO_PI + field.phase();
        float cosP = Mth.cos(rotPhase);
        float sinP = Mth.sin(rotPhase);
        int ink = pack(seedNorm, kindG, field.intensity(), alpha);
        float fx = field.x();
        float y = field.y() + yOff;
        float fz = field.z();
        float s = OCT_S;
        emitDiscVertex(buffer, pose, fx, y, fz, r, 1f, s, cosP, sinP, ink);
        emitDiscVertex(buffer, pose, fx, y, fz, r, s, 1f, cosP, sinP, ink);
        emitDiscVertex(buffer, pose, fx, y, fz, r, -s, 1f, cosP, sinP, ink);
        emitDiscVertex(buffer, pose, fx, y, fz, r, -1f, s, cosP, sinP, ink);
        emitDiscVertex(buffer, pose, fx, y, fz, r, 1f, s, cosP, sinP, ink);
        emitDiscVertex(buffer, pose, fx, y, fz, r, -1f, s, cosP, sinP, ink);
        emitDiscVertex(buffer, pose, fx, y, fz, r, -1f, -s, cosP, sinP, ink);
        emitDiscVertex(buffer, pose, fx, y, fz, r, 1f, -s, cosP, sinP, ink);
        emitDiscVertex(buffer, pose, fx, y, fz, r, 1f, -s, cosP, sinP, ink);
        emitDiscVertex(buffer, pose, fx, y, fz, r, -1f, -s, cosP, sinP, ink);
        emitDiscVertex(buffer, pose, fx, y, fz, r, -s, -1f, cosP, sinP, ink);
        emitDiscVertex(buffer, pose, fx, y, fz, r, s, -1f, cosP, sinP, ink);
    }

    /**
     * Places a vertex at local octagon coordinates scaled by r. Its UV is the same local point
     * rotated by the phase, so UVs span about ±1.08 and rotate while the mesh stays still.
     */
    private static void emitDiscVertex(
            BufferBuilder buffer, Matrix4f pose, float fx, float y, float fz,
            float r, float px, float pz, float cosP, float sinP, int ink
    ) {
        float u = px * cosP - pz * sinP;
        float v = px * sinP + pz * cosP;
        buffer.addVertex(pose, fx + px * r, y, fz + pz * r)
                .setUv(u, v).setColor(ink);
    }

    /**
     * Default pass: ribbons whose source is at or above the field, including all crests, and no
     * infall ribbons that start below it.
     */
    static void drawStreams(
            BufferBuilder buffer, Matrix4f pose,
            List<Ribbon> ribbons, boolean textured
    ) {
        drawStreams(buffer, pose, ribbons, textured, false, true);
    }
    static void drawStreams(
            BufferBuilder buffer, Matrix4f pose,
            List<Ribbon> ribbons, boolean textured, boolean includeBelow, boolean includeAbove
    ) {
        if (ribbons.isEmpty()) return;
        ArrayList<Ribbon> sorted = new ArrayList<>(ribbons.size());
        for (int idx = 0; idx < ribbons.size(); idx++) {
            // Only an infall ribbon with a negative sourceLift counts as below; crests always fall
            // into the above group.
            Ribbon r = ribbons.get(idx); boolean below = r.isInfall() && r.sourceLift() < 0.0f;
            if (below ? includeBelow : includeAbove) sorted.add(r);
        }
        if (sorted.isEmpty()) return;
        // Sorts by descending distance so the farthest ribbons are emitted first and nearer
        // translucent ones layer over them.
        if (sorted.size() > 1) sorted.sort(Comparator.comparingDouble(SiphonRibbonMesh::cameraDistance).reversed());
        for (int rIdx = 0; rIdx < sorted.size(); rIdx++) {
            Ribbon ribbon = sorted.get(rIdx);
            ShieldGroundRenderer.Field field = ribbon.field();
            float radius = field.radius();
            float invSafeR = 1.0f / Math.max(0.8f, radius);
            float fx = field.x();
            float fy = field.y();
            float fz = field.z();
            boolean infall = ribbon.isInfall();
            float maxWidthWorld = infall ? 0.96f : 0.56f;
            float bankScale = infall ? 0.52f : 0.42f;
            float minLift = infall ? -MAX_MESH_DROP : 0.028f;
            float kind = infall ? 0.95f : 0.55f;
            float seed = ribbon.seed();
            float intensity = field.intensity();
            // Segments per ribbon: 36 for a near crest, 18 for a near infall ribbon or a distant
            // crest, and 10 for a distant infall ribbon. There are count + 1 sections so the last
            // segment ends at t = 1.
            int count = field.distant() ? (infall ? 10 : 18) : (infall ? 18 : 36);
            Section[] sections = new Section[count + 1];
            for (int i = 0; i <= count; i++) {
                sections[i] = section(ribbon, i / (float) count);
            }
            int crossCount = CROSS_SECTION.length;
            float[] prevX = new float[crossCount];
            float[] prevY = new float[crossCount];
            float[] prevZ = new float[crossCount];
            float[] curX = new float[crossCount];
            float[] curY = new float[crossCount];
            float[] curZ = new float[crossCount];
            // Row 0 is computed before the loop, and every later row is quad-joined to the row
            // before it.
            computeSectionRow(sections[0], fx, fy, fz, radius, invSafeR,
                    maxWidthWorld, bankScale, minLift, prevX, prevY, prevZ);
            int prevInk = textured
                    ? pack(seed, kind, intensity, sections[0].alpha()) : 0;
            float prevT = sections[0].t();
            float prevAlpha = sections[0].alpha();
            for (int i = 1; i <= count; i++) {
                Section next = sections[i];
                computeSectionRow(next, fx, fy, fz, radius, invSafeR,
                        maxWidthWorld, bankScale, minLift, curX, curY, curZ);
                int nextInk = textured
                        ? pack(seed, kind, intensity, next.alpha()) : 0;
                float nextT = next.t();
                float nextAlpha = next.alpha();
                for (int j = 1; j < crossCount; j++) {
                    int j0 = j - 1;
                    float from = CROSS_SECTION[j0];
                    float to = CROSS_SECTION[j];
                    if (textured) {
                        buffer.addVertex(pose, prevX[j0], prevY[j0], prevZ[j0])
                                .setUv(prevT, from).setColor(prevInk);
                        buffer.addVertex(pose, prevX[j], prevY[j], prevZ[j])
                                .setUv(prevT, to).setColor(prevInk);
                        buffer.addVertex(pose, curX[j], curY[j], curZ[j])
                                .setUv(nextT, to).setColor(nextInk);
                        buffer.addVertex(pose, curX[j0], curY[j0], curZ[j0])
                                .setUv(nextT, from).setColor(nextInk);
                    } else {
                        int cPrev0 = fallbackStreamColor(prevAlpha, from);
                        int cPrev1 = fallbackStreamColor(prevAlpha, to);
                        int cNext1 = fallbackStreamColor(nextAlpha, to);
                        int cNext0 = fallbackStreamColor(nextAlpha, from);
                        buffer.addVertex(pose, prevX[j0], prevY[j0], prevZ[j0])
                                .setColor(cPrev0);
                        buffer.addVertex(pose, prevX[j], prevY[j], prevZ[j])
                                .setColor(cPrev1);
                        buffer.addVertex(pose, curX[j], curY[j], curZ[j])
                                .setColor(cNext1);
                        buffer.addVertex(pose, curX[j0], curY[j0], curZ[j0])
                                .setColor(cNext0);
                    }
                }
                // Swaps the buffers instead of copying, so this row becomes the previous row and
                // its old arrays are overwritten next.
                float[] tmp = prevX; prevX = curX; curX = tmp;
                tmp = prevY; prevY = curY; curY = tmp;
                tmp = prevZ; prevZ = curZ; curZ = tmp;
                prevInk = nextInk;
                prevT = nextT;
                prevAlpha = nextAlpha;
            }
        }
    }
    /**
     * Writes the three world positions of one row. The centre is c scaled by the field radius in x
     * and z, but c.y is already a world height. Example: for an infall ribbon on a radius-2 field
     * the width ratio is capped at 0.96 × 0.5 = 0.48.
     */
    private static void computeSectionRow(
            Section section, float fx, float fy, float fz,
            float radius, float invSafeR,
            float maxWidthWorld, float bankScale, float minLift,
            float[] outX, float[] outY, float[] outZ
    ) {
        Point c = section.center();
        float maxRatioWidth = Math.min(section.width(), maxWidthWorld * invSafeR);
        float cosBank = Mth.cos(section.bank());
        float sinBank = Mth.sin(section.bank());
        // Banking tilts the row: cos splits the width onto the horizontal normal and sin raises
        // one edge and lowers the other, scaled by bankScale.
        float stepSide = maxRatioWidth * cosBank * radius;
        float dx = section.nx() * stepSide;
        float dz = section.nz() * stepSide;
        float dy = maxRatioWidth * radius * sinBank * bankScale;
        float baseX = fx + c.x() * radius;
        float baseZ = fz + c.z() * radius;
        float baseY = c.y();
        for (int j = 0; j < CROSS_SECTION.length; j++) {
            float cross = CROSS_SECTION[j];
            outX[j] = baseX + dx * cross;
            // Heights are clamped relative to the field's y: crests stay between 0.028 and 1.65,
            // and infall ribbons between −2.6 and 1.65.
            outY[j] = fy + Mth.clamp(baseY + dy * cross, minLift, MAX_MESH_LIFT);
            outZ[j] = baseZ + dz * cross;
        }
    }

    /**
     * Colour runs from dim at the edges to bright at the centre line. Alpha is 255 × alpha × fade
     * × 0.6, so a centre vertex at full alpha gets 153 and the edges get 0.
     */
    private static int fallbackStreamColor(float alpha, float cross) {
        float fade = 1.0f - Math.abs(cross);
        int rgb = ShieldFieldMesh.mix(0x0B5244, 0x9CFCE6, fade);
        return Mth.clamp(Math.round(255f * alpha * fade * 0.60f), 0, 255) << 24 | rgb;
    }

    /**
     * Draws motes that spiral from the outer field toward the core, each as one camera-facing
     * quad. Each mote's speed, start radius and angle come from three seed hashes that stay fixed
     * per mote index, so motes loop instead of jumping.
     */
    static void drawAccents(
            BufferBuilder buffer, Matrix4f pose,
            List<ShieldGroundRenderer.Field> fields,
            List<Ribbon> ribbons, Vector3f camRight, Vector3f camUp, float time
    ) {
        float t = time * 0.05f;
        for (ShieldGroundRenderer.Field field : fields) {
            // Distant fields draw 10 motes instead of 24.
            int count = field.distant() ? 10 : SUCTION_MOTES;
            float radius = field.radius();
            float basePhase = hashPhase(field.seed()) * Mth.TWO_PI - field.phase();
            for (int i = 0; i < count; i++) {
                float h0 = hashPhase(field.seed() * 37 + i * 211 + 19);
                float h1 = hashPhase(field.seed() * 61 + i * 337 + 53);
                float h2 = hashPhase(field.seed() * 83 + i * 479 + 97);
                float speed = 0.24f + 0.16f * h1;
                float u = (t * speed + h0) % 1.0f;
                // Keeps u in [0, 1) when time or the hash sum is negative, since Java's % keeps
                // the sign of the dividend.
                if (u < 0f) u += 1f;
                float startR = 0.72f + 0.26f * h2;
                // Same formula as coreInnerRatio but with a floor of 0.05.
                float endR = Mth.clamp(0.24f / Math.max(0.85f, radius), 0.05f, 0.14f);
                // The easing factor u·(0.48 + 0.52u) rises from 0 to 1 and speeds up toward the
                // end, so motes quicken as they near the core.
                float rNorm = Mth.lerp(u * (0.48f + 0.52f * u), startR, endR);
                // A logarithmic spiral: as rNorm shrinks, log(rNorm) falls, so the angle keeps
                // winding. The 0.05 floor bounds the logarithm.
                float angle = basePhase + h2 * Mth.TWO_PI
                        + 3.2f * (float) Math.log(Math.max(rNorm, 0.05f));
                float rWorld = rNorm * radius;
                float px = field.x() + Mth.cos(angle) * rWorld;
                float pz = field.z() + Mth.sin(angle) * rWorld;
                float py = field.y() + 0.032f + (0.045f + 0.065f * h1) * (1f - u * 0.65f);
                // Horizontal direction of travel: mostly tangential (weight 0.95) with an inward
                // part (0.31).
                float tangX = Mth.sin(angle) * 0.95f - Mth.cos(angle) * 0.31f;
                float tangZ = -Mth.cos(angle) * 0.95f - Mth.sin(angle) * 0.31f;
                float projR = tangX * camRight.x + tangZ * camRight.z;
                float projU = tangX * camUp.x + tangZ * camUp.z;
                float projLen = Mth.sqrt(projR * projR + projU * projU);
                // If the tangent is almost edge-on to the view, this falls back to the camera's
                // right axis so the division never uses a near-zero length.
                float cr = projLen > 1e-4f ? projR / projLen : 1f;
                float sr = projLen > 1e-4f ? projU / projLen : 0f;
                float sizeScale = (0.85f + 0.45f * u)
                        * (1f - 0.55f * smooth((u - 0.72f) / 0.28f));
                float lenHalf = (0.14f + 0.14f * h1) * sizeScale;
                float widHalf = (0.026f + 0.016f * h2) * sizeScale;
                // Fades in over the first 16 % of the loop and out after 78 %; motes whose alpha
                // falls to 0.005 or less are skipped.
                float life = smooth(u / 0.16f) * (1f - smooth((u - 0.78f) / 0.22f));
                float alpha = field.opacity() * life * (0.48f + 0.34f * field.intensity());
                if (alpha <= 0.005f) continue;
                float rx = (camRight.x * cr + camUp.x * sr) * lenHalf;
                float ry = (camRight.y * cr + camUp.y * sr) * lenHalf;
                float rz = (camRight.z * cr + camUp.z * sr) * lenHalf;
                float ux = (-camRight.x * sr + camUp.x * cr) * widHalf;
                float uy = (-camRight.y * sr + camUp.y * cr) * widHalf;
                float uz = (-camRight.z * sr + camUp.z * cr) * widHalf;
                // Packs hash, fixed kind 0.65, loop progress u and alpha into the colour; the UV
                // runs from −1 to 1 over the quad.
                int ink = pack(h0, 0.65f, u, alpha);
                // Camera-facing quad rotated toward the mote's screen-space tangent.
                buffer.addVertex(pose, px - rx - ux, py - ry - uy, pz - rz - uz)
                        .setUv(-1f, -1f).setColor(ink);
                buffer.addVertex(pose, px + rx - ux, py + ry - uy, pz + rz - uz)
                        .setUv(1f, -1f).setColor(ink);
                buffer.addVertex(pose, px + rx + ux, py + ry + uy, pz + rz + uz)
                        .setUv(1f, 1f).setColor(ink);
                buffer.addVertex(pose, px - rx + ux, py - ry + uy, pz - rz + uz)
                        .setUv(-1f, 1f).setColor(ink);
            }
        }
    }
    /**
     * Builds a section from a central difference of ±0.018 in t. Near the ends it clamps to one
     * side. A zero-length difference gives a zero normal, which collapses the row to the centre
     * line.
     */
    private static Section section(Ribbon ribbon, float t) {
        Point c = point(ribbon, t);
        Point a = point(ribbon, Math.min(1f, t + 0.018f));
        Point b = point(ribbon, Math.max(0f, t - 0.018f));
        float dx = a.x() - b.x();
        float dz = a.z() - b.z();
        float len = Mth.sqrt(dx * dx + dz * dz);
        float inv = len > 1e-6f ? 1f / len : 0f;
        float rNorm = Mth.sqrt(c.x() * c.x() + c.z() * c.z());
        float width;
        if (ribbon.isInfall()) {
            // Infall ribbons narrow to 38 % by the end, with a short swell from 0.92 to 1.02 over
            // the first 14 %.
            float taper = Mth.lerp(smooth(t), 1.0f, 0.38f);
            float bloom = 0.92f + 0.10f * smooth(t / 0.14f);
            width = ribbon.width() * taper * bloom;
        } else {
            // Bell-shaped width, capped relative to the distance from the center.
            float bell = Mth.sin(Mth.PI * Mth.clamp(t, 0f, 1f));
            width = ribbon.width() * (0.12f + (float) Math.pow(Math.max(0f, bell), 0.70f));
            // Keeps crest width within 45 % of the distance to the centre, and never below 0.022.
            width = Math.min(width, Math.max(0.022f, rNorm * 0.45f));
        }
        // Only crests fade at their ends; infall ribbons keep full alpha along their whole length.
        float startFade = ribbon.isInfall() ? 1f : smooth(t / 0.16f);
        float endFade = ribbon.isInfall() ? 1.0f : (1f - smooth((t - 0.78f) / 0.22f));
        boolean upperVeil = ribbon.isInfall() && ribbon.head() < 0.85f;
        // The veil banks 0.76 rad, easing to 0.38 at its end. The main infall ribbon banks 0.16
        // rad, flattening to 0 by t = 0.65. Crests keep a steady 0.08.
        float bank = ribbon.isInfall()
                ? (upperVeil ? 0.76f * (1f - 0.50f * t)
                    : 0.16f * (1f - smooth(t / 0.65f)))
                : 0.08f;
        return new Section(c, -dz * inv, dx * inv, width,
                ribbon.opacity() * startFade * endFade, t, bank);
    }

    /**
     * Returns x and z as ratios of the field radius and y as a world height relative to the field.
     */
    private static Point point(Ribbon ribbon, float t) {
        if (ribbon.isInfall()) {
            // The pull and the angle term both reach exactly 1 at t = 1, and both start slowly, so
            // ribbons reach their inner radius and full sweep only at the end.
            float radialPull = t * (0.82f + 0.18f * t);
            float radius = Mth.lerp(radialPull, ribbon.outer(), ribbon.inner());
            float angle = ribbon.angle() - ribbon.sweep()
                    * (t * (0.42f + 0.58f * t));
            boolean upperVeil = ribbon.head() < 0.85f;
            float aboveEnd = upperVeil ? 0.095f : 0.048f;
            float belowEnd = upperVeil ? -0.075f : -0.022f;
            // sideT is 0 for a sourceLift at or below −0.16 and 1 at or above 0.16, which picks
            // the end heights below or above the surface.
            float sideT = smooth((ribbon.sourceLift() + 0.16f) / 0.32f);
            float endLift = Mth.lerp(sideT, belowEnd, aboveEnd);
            // descent is 1 at t = 0 and reaches 0 at t = 0.78, so the height moves from sourceLift
            // to endLift and then holds there.
            float descent = 1f - smooth(t / 0.78f);
            float lift = endLift + (ribbon.sourceLift() - endLift) * descent;
            return new Point(Mth.cos(angle) * radius, lift,
                    Mth.sin(angle) * radius);
        }

        // Runs from the outer radius at t=0 to the inner radius at t=1, with
        // slight angular acceleration along the way.
        float radialDrop = (float) Math.pow(Mth.clamp(t, 0f, 1f), 1.80f);
        float radius = Mth.lerp(1f - radialDrop, ribbon.inner(), ribbon.outer());
        float angle = ribbon.angle()
                - ribbon.sweep() * (t * (0.86f + 0.14f * t));
        float lift = 0.036f + 0.022f * Mth.sin(Mth.PI * t);
        return new Point(Mth.cos(angle) * radius, lift,
                Mth.sin(angle) * radius);
    }

    /**
     * Squared length of the ribbon's midpoint position, measured from the origin of these
     * coordinates; it is only used to order ribbons.
     */
    private static double cameraDistance(Ribbon ribbon) {
        Point p = point(ribbon, 0.5f);
        ShieldGroundRenderer.Field field = ribbon.field();
        double x = field.x() + p.x() * field.radius();
        double y = field.y() + p.y();
        double z = field.z() + p.z() * field.radius();
        return x * x + y * y + z * z;
    }

    /**
     * Smoothstep on an input clamped to [0, 1]: 0.5 maps to 0.5 and 0.25 maps to 0.15625.
     */
    static float smooth(float f) {
        float t = Mth.clamp(f, 0f, 1f);
        return t * t * (3f - 2f * t);
    }

    /**
     * Mixes the seed through two multiply-xorshift rounds and keeps the top 24 bits, which gives a
     * value in [0, 1).
     */
    private static float hashPhase(int seed) {
        int x = seed * 0x7FEB352D;
        x = (x ^ (x >>> 16)) * 0x846CA68B;
        return ((x ^ (x >>> 15)) >>> 8) * (1f / 16777216f);
    }

    private static int emission(int rgb, float energy) {
        return 0xFF000000 | ShieldFieldMesh.mix(0x000000, rgb, Mth.clamp(energy, 0f, 1f));
    }

    /**
     * Packs four values from 0..1 into ARGB order with a in the top byte, rounding and clamping
     * each channel, so out-of-range inputs saturate.
     */
    private static int pack(float r, float g, float b, float a) {
        return Mth.clamp(Math.round(a * 255f), 0, 255) << 24
                | Mth.clamp(Math.round(r * 255f), 0, 255) << 16
                | Mth.clamp(Math.round(g * 255f), 0, 255) << 8
                | Mth.clamp(Math.round(b * 255f), 0, 255);
    }
}
