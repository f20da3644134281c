/*
 * Generates the vertex quads for a ring-shaped heat field centered at (x, y, z), one visual layer
 * per call. draw builds a short-lived instance that holds the shared placement, timing and seed
 * values, then runs the single pass method chosen by Pass. Each pass walks the ring through the
 * precomputed COS/SIN tables and emits four vertices per quad into the caller's BufferBuilder
 * through texVertex. Every pass places its geometry at, or ending near, 0.965 to 0.985 of the
 * radius, so the layers line up on the same rim. The distant flag coarsens the ring and drops some
 * detail.
 */
package com.valtenex.valtenex.client.shield.type;

import com.mojang.blaze3d.vertex.BufferBuilder;

import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Vector3f;

final class ShieldFieldMesh {

    /**
     * Selects the one layer that draw emits; draw has one case per constant.
     */
    enum Pass {
        HEAT,
        GLOW,
        WAVES,
        SURFACE,
        CURTAINS,
        EMBERS
    }

    /**
     * Angular resolution of every ring: 96 sectors of 3.75 degrees each.
     */
    private static final int SECTORS = 96;

    /**
     * Both tables hold SECTORS + 1 entries so that j = SECTORS, which closes each ring, indexes
     * the angle 2π and lands on the same point as index 0.
     */
    private static final float[] COS = new float[SECTORS + 1];
    private static final float[] SIN = new float[SECTORS + 1];

    static {
        for (int i = 0; i <= SECTORS; i++) {
            float a = i * Mth.TWO_PI / SECTORS;
            COS[i] = Mth.cos(a);
            SIN[i] = Mth.sin(a);
        }
    }

    private final BufferBuilder buffer;
    private final Matrix4f pose;
    private final float x;
    private final float y;
    private final float z;
    private final float radius;
    private final float opacity;
    private final float time;
    private final int seed;
    private final int step;
    private final Vector3f camRight;
    private final Vector3f camUp;

    private ShieldFieldMesh(
            BufferBuilder buffer,
            Matrix4f pose,
            float x,
            float y,
            float z,
            float radius,
            float opacity,
            float time,
            int seed,
            boolean distant,
            Vector3f camRight,
            Vector3f camUp
    ) {
        this.buffer = buffer;
        this.pose = pose;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.opacity = opacity;
        this.time = time;
        this.seed = seed;
        // Distant fields skip every other sector, which halves the quads per ring; because 96 is
        // even, stepping by 2 still ends exactly at SECTORS.
        this.step = distant ? 2 : 1;
        this.camRight = camRight;
        this.camUp = camUp;
    }

    static void draw(
            BufferBuilder buffer,
            Matrix4f pose,
            Pass pass,
            float x,
            float y,
            float z,
            float radius,
            float opacity,
            float time,
            int seed,
            boolean distant,
            Vector3f camRight,
            Vector3f camUp
    ) {
        // A fresh instance per call keeps no state between draws; the order in which passes are
        // drawn is left to the caller.
        ShieldFieldMesh mesh = new ShieldFieldMesh(buffer, pose, x, y, z, radius, opacity, time, seed, distant, camRight, camUp);
        switch (pass) {
            case HEAT -> mesh.heat();
            case GLOW -> mesh.groundGlow();
            case WAVES -> mesh.innerThermalWaves();
            case SURFACE -> mesh.emberBase();
            case CURTAINS -> mesh.flameCurtains();
            case EMBERS -> mesh.driftingEmbers();
        }
    }

