/*
 * Builds a blocky meteor model from a seed and a size. A cubic grid is filled with cells whose
 * centres lie inside a noise-distorted sphere, a fixed inner core, or one of 2–3 noisy lobe
 * spheres. For fragments, two rough planes then cut part of that volume away. Only cells with an
 * exposed face are kept and coloured. A scale factor is then derived that maps the shell's real
 * outer edge onto the size's nominal radius. The noise and the lobe and plane choices all come
 * from the seed, so equal inputs yield the same cell set.
 */
package com.valtenex.valtenex.core.entity.meteor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.synth.ImprovedNoise;
import net.minecraft.world.phys.Vec3;

/** Помещённые в сетку блоки метеорита. */
public final class MeteorShape {

    /** Один блок формы: целочисленные координаты сетки + состояние рендера. */
    public record RenderCell(int x, int y, int z, BlockState state) {}

    /**
     * Edge length of one grid cell in world units; cell coordinates are multiplied by it to get
     * positions.
     */
    private final float cellSize;
    /**
     * Holds only the outer shell cells, because interior cells are dropped during generation.
     */
    private final List<RenderCell> cells;
    /**
     * Коэффициент, приводящий фактический внешний радиус сгенерированной формы к номинальному радиусу
     * размера: из-за шума и долек форма может выходить за номинальный радиус.
     */
    private final float visualScale;

    private MeteorShape(
            float cellSize,
            List<RenderCell> cells,
            float visualScale
    ) {
        this.cellSize = cellSize;
        // List.copyOf yields an unmodifiable list, so callers of cells() cannot alter the shape.
        this.cells = List.copyOf(cells);
        this.visualScale = visualScale;
    }

    public float cellSize() {
        return cellSize;
    }

    public List<RenderCell> cells() {
        return cells;
    }

    public float visualScale() {
        return visualScale;
    }

