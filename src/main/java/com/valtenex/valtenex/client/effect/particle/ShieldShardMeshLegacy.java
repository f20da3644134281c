/*
 * Builds the triangles of one legacy shield shard: a thin plate whose 12 outline vertices
 * alternate between radii 0.7794 and 0.9, so that pairs of adjacent edges are collinear and the
 * outline traces a hexagon of circumradius 0.9. A static initializer precomputes the outline
 * offsets and the outward normal of each edge in the plate's (u, v) plane. buildShard draws a cap
 * only on the face that dir points toward relative to the view direction. It has buildFacetedCap
 * stack four rings plus a centre fan on that face, then adds the side quads whose normals face the
 * view. Every triangle goes through triOriented, which computes and orients its normal and writes
 * three vertices, and every colour comes from ShieldShardMesh.faceColor through colorAt.
 */
package com.valtenex.valtenex.client.effect.particle;

import com.mojang.blaze3d.vertex.BufferBuilder;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * 旧版护盾碎片几何：12 段轮廓的薄片，朝向观察者的一面画成多环刻面 cap，
 * 其余为 12 个侧面。面颜色委托给 {@link ShieldShardMesh#faceColor}。
 */
final class ShieldShardMeshLegacy {
    /** 片面到背面的半厚度（世界单位），总厚度为其两倍。 */
    static final float THICKNESS_HALF = 0.030f;
    /**
     * Vertices are spaced 30 degrees apart. The angle step is hard-coded as pi/6 both here and in
     * buildFacetedCap, so it matches this count only while the count is 12.
     */
    private static final int SEGMENTS = 12;           // 轮廓段数
    private static final float CIRCUMRADIUS = 0.9f;   // 奇数段顶点的半径
    /**
     * 0.9·cos30° is the distance from the centre to an edge midpoint of a hexagon with
     * circumradius 0.9. Each even vertex therefore lies exactly halfway between its odd
     * neighbours; for example, j = 2 at (0.3897, 0.675) is the midpoint of (0.7794, 0.45) and (0,
     * 0.9).
     */
    private static final float APOTHEM = 0.7794228f;  // 偶数段顶点的半径（= 0.9 · cos(π/6)）

    private ShieldShardMeshLegacy() {
    }

    // 12 段平面顶点的 (u, v) 偏移
    private static final float[] OUT_U = new float[SEGMENTS];
    /**
     * Filled once by the static block. buildShard reads these as the rim vertices of both faces,
     * scaled by size along right and up.
     */
    private static final float[] OUT_V = new float[SEGMENTS];
    // 每段对应边的外法线（朝外，单位向量），运行期由 right/up 投影到世界空间
    private static final float[] SIDE_NX = new float[SEGMENTS];
    /**
     * Entry j belongs to the edge from vertex j to vertex j+1, with 11 wrapping to 0. These
     * normals stay in (u, v) space and are lifted to world space on every draw as nx·right +
     * ny·up.
     */
    private static final float[] SIDE_NY = new float[SEGMENTS];

    static {
        for (int j = 0; j < SEGMENTS; j++) {
            double angle = Math.PI * j / 6.0;
            // 偶数段取 APOTHEM，奇数段取 CIRCUMRADIUS，两种半径交替
            float radius = (j % 2 == 0) ? APOTHEM : CIRCUMRADIUS;
            // Example: j = 0 lies at 0 degrees with radius 0.7794, giving (0.7794, 0), and j = 1
            // lies at 30 degrees with radius 0.9, giving (0.7794, 0.45).
            OUT_U[j] = (float) (Math.cos(angle) * radius);
            OUT_V[j] = (float) (Math.sin(angle) * radius);
        }
        // 每段的外法线：取边方向的垂直向量，再判定哪一边朝外（边中点 · 法线 >= 0）
        for (int j = 0; j < SEGMENTS; j++) {
            int next = (j + 1) % SEGMENTS;
            float ex = OUT_U[next] - OUT_U[j];
            float ey = OUT_V[next] - OUT_V[j];
            // perpendicular: (ey, -ex)，归一化
            float nx = ey, ny = -ex;
            // Trace for edge 0→1: the edge vector is (0, 0.45), and its perpendicular (0.45, 0)
            // normalises to (1, 0). For edge 1→2 the perpendicular is (0.225, 0.3897), which
            // normalises to (0.5, 0.866).
            float len = (float) Math.sqrt(nx * nx + ny * ny);
            // Every edge of this outline is 0.45 long, so with these radii the guard never
            // triggers. A zero-length edge would simply keep a zero normal.
            if (len > 1e-6f) {
                nx /= len;
                ny /= len;
            }
            // 选朝外：边中点 (m_u, m_v) · (nx, ny) >= 0 即朝外；否则反转
            float midU = (OUT_U[j] + OUT_U[next]) * 0.5f;
            float midV = (OUT_V[j] + OUT_V[next]) * 0.5f;
            // The outline is convex and centred on the origin, so the edge midpoint points
            // outward, and a negative dot product would mean the perpendicular points inward. The
            // vertices run counter-clockwise and (ey, -ex) is the right-hand perpendicular, so
            // this flip does not fire for the current outline.
            if (nx * midU + ny * midV < 0) {
                nx = -nx;
                ny = -ny;
            }
            // The two edges on the same hexagon side store the same normal; for example, edges
            // 11→0 and 0→1 both store (1, 0).
            SIDE_NX[j] = nx;
            SIDE_NY[j] = ny;
        }
    }

    // =====================================================================
    // 刻面 cap 的环参数
    // =====================================================================
    /** 各环相对轮廓的缩放。 */
    private static final float[] RING_SCALE = {1.00f, 0.9f, 0.79f, 0.54f};
    /** 各环沿 dir 的高度（× size）。 */
    private static final float[] RING_HEIGHT = {0f, 0.032f, 0.058f, 0.092f};
    /** 各环偶/奇段交替上下起伏的幅度（× size）。 */
    private static final float[] RING_WAVE = {0f, 0.006f, 0.009f, 0.012f};
    /**
     * At size 1, the innermost ring's even vertices sit at 0.092 + 0.012 = 0.104, the same height
     * as this centre point, while its odd vertices dip to 0.080. Each fan triangle therefore
     * slopes down only toward its odd vertex.
     */
    private static final float TABLE_HEIGHT = 0.104f;                 // cap 顶面中心沿 dir 的高度（× size）

    /**
     * 构建一块碎片：只画朝向观察者的那一面 cap，以及朝向观察者的侧面。
     *
     * <p>{@code colorSeed} 与 {@code ambientBrightness} 目前不参与计算。
     */
    static void buildShard(BufferBuilder buf, Matrix4f matrix,
                           float cx, float cy, float cz,
                           Vector3f right, Vector3f up, Vector3f dir,
                           float size, float alpha,
                           float faceSeed, float colorSeed,
                           float ambientBrightness,
                           float viewDirX, float viewDirY, float viewDirZ) {
        // 颜色采样的尺寸基准
        float shardRadius = size * CIRCUMRADIUS;

        // 正面与背面中心分别沿 ±dir 偏移半厚度
        float half = THICKNESS_HALF;
        // The two faces are always 2 × 0.030 = 0.06 world units apart along dir, whatever the
        // size; only the outline scales with size.
        float frontCx = cx + dir.x * half, frontCy = cy + dir.y * half, frontCz = cz + dir.z * half;
        float backCx  = cx - dir.x * half, backCy  = cy - dir.y * half, backCz  = cz - dir.z * half;
        // 只画朝向观察方向的一面 cap
        float viewPlaneProjection = dir.x * viewDirX + dir.y * viewDirY + dir.z * viewDirZ;
        // A view direction lying exactly in the plate plane (dot product 0) counts as front. The
        // face that is not chosen gets no cap triangles at all.
        boolean showFront = viewPlaneProjection >= 0.0f;

        if (showFront) {
            buildFacetedCap(buf, matrix, frontCx, frontCy, frontCz,
                    right, up, dir, size, 1.0f, alpha, faceSeed,
                    cx, cy, cz, shardRadius);
        } else {
            // Passing side -1 mirrors the ring heights and the reference normal to -dir. The back
            // cap therefore bulges away from the front face instead of into the plate.
            buildFacetedCap(buf, matrix, backCx, backCy, backCz,
                    right, up, dir, size, -1.0f, alpha, faceSeed,
                    cx, cy, cz, shardRadius);
        }

        // 12 个侧面，每面由正面边与背面边组成的四边形（两个三角形），背向观察者的跳过
        for (int j = 0; j < SEGMENTS; j++) {
            int next = (j + 1) % SEGMENTS;
            // Lifts the (u, v) edge normal into world space through the same right/up basis used
            // to place the vertices. The result has unit length when right and up are orthonormal.
            float sideNormalX = SIDE_NX[j] * right.x + SIDE_NY[j] * up.x;
            float sideNormalY = SIDE_NX[j] * right.y + SIDE_NY[j] * up.y;
            float sideNormalZ = SIDE_NX[j] * right.z + SIDE_NY[j] * up.z;
            float sideFacingDot = sideNormalX * viewDirX + sideNormalY * viewDirY + sideNormalZ * viewDirZ;
            // Sides whose outward normal is perpendicular to or pointing against the view vector
            // are skipped. The view vector is used with the same sign convention as the cap test
            // above.
            if (sideFacingDot <= 0.0f) continue;

            // The front and back vertices of an edge share the same outline (u, v) as texture
            // coordinates, so the UVs vary only along the rim and not across the thickness.
            float uFront = OUT_U[j];
            float vFront = OUT_V[j];
            float uFrontNext = OUT_U[next];
            float vFrontNext = OUT_V[next];
            float frontA_x = frontCx + uFront * size * right.x + vFront * size * up.x;
            float frontA_y = frontCy + uFront * size * right.y + vFront * size * up.y;
            float frontA_z = frontCz + uFront * size * right.z + vFront * size * up.z;
            float frontB_x = frontCx + uFrontNext * size * right.x + vFrontNext * size * up.x;
            float frontB_y = frontCy + uFrontNext * size * right.y + vFrontNext * size * up.y;
            float frontB_z = frontCz + uFrontNext * size * right.z + vFrontNext * size * up.z;
            // Back vertices are the front ones shifted 0.06 along -dir, so each side quad spans
            // the full plate thickness.
            float backA_x = backCx + uFront * size * right.x + vFront * size * up.x;
            float backA_y = backCy + uFront * size * right.y + vFront * size * up.y;
            float backA_z = backCz + uFront * size * right.z + vFront * size * up.z;
            float backB_x = backCx + uFrontNext * size * right.x + vFrontNext * size * up.x;
            float backB_y = backCy + uFrontNext * size * right.y + vFrontNext * size * up.y;
            float backB_z = backCz + uFrontNext * size * right.z + vFrontNext * size * up.z;
            // Each half of the quad is coloured at its own centroid. The centroid is measured
            // against the shard centre (cx, cy, cz), not the face centre.
            int side1Color = colorAt(alpha, faceSeed, shardRadius,
                    (frontA_x + frontB_x + backA_x) / 3f,
                    (frontA_y + frontB_y + backA_y) / 3f,
                    (frontA_z + frontB_z + backA_z) / 3f,
                    cx, cy, cz);
            int side2Color = colorAt(alpha, faceSeed, shardRadius,
                    (frontB_x + backB_x + backA_x) / 3f,
                    (frontB_y + backB_y + backA_y) / 3f,
                    (frontB_z + backB_z + backA_z) / 3f,
                    cx, cy, cz);
            // triOriented scales the unit face normal by this factor, so side normals are 0.7 long
            // while cap normals stay at 1.0.
            float sideNormalScale = 0.7f;
            // side1 = 前 A 前 B 后 A
            triOriented(buf, matrix, side1Color,
                    frontA_x, frontA_y, frontA_z, uFront, vFront,
                    frontB_x, frontB_y, frontB_z, uFrontNext, vFrontNext,
                    backA_x, backA_y, backA_z, uFront, vFront,
                    sideNormalX, sideNormalY, sideNormalZ, sideNormalScale);
            // side2 = 前 B 后 B 后 A
            triOriented(buf, matrix, side2Color,
                    frontB_x, frontB_y, frontB_z, uFrontNext, vFrontNext,
                    backB_x, backB_y, backB_z, uFrontNext, vFrontNext,
                    backA_x, backA_y, backA_z, uFront, vFront,
                    sideNormalX, sideNormalY, sideNormalZ, sideNormalScale);
        }
    }

    /**
     * 在 (cx,cy,cz) 构建多环刻面 cap。{@code side=+1} 为正面，{@code side=-1} 为背面，
     * 两者的环高度与参考法线都随 side 取反。
     */
    private static void buildFacetedCap(BufferBuilder buf, Matrix4f matrix,
                                        float cx, float cy, float cz,
                                        Vector3f right, Vector3f up, Vector3f dir,
                                        float size, float side,
                                        float alpha, float faceSeed,
                                        float refCenterX, float refCenterY, float refCenterZ,
                                        float shardRadius) {
        // Ring 0 has scale 1, height 0 and no wave, so given the face centre it lands exactly on
        // the rim vertices that the side quads use. This closes the seam between the cap and the
        // sides.
        int ringCount = RING_SCALE.length;
        // 各环在世界空间的顶点：按 RING_SCALE 缩放轮廓，沿 dir 抬高 RING_HEIGHT 并叠加 RING_WAVE 起伏
        float[][] rx = new float[ringCount][SEGMENTS];
        float[][] ry = new float[ringCount][SEGMENTS];
        float[][] rz = new float[ringCount][SEGMENTS];
        float[][] ru = new float[ringCount][SEGMENTS];
        float[][] rv = new float[ringCount][SEGMENTS];
        for (int r = 0; r < ringCount; r++) {
            float ringScale = RING_SCALE[r];
            // Heights are multiplied by side, so on the back cap ring 3 sits 0.092·size below the
            // back face instead of above it.
            float baseHeight = RING_HEIGHT[r] * size * side;
            float wobbleAmp = RING_WAVE[r] * size * side;
            for (int j = 0; j < SEGMENTS; j++) {
                double angle = Math.PI * j / 6.0;
                float radius = (j % 2 == 0) ? APOTHEM : CIRCUMRADIUS;
                // Ring r reuses the outline shrunk by RING_SCALE. For example, ring 3 places odd
                // vertices at 0.9 × 0.54 = 0.486 and even vertices at about 0.421, both times
                // size.
                float u = (float) (Math.cos(angle) * radius * ringScale);
                float v = (float) (Math.sin(angle) * radius * ringScale);
                // Even vertices rise and odd vertices sink by the ring's wave amplitude. For
                // example, ring 2 at size 1 puts even vertices at 0.058 + 0.009 = 0.067 and odd
                // vertices at 0.049.
                float lh = baseHeight + ((j % 2 == 0) ? wobbleAmp : -wobbleAmp);
                // ru/rv keep (u, v) without the size factor but with the ring scale, so the UVs
                // shrink toward the fan centre at (0, 0).
                ru[r][j] = u;
                rv[r][j] = v;
                rx[r][j] = cx + u * size * right.x + v * size * up.x + dir.x * lh;
                ry[r][j] = cy + u * size * right.y + v * size * up.y + dir.y * lh;
                rz[r][j] = cz + u * size * right.z + v * size * up.z + dir.z * lh;
            }
        }
        // 参考法线：沿 dir 朝 cap 外侧
        float refNx = dir.x * side;
        // This reference only chooses the sign of each normal in triOriented. Every cap normal
        // ends up with a non-negative dot product with dir·side, whatever the triangle's winding.
        float refNy = dir.y * side;
        float refNz = dir.z * side;
        // 相邻两环之间的四边形带
        for (int r = 0; r < ringCount - 1; r++) {
            // Each band joins ring r to ring r+1 with 12 quads split into two triangles each,
            // giving 72 triangles over the three bands.
            int r1 = r + 1;
            for (int j = 0; j < SEGMENTS; j++) {
                int next = (j + 1) % SEGMENTS;
                // 第一三角 = (r_j, r_{j+1}, r+1_j)
                float mx1 = (rx[r][j] + rx[r][next] + rx[r1][j]) / 3f;
                float my1 = (ry[r][j] + ry[r][next] + ry[r1][j]) / 3f;
                float mz1 = (rz[r][j] + rz[r][next] + rz[r1][j]) / 3f;
                // The colour probe is the triangle's centroid, measured against the shard centre
                // passed in as refCenter. The front and back caps therefore share one reference
                // point.
                triOriented(buf, matrix, colorAt(alpha, faceSeed, shardRadius, mx1, my1, mz1, refCenterX, refCenterY, refCenterZ),
                        rx[r][j], ry[r][j], rz[r][j], ru[r][j], rv[r][j],
                        rx[r][next], ry[r][next], rz[r][next], ru[r][next], rv[r][next],
                        rx[r1][j], ry[r1][j], rz[r1][j], ru[r1][j], rv[r1][j],
                        refNx, refNy, refNz, 1.0f);
                // 第二三角 = (r_{j+1}, r+1_{j+1}, r+1_j)
                float mx2 = (rx[r][next] + rx[r1][next] + rx[r1][j]) / 3f;
                float my2 = (ry[r][next] + ry[r1][next] + ry[r1][j]) / 3f;
                float mz2 = (rz[r][next] + rz[r1][next] + rz[r1][j]) / 3f;
                triOriented(buf, matrix, colorAt(alpha, faceSeed, shardRadius, mx2, my2, mz2, refCenterX, refCenterY, refCenterZ),
                        rx[r][next], ry[r][next], rz[r][next], ru[r][next], rv[r][next],
                        rx[r1][next], ry[r1][next], rz[r1][next], ru[r1][next], rv[r1][next],
                        rx[r1][j], ry[r1][j], rz[r1][j], ru[r1][j], rv[r1][j],
                        refNx, refNy, refNz, 1.0f);
            }
        }
        // 顶面：以 (cx, cy, cz) + dir * tableH 为中心，向最内环画扇形
        float tableH = TABLE_HEIGHT * size * side;
        // The table centre lies on the dir axis at 0.104·size·side and gets UV (0, 0), the origin
        // of the outline's (u, v) plane.
        float tableCx = cx + dir.x * tableH;
        float tableCy = cy + dir.y * tableH;
        float tableCz = cz + dir.z * tableH;
        int lastRing = ringCount - 1;
        // Twelve fan triangles close off the innermost ring, bringing each cap to 84 triangles.
        for (int j = 0; j < SEGMENTS; j++) {
            int next = (j + 1) % SEGMENTS;
            float tx = (tableCx + rx[lastRing][j] + rx[lastRing][next]) / 3f;
            float ty = (tableCy + ry[lastRing][j] + ry[lastRing][next]) / 3f;
            float tz = (tableCz + rz[lastRing][j] + rz[lastRing][next]) / 3f;
            triOriented(buf, matrix, colorAt(alpha, faceSeed, shardRadius, tx, ty, tz, refCenterX, refCenterY, refCenterZ),
                    tableCx, tableCy, tableCz, 0f, 0f,
                    rx[lastRing][j], ry[lastRing][j], rz[lastRing][j], ru[lastRing][j], rv[lastRing][j],
                    rx[lastRing][next], ry[lastRing][next], rz[lastRing][next], ru[lastRing][next], rv[lastRing][next],
                    refNx, refNy, refNz, 1.0f);
        }
    }

    // ================= 辅助 =================

    /** 面颜色 —— 委托给 {@link ShieldShardMesh#faceColor}。 */
    private static int colorAt(float alpha, float faceSeed, float shardRadius,
                               float probeX, float probeY, float probeZ,
                               float refCx, float refCy, float refCz) {
        // faceColor receives faceSeed first and alpha second, the reverse of this helper's
        // parameter order.
        return ShieldShardMesh.faceColor(faceSeed, alpha, shardRadius, probeX, probeY, probeZ, refCx, refCy, refCz);
    }

    /**
     * 按给定顺序发出一个三角形，法线取面法线乘以 {@code nScale}，
     * 并翻转到与参考方向 (rx,ry,rz) 同侧。退化三角形直接跳过。
     */
    private static void triOriented(BufferBuilder buf, Matrix4f matrix, int argb,
                                    float ax, float ay, float az, float au, float av,
                                    float bx, float by, float bz, float bu, float bv,
                                    float cx, float cy, float cz, float cu, float cv,
                                    float rx, float ry, float rz, float nScale) {
        // 面法线 = (B - A) × (C - A)
        float abx = bx - ax, aby = by - ay, abz = bz - az;
        float acx = cx - ax, acy = cy - ay, acz = cz - az;
        float nx = aby * acz - abz * acy;
        float ny = abz * acx - abx * acz;
        float nz = abx * acy - aby * acx;
        // The cross product's length is twice the triangle's area. Below 1e-9 the triangle is
        // treated as degenerate and nothing is written, which avoids dividing by zero into a NaN
        // normal.
        float nlen = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (nlen < 1.0e-9f) return; // 退化三角
        nx = nx / nlen * nScale;
        ny = ny / nlen * nScale;
        nz = nz / nlen * nScale;
        // Only the normal is flipped. The vertex order stays as given, so the reference test never
        // changes the winding.
        float dot = nx * rx + ny * ry + nz * rz;
        // 法线背向参考方向时取反
        if (dot < 0) {
            nx = -nx;
            ny = -ny;
            nz = -nz;
        }
        // Writes three unshared vertices per triangle. Each position is transformed by matrix, and
        // all three vertices carry the same UV-per-vertex, packed ARGB colour and flat normal.
        buf.addVertex(matrix, ax, ay, az).setUv(au, av).setColor(argb).setNormal(nx, ny, nz);
        buf.addVertex(matrix, bx, by, bz).setUv(bu, bv).setColor(argb).setNormal(nx, ny, nz);
        buf.addVertex(matrix, cx, cy, cz).setUv(cu, cv).setColor(argb).setNormal(nx, ny, nz);
    }
}