    /**
     * Builds a four-row cylindrical wall that flares outward with height and sways in five lobes,
     * then a sloped canopy ring around its foot. The wall height is clamped: radius 2 gives top =
     * clamp(1.08, 1.45, 2.25) = 1.45, so the rows climb in steps of about 0.36 from y + 0.03.
     */
    private void heat() {
        float seedNorm = (seed & 0xFF) / 255.0F;
        float baseR = radius * 0.968F;
        float top = Mth.clamp(radius * 0.54F, 1.45F, 2.25F);
        float tSlow = time * 0.085F;
        // Heat never uses a step below 2, so it draws at most 48 sectors per row, even close up.
        int hStep = Math.max(step, 2);

        int plumeInk = pack(seedNorm, 0.0F, 0.0F, opacity);

        int rows = 4;
        for (int row = 0; row < rows; row++) {
            float v0 = (float) row / rows;
            float v1 = (row + 1.0F) / rows;
            float y0 = 0.03F + v0 * top;
            float y1 = 0.03F + v1 * top;

            // The quadratic flare keeps the lower wall nearly vertical: the top edge sits 0.2
            // further out, while the first row boundary moves out only 0.0125.
            float flare0 = 0.2F * v0 * v0;
            float flare1 = 0.2F * v1 * v1;

            for (int i = 0; i < SECTORS; i += hStep) {
                int j = Math.min(SECTORS, i + hStep);

                float u0 = i / (float) SECTORS;
                float u1 = j / (float) SECTORS;

                // Sway amplitude scales with v, so the base edge (v0 = 0) stays fixed on the ring
                // and only higher edges ripple; subtracting tSlow from the phase makes the five
                // lobes travel around the ring over time.
                float swayI0 = 0.04F * v0 * Mth.sin(u0 * Mth.TWO_PI * 5.0F - tSlow);
                float swayJ0 = 0.04F * v0 * Mth.sin(u1 * Mth.TWO_PI * 5.0F - tSlow);
                float swayI1 = 0.04F * v1 * Mth.sin(u0 * Mth.TWO_PI * 5.0F - tSlow);
                float swayJ1 = 0.04F * v1 * Mth.sin(u1 * Mth.TWO_PI * 5.0F - tSlow);

                float rI0 = baseR + flare0 + swayI0;
                float rJ0 = baseR + flare0 + swayJ0;
                float rI1 = baseR + flare1 + swayI1;
                float rJ1 = baseR + flare1 + swayJ1;

                texVertex(x + COS[i] * rI0, y + y0, z + SIN[i] * rI0, u0, v0, plumeInk);
                texVertex(x + COS[j] * rJ0, y + y0, z + SIN[j] * rJ0, u1, v0, plumeInk);
                texVertex(x + COS[j] * rJ1, y + y1, z + SIN[j] * rJ1, u1, v1, plumeInk);
                texVertex(x + COS[i] * rI1, y + y1, z + SIN[i] * rI1, u0, v1, plumeInk);
            }
        }

        // The canopy runs from just inside the wall at y + 0.08 out past the flare at y + 0.44;
        // rInner is floored at 0.25 so that small radii keep a positive inner edge.
        float flareOut = Mth.clamp(radius * 0.14F, 0.34F, 0.68F);
        float rInner = Math.max(0.25F, baseR - 0.28F);
        float rOuter = baseR + flareOut + 0.24F;
        int canopyInk = pack(seedNorm, 0.25F, 0.0F, opacity * 0.94F);

        for (int i = 0; i < SECTORS; i += hStep) {
            int j = Math.min(SECTORS, i + hStep);
            float u0 = i / (float) SECTORS;
            float u1 = j / (float) SECTORS;
            texVertex(x + COS[i] * rInner, y + 0.08F, z + SIN[i] * rInner, u0, 0.0F, canopyInk);
            texVertex(x + COS[j] * rInner, y + 0.08F, z + SIN[j] * rInner, u1, 0.0F, canopyInk);
            texVertex(x + COS[j] * rOuter, y + 0.44F, z + SIN[j] * rOuter, u1, 1.0F, canopyInk);
            texVertex(x + COS[i] * rOuter, y + 0.44F, z + SIN[i] * rOuter, u0, 1.0F, canopyInk);
        }
    }