    /**
     * Строит форму из {@code seed}, {@code size}. {@code fragment=true} добавляет распиливающие плоскости,
     * дающие осколочный вид.
     */
    public static MeteorShape generate(
            long seed,
            MeteorSize size,
            boolean fragment
    ) {
        float radius = size.radius();
        float cellSize = size.cellSize();
        // Чуть сужаем базовый радиус, чтобы выступы шума не уводили объём далеко за номинальный радиус.
        double shapeRadius = Math.max(radius * 0.55, radius - cellSize * 0.5);
        // Half-width of the cube scanned, sized to reach the 1.12 × shapeRadius cutoff used below;
        // SMALL gives ceil(2.8) = 3, so x, y and z each run from -3 to 3.
        int grid = Mth.ceil(shapeRadius * 1.12 / cellSize);
        ImprovedNoise noise = new ImprovedNoise(RandomSource.create(seed));
        // XORing the seed gives a second stream, so lobe and plane choices do not reuse the
        // sequence that seeded the noise.
        RandomSource random = RandomSource.create(seed ^ 0x9E3779B97F4A7C15L);

        // Несколько сфер-долек — их объединение даёт неровный неправильный силуэт, не гладкую сферу.
        int lobeCount = 2 + random.nextInt(2);
        Vec3[] lobeCenters = new Vec3[lobeCount];
        double[] lobeRadii = new double[lobeCount];
        for (int i = 0; i < lobeCount; i++) {
            double theta = random.nextDouble() * Math.PI * 2.0;
            double cosPhi = random.nextDouble() * 2.0 - 1.0;
            double sinPhi = Math.sqrt(Math.max(0.0, 1.0 - cosPhi * cosPhi));
            double lx = Math.cos(theta) * sinPhi;
            // The vertical part is damped before renormalising, which tilts lobe directions toward
            // the horizontal.
            double ly = cosPhi * 0.8;
            double lz = Math.sin(theta) * sinPhi;
            double len = Math.sqrt(lx * lx + ly * ly + lz * lz);
            if (len < 1.0E-6) {
                lx = 1.0;
                ly = 0.0;
                lz = 0.0;
                len = 1.0;
            }

            // Lobe centres sit 0.38–0.54 × shapeRadius from the origin, and lobe radii below are
            // 0.30–0.42 × shapeRadius, so lobes bulge from the side rather than float apart.
            double centerDist = shapeRadius * (0.38 + random.nextDouble() * 0.16);
            lobeCenters[i] = new Vec3(
                    lx / len * centerDist,
                    ly / len * centerDist,
                    lz / len * centerDist
            );
            lobeRadii[i] = shapeRadius * (0.30 + random.nextDouble() * 0.12);
        }

        // Для обломка — срезаем часть: оставляем только клетки по одну сторону двух случайных плоскостей
        // (с неровной границей), чтобы он выглядел отколовшимся куском.
        Vec3 fractureNormal = null;
        Vec3 fractureNormal2 = null;
        double fractureOffset = 0.0;
        double fractureOffset2 = 0.0;
        if (fragment) {
            double theta = random.nextDouble() * Math.PI * 2.0;
            double cosPhi = random.nextDouble() * 2.0 - 1.0;
            double sinPhi = Math.sqrt(Math.max(0.0, 1.0 - cosPhi * cosPhi));
            fractureNormal = new Vec3(
                    Math.cos(theta) * sinPhi,
                    cosPhi,
                    Math.sin(theta) * sinPhi
            ).normalize();
            // A fracture offset in the range -0.2 to 0.1 × shapeRadius; a negative value puts the
            // cut past the centre, removing more than half of the body.
            fractureOffset = shapeRadius * (-0.2 + random.nextDouble() * 0.3);

            // The second plane's azimuth is turned 90°–216° from the first, so the two cuts face
            // different ways.
            double theta2 = theta + Math.PI * (0.5 + random.nextDouble() * 0.7);
            double cosPhi2 = random.nextDouble() * 2.0 - 1.0;
            double sinPhi2 = Math.sqrt(Math.max(0.0, 1.0 - cosPhi2 * cosPhi2));
            fractureNormal2 = new Vec3(
                    Math.cos(theta2) * sinPhi2,
                    cosPhi2,
                    Math.sin(theta2) * sinPhi2
            ).normalize();
            fractureOffset2 = shapeRadius * (0.02 + random.nextDouble() * 0.2);
        }

        Set<Cell> solid = new HashSet<>();
        for (int x = -grid; x <= grid; x++) {
            for (int y = -grid; y <= grid; y++) {
                for (int z = -grid; z <= grid; z++) {
                    // Позиция центра ячейки в единицах мира.
                    double wx = x * cellSize;
                    double wy = y * cellSize;
                    double wz = z * cellSize;
                    double distance = Math.sqrt(wx * wx + wy * wy + wz * wz);
                    // Cells past this radius are skipped whatever the noise says, which keeps
                    // every cell inside the scanned cube.
                    if (distance > shapeRadius * 1.12) {
                        continue;
                    }

                    double n = noise.noise(wx * 0.16, wy * 0.16, wz * 0.16);
                    double n2 = noise.noise(wx * 0.42 + 37.0, wy * 0.42, wz * 0.42);
                    double limit = shapeRadius * (1.0 + n * 0.18 + n2 * 0.08);
                    // Cells within 0.42 × shapeRadius are always solid, so noise alone cannot
                    // hollow or split the core; only the fracture planes can remove them.
                    boolean inside = distance <= limit || distance <= shapeRadius * 0.42;
                    if (!inside) {
                        // Lobes are tested only for cells the main body missed, and the first
                        // matching lobe ends the loop.
                        for (int i = 0; i < lobeCount; i++) {
                            Vec3 center = lobeCenters[i];
                            double dx = wx - center.x;
                            double dy = wy - center.y;
                            double dz = wz - center.z;
                            double lobeRadius = lobeRadii[i]
                                    * (0.82 + 0.28 * noise.noise(wx * 0.5 + i * 17.0, wy * 0.5, wz * 0.5));
                            if (dx * dx + dy * dy + dz * dz <= lobeRadius * lobeRadius) {
                                inside = true;
                                break;
                            }
                        }
                    }

                    if (inside && fractureNormal != null) {
                        // Because the normal has unit length, this dot product is the signed
                        // distance of the cell centre along the normal; cells beyond offset plus
                        // noise are cut, giving a jagged face.
                        double dot = wx * fractureNormal.x + wy * fractureNormal.y + wz * fractureNormal.z;
                        double rough = shapeRadius * 0.10 * noise.noise(wx * 0.3 + 11.0, wy * 0.3, wz * 0.3);
                        if (dot > fractureOffset + rough) {
                            inside = false; // Оставляем только одну сторону — обломок отколот этой плоскостью.
                        }
                        if (inside && fractureNormal2 != null) {
                            double dot2 = wx * fractureNormal2.x + wy * fractureNormal2.y + wz * fractureNormal2.z;
                            double rough2 = shapeRadius * 0.09 * noise.noise(wx * 0.34 + 53.0, wy * 0.34, wz * 0.34);
                            if (dot2 > fractureOffset2 + rough2) {
                                inside = false; // Вторая плоскость скола.
                            }
                        }
                    }

                    if (inside) {
                        solid.add(new Cell(x, y, z));
                    }
                }
            }
        }

        List<RenderCell> shell = new ArrayList<>();
        for (Cell cell : solid) {
            // A cell counts as surface if any of its six face neighbours is absent; neighbours
            // outside the grid are never in the set, so edge cells qualify as well.
            boolean surface = !solid.contains(new Cell(cell.x + 1, cell.y, cell.z))
                    || !solid.contains(new Cell(cell.x - 1, cell.y, cell.z))
                    || !solid.contains(new Cell(cell.x, cell.y + 1, cell.z))
                    || !solid.contains(new Cell(cell.x, cell.y - 1, cell.z))
                    || !solid.contains(new Cell(cell.x, cell.y, cell.z + 1))
                    || !solid.contains(new Cell(cell.x, cell.y, cell.z - 1));
            if (surface) {
                shell.add(new RenderCell(cell.x, cell.y, cell.z, MeteorPalette.pick(hash(seed, cell))));
            }
        }

        // The fracture planes can remove every cell; one centre cell is then kept, so the shape is
        // never empty.
        if (shell.isEmpty()) {
            shell.add(new RenderCell(0, 0, 0, MeteorPalette.pick(seed)));
        }

        // Внешний край оболочки — самый дальний центр ячейки плюс половина ячейки. Используем этот
        // ФАКТИЧЕСКИЙ ограничивающий радиус для масштаба рендера.
        double maxCenterDistance = 0.0;
        for (RenderCell cell : shell) {
            double dx = cell.x() * cellSize;
            double dy = cell.y() * cellSize;
            double dz = cell.z() * cellSize;
            maxCenterDistance = Math.max(
                    maxCenterDistance,
                    Math.sqrt(dx * dx + dy * dy + dz * dz)
            );
        }

        // The farthest centre plus half a cell gives the outer face; for example, a SMALL shell
        // reaching 3.0 gives 3.5, so visualScale = 3 / 3.5 ≈ 0.857, shrinking the model to fit
        // radius 3.
        double actualOuterRadius = maxCenterDistance + cellSize * 0.5;
        // The 0.001 floor keeps the divisor above zero.
        float visualScale = (float) (radius / Math.max(0.001, actualOuterRadius));
        return new MeteorShape(cellSize, shell, visualScale);
    }

    // Перемешивание битов (финализатор MurmurHash3) — для выбора цвета ячейки поверхности.
    private static long hash(
            long seed,
            Cell cell
    ) {
        // Each coordinate is multiplied by its own constant, as a long because an int times a long
        // literal widens to long, and then mixed, so adjacent cells get unrelated colour picks.
        long h = seed;
        h ^= cell.x * -7046029254386353131L;
        h ^= cell.y * -4417276706812531889L;
        h ^= cell.z * 1609587929392839161L;
        h ^= (h >>> 33);
        h *= -49064778989728563L;
        h ^= (h >>> 33);
        h *= -4265267296055464877L;
        h ^= (h >>> 33);
        return h;
    }

    /**
     * Grid key for the solid set; as a record, its equals and hashCode use all three coordinates,
     * so the neighbour lookups above match by value.
     */
    private record Cell(int x, int y, int z) {}
}