    /**
     * Lays four flat, untextured bands just above the ground whose color ramps from black through
     * a warm tone to a peak at the rim and back out. Colors come from emission, which scales the
     * hue by opacity and energy while keeping alpha at 255, so fading here darkens toward black
     * instead of lowering alpha.
     */
    private void groundGlow() {
        float center = radius * 0.965F;
        float innerReach = Mth.clamp(radius * 0.28F, 0.58F, 1.38F);
        float outerReach = Mth.clamp(radius * 0.18F, 0.38F, 0.9F);
        // The pulse multiplier spans 0.76 to 1.0; seed & 31 offsets the phase, so fields with
        // different seeds pulse out of step.
        float breathe = 0.88F + 0.12F * Mth.sin(time * 0.08F + (seed & 31));

        int peak = emission(0xFF4A0E, 0.38F * breathe);
        int warm = emission(0xB82404, 0.16F * breathe);
        int clear = 0xFF000000;

        // Consecutive bands share their boundary radius, height and color, so the four rings join
        // into one continuous strip; the max() floors keep the inner edges positive for small
        // radii.
        band(Math.max(0.15F, center - innerReach), 0.008F, clear,
                Math.max(0.20F, center - innerReach * 0.38F), 0.012F, warm);
        band(Math.max(0.20F, center - innerReach * 0.38F), 0.012F, warm,
                center, 0.016F, peak);
        band(center, 0.016F, peak,
                center + outerReach * 0.44F, 0.012F, warm);
        band(center + outerReach * 0.44F, 0.012F, warm,
                center + outerReach, 0.008F, clear);
    }

    /**
     * Covers the field floor with a flat annulus from a small inner hole to just inside the rim. v
     * runs from 0.15 at the inner edge to 1.0 at the outer edge, and the step is floored at 2 as
     * in heat.
     */
    private void innerThermalWaves() {
        float seedNorm = (seed & 0xFF) / 255.0F;
        int waveInk = pack(seedNorm, 1.0F, 0.0F, opacity);

        float rInner = Math.max(0.24F, radius * 0.15F);
        float rOuter = radius * 0.985F;
        int wStep = Math.max(step, 2);

        for (int i = 0; i < SECTORS; i += wStep) {
            int j = Math.min(SECTORS, i + wStep);
            float u0 = i / (float) SECTORS;
            float u1 = j / (float) SECTORS;
            texVertex(x + COS[i] * rInner, y + 0.012F, z + SIN[i] * rInner, u0, 0.15F, waveInk);
            texVertex(x + COS[j] * rInner, y + 0.012F, z + SIN[j] * rInner, u1, 0.15F, waveInk);
            texVertex(x + COS[j] * rOuter, y + 0.012F, z + SIN[j] * rOuter, u1, 1.0F, waveInk);
            texVertex(x + COS[i] * rOuter, y + 0.012F, z + SIN[i] * rOuter, u0, 1.0F, waveInk);
        }
    }

    /**
     * Each sector emits two quads that form a low ridge around the rim: the inner and outer edges
     * sit at y + 0.014 and the crest at y + 0.026, with v of -1 at the inner edge, 0 at the crest
     * and 1 at the outer edge. For radius 2, center = 1.936 and halfW = clamp(0.156, 0.16, 0.34) =
     * 0.16, so the ridge spans 1.776 to 2.096.
     */
    private void emberBase() {
        float seedNorm = (seed & 0xFF) / 255.0F;
        float center = radius * 0.968F;
        float halfW = Mth.clamp(radius * 0.078F, 0.16F, 0.34F);
        int ringInk = pack(seedNorm, 0.0F, 0.0F, opacity);

        for (int i = 0; i < SECTORS; i += step) {
            int j = Math.min(SECTORS, i + step);
            float u0 = i / (float) SECTORS;
            float u1 = j / (float) SECTORS;

            texVertex(x + COS[i] * (center - halfW), y + 0.014F, z + SIN[i] * (center - halfW), u0, -1.0F, ringInk);
            texVertex(x + COS[j] * (center - halfW), y + 0.014F, z + SIN[j] * (center - halfW), u1, -1.0F, ringInk);
            texVertex(x + COS[j] * center, y + 0.026F, z + SIN[j] * center, u1, 0.0F, ringInk);
            texVertex(x + COS[i] * center, y + 0.026F, z + SIN[i] * center, u0, 0.0F, ringInk);

            texVertex(x + COS[i] * center, y + 0.026F, z + SIN[i] * center, u0, 0.0F, ringInk);
            texVertex(x + COS[j] * center, y + 0.026F, z + SIN[j] * center, u1, 0.0F, ringInk);
            texVertex(x + COS[j] * (center + halfW), y + 0.014F, z + SIN[j] * (center + halfW), u1, 1.0F, ringInk);
            texVertex(x + COS[i] * (center + halfW), y + 0.014F, z + SIN[i] * (center + halfW), u0, 1.0F, ringInk);
        }
    }

    /**
     * Stacks up to three curtain walls at slightly different radii and heights; the green and blue
     * bytes of each layer's ink differ (0/0, 0.5/0.3, 1.0/0.6), which distinguishes the layers in
     * the color data. The tallest, outermost layer is drawn only when step is 1, so distant fields
     * get two layers.
     */
    private void flameCurtains() {
        float seedNorm = (seed & 0xFF) / 255.0F;
        float baseR = radius * 0.968F;
        float height = Mth.clamp(radius * 0.23F, 0.56F, 1.05F);

        // The inner layer bows inward around mid-height (midBend -0.12), and its top edge ends
        // 0.04 outside its base radius.
        drawCurtainLayer(baseR - 0.05F,
                height * 0.78F, -0.12F, 0.04F,
                pack(seedNorm, 0.0F, 0.0F, opacity), 4);

        float flareOut = Mth.clamp(radius * 0.11F, 0.28F, 0.56F);
        drawCurtainLayer(baseR - 0.02F,
                height * 0.44F, flareOut * 0.55F, flareOut,
                pack(seedNorm, 0.5F, 0.3F, opacity), 4);

        if (step == 1) {
            drawCurtainLayer(baseR + 0.03F,
                    height, 0.10F, -0.09F,
                    pack(seedNorm, 1.0F, 0.6F, opacity), 5);
        }
    }

    /**
     * The radial offset of each row edge is sin(vπ)·midBend + v²·tipBend. This is zero at the
     * base, bulges by about midBend around mid-height and reduces to tipBend at the top, since
     * sin(π) is about 0. Sway has six lobes and grows with v, as in the heat wall, so the curtain
     * bases stay on the ring.
     */
    private void drawCurtainLayer(float baseR, float maxH,
                                  float midBend, float tipBend,
                                  int ink, int rows) {
        float tSlow = time * 0.085F;
        for (int row = 0; row < rows; row++) {
            float v0 = row / (float) rows;
            float v1 = (row + 1.0F) / rows;
            float y0 = 0.016F + v0 * maxH;
            float y1 = 0.016F + v1 * maxH;
            float bend0 = Mth.sin(v0 * Mth.PI) * midBend + v0 * v0 * tipBend;
            float bend1 = Mth.sin(v1 * Mth.PI) * midBend + v1 * v1 * tipBend;

            for (int i = 0; i < SECTORS; i += step) {
                int j = Math.min(SECTORS, i + step);
                float u0 = i / (float) SECTORS;
                float u1 = j / (float) SECTORS;

                float swayI0 = 0.035F * v0 * Mth.sin(u0 * Mth.TWO_PI * 6.0F - tSlow);
                float swayJ0 = 0.035F * v0 * Mth.sin(u1 * Mth.TWO_PI * 6.0F - tSlow);
                float swayI1 = 0.035F * v1 * Mth.sin(u0 * Mth.TWO_PI * 6.0F - tSlow);
                float swayJ1 = 0.035F * v1 * Mth.sin(u1 * Mth.TWO_PI * 6.0F - tSlow);

                float rI0 = baseR + bend0 + swayI0;
                float rJ0 = baseR + bend0 + swayJ0;
                float rI1 = baseR + bend1 + swayI1;
                float rJ1 = baseR + bend1 + swayJ1;

                texVertex(x + COS[i] * rI0, y + y0, z + SIN[i] * rI0, u0, v0, ink);
                texVertex(x + COS[j] * rJ0, y + y0, z + SIN[j] * rJ0, u1, v0, ink);
                texVertex(x + COS[j] * rJ1, y + y1, z + SIN[j] * rJ1, u1, v1, ink);
                texVertex(x + COS[i] * rI1, y + y1, z + SIN[i] * rI1, u0, v1, ink);
            }
        }
    }

    /**
     * Each ember is a camera-facing quad whose motion is a pure function of seed, index and time,
     * so no per-ember state is kept between frames. Time is split into per-ember cycles of 32 to
     * 66 units. The integer part of cycle counts rebirths and is folded into lifeKey, so each new
     * life re-rolls angle, drift, rise speed and size; the fractional part is the age, from 0 to
     * 1.
     */
    private void driftingEmbers() {
        int count = step == 1 ? 44 : 18;
        float baseR = radius * 0.968F;
        float maxRise = Mth.clamp(radius * 0.36F, 0.85F, 1.55F);

        for (int i = 0; i < count; i++) {
            // These products may wrap around in int arithmetic; random accepts any int, so wrapped
            // keys still hash.
            int key = seed * 1933 + i * 739;
            float period = 32.0F + random(key + 1) * 34.0F;
            float cycle = time / period + random(key + 2) * 5.0F;
            int birth = Mth.floor(cycle);
            float age = cycle - birth;
            int lifeKey = key + birth * 1151;

            // Embers are spread evenly by index around the ring, and each is nudged by up to 0.88
            // of its own slot width.
            float baseAngle = Mth.TWO_PI * (i + random(lifeKey + 3) * 0.88F) / count;
            float swirl = (random(lifeKey + 4) - 0.5F) * 0.28F * age
                    + 0.055F * Mth.sin(age * 9.5F + random(lifeKey + 5) * 6.0F);
            float radialOff = (random(lifeKey + 6) - 0.5F) * 0.38F
                    + 0.10F * Mth.sin(age * 5.0F + lifeKey);
            float r = baseR + radialOff;
            float ang = baseAngle + swirl;
            float px = x + Mth.cos(ang) * r;
            // The rise starts slow and accelerates: at age 0.5 the factor is 0.42·0.5 + 0.58·0.25
            // = 0.355 of maxRise, scaled again by a per-life factor from 0.5 to 1.1.
            float py = y + 0.05F + maxRise * (0.42F * age + 0.58F * age * age) * (0.5F + 0.6F * random(lifeKey + 7));
            float pz = z + Mth.sin(ang) * r;

            // Fades in over the first 12% of life and out across the last 48%: at age 0.06, fade
            // is smooth(0.5) = 0.5, and at age 0.76 it is 1 - smooth(0.5) = 0.5.
            float fade = smooth(age / 0.12F) * (1.0F - smooth((age - 0.52F) / 0.48F));
            float flicker = 0.72F + 0.28F * Mth.sin(time * 0.52F + i * 3.7F);
            float sizeW = (0.048F + 0.042F * random(lifeKey + 8)) * (1.0F - 0.35F * age);
            float sizeH = sizeW * 1.45F;
            // The red byte of the ink falls from 1.0 at birth to 0.28 at the end of life, while
            // the quad shrinks to 65% of its starting width.
            float temp = 1.0F - age * 0.72F;
            int ink = pack(temp, 0.0F, 0.0F, opacity * fade * flicker * 0.96F);

            // Offsetting by the camera's right and up vectors makes the quad face the viewer; its
            // UVs span -1 to 1.
            float rx = camRight.x * sizeW;
            float ry = camRight.y * sizeW;
            float rz = camRight.z * sizeW;
            float ux = camUp.x * sizeH;
            float uy = camUp.y * sizeH;
            float uz = camUp.z * sizeH;

            texVertex(px - rx - ux, py - ry - uy, pz - rz - uz, -1.0F, -1.0F, ink);
            texVertex(px + rx - ux, py + ry - uy, pz + rz - uz, 1.0F, -1.0F, ink);
            texVertex(px + rx + ux, py + ry + uy, pz + rz + uz, 1.0F, 1.0F, ink);
            texVertex(px - rx + ux, py - ry + uy, pz - rz + uz, -1.0F, 1.0F, ink);
        }
    }

    /**
     * Draws one sloped ring strip from radius r0 at height h0 to radius r1 at height h1, with
     * color c0 on the first edge, color c1 on the second, and fixed UV (0, 0).
     */
    private void band(float r0, float h0, int c0, float r1, float h1, int c1) {
        for (int i = 0; i < SECTORS; i += step) {
            int j = Math.min(SECTORS, i + step);
            texVertex(x + COS[i] * r0, y + h0, z + SIN[i] * r0, 0.0F, 0.0F, c0);
            texVertex(x + COS[j] * r0, y + h0, z + SIN[j] * r0, 0.0F, 0.0F, c0);
            texVertex(x + COS[j] * r1, y + h1, z + SIN[j] * r1, 0.0F, 0.0F, c1);
            texVertex(x + COS[i] * r1, y + h1, z + SIN[i] * r1, 0.0F, 0.0F, c1);
        }
    }

    /**
     * Every pass writes through here, so the buffer's vertex format must accept position, UV and
     * color in that order; addVertex transforms the position by pose.
     */
    private void texVertex(float px, float py, float pz, float u, float v, int ink) {
        buffer.addVertex(pose, px, py, pz).setUv(u, v).setColor(ink);
    }

    private void vertex(float px, float py, float pz, int ink) {
        buffer.addVertex(pose, px, py, pz).setColor(ink);
    }

    /**
     * Mixing up from black returns RGB with zero alpha bits, so the OR forces full alpha; for
     * example, opacity 1 and energy 0.38 turn 0xFF4A0E into 0xFF611C05.
     */
    private int emission(int rgb, float energy) {
        return 0xFF000000 | mix(0, rgb, Mth.clamp(opacity * energy, 0.0F, 1.0F));
    }

    /**
     * Packs ARGB with alpha in the top byte; each channel is rounded and clamped to 0..255, so
     * out-of-range inputs saturate instead of spilling into neighbouring bytes.
     */
    private static int pack(float r, float g, float b, float a) {
        return Mth.clamp(Math.round(a * 255.0F), 0, 255) << 24
                | Mth.clamp(Math.round(r * 255.0F), 0, 255) << 16
                | Mth.clamp(Math.round(g * 255.0F), 0, 255) << 8
                | Mth.clamp(Math.round(b * 255.0F), 0, 255);
    }

    /**
     * Interpolates the three RGB bytes independently and leaves the alpha bits at zero; t = 0.5
     * from 0 to 0xFF4A0E gives 0x802507.
     */
    static int mix(int a, int b, float t) {
        return Math.round(Mth.lerp(t, a >> 16 & 0xFF, b >> 16 & 0xFF)) << 16
                | Math.round(Mth.lerp(t, a >> 8 & 0xFF, b >> 8 & 0xFF)) << 8
                | Math.round(Mth.lerp(t, a & 0xFF, b & 0xFF));
    }

    /**
     * Clamped smoothstep: 0 below 0, 1 above 1, with zero slope at both ends; smooth(0.5) = 0.5.
     */
    private static float smooth(float value) {
        float t = Mth.clamp(value, 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    // Integer hash of the key, mapped to [0, 1).
    private static float random(int key) {
        // Only the top 24 bits of the mixed value are kept after an unsigned shift, so every
        // result is exactly representable as a float and never reaches 1.
        key ^= key >>> 16;
        key *= 0x7feb352d;
        key ^= key >>> 15;
        key *= 0x846ca68b;
        key ^= key >>> 16;
        return (key >>> 8) * (1.0F / 16_777_216.0F);
    }
}
