/*
 * Checks the frame, the bounding box and the distance-based detail scale that `VolumetricBox`
 * computes. One box lies along +x and another points straight down, which is the case where world
 * up cannot serve as the up vector. `xyz` and `bounds` flatten vectors and boxes into arrays so a
 * single `assertArrayEquals` covers each check.
 */
package com.valtenex.valtenex.client.effect;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** J36: VolumetricBox's frame, bounds and detail falloff. */
class VolumetricBoxTest {

    @Test
    void frameBoundsAndDetail() {
        VolumetricBox box = VolumetricBox.along(new Vec3(1, 2, 3), new Vec3(2, 0, 0), 0.5F, 1.0F, 3.0F);
        assertArrayEquals(new double[]{0, 0, -1, 0, 1, 0}, xyz(box.right(), box.up()), 1e-9);
        // x runs from -1 to 7, which is start.x 1 minus 1.0 times the direction's x of 2, up to 1
        // plus 3.0 times 2; y and z span 0.5 on either side of 2 and 3.
        assertArrayEquals(new double[]{-1, 1.5, 2.5, 7, 2.5, 3.5}, bounds(box.bounds()), 1e-9);

        VolumetricBox down = VolumetricBox.along(Vec3.ZERO, new Vec3(0, -1, 0), 1.0F, 0.0F, 2.0F);
        // The direction is parallel to world up, so the expected up vector is +x.
        assertArrayEquals(new double[]{0, 0, -1, 1, 0, 0}, xyz(down.right(), down.up()), 1e-9);
        assertArrayEquals(new double[]{-1, -2, -1, 1, 0, 1}, bounds(down.bounds()), 1e-9);

        AABB b = box.bounds();
        // The three points lie 39.5, 52 and 66.5 blocks outside `b` along a single axis, and the
        // scale falls across them from 1 to 0.5 to 0.
        assertEquals(1.0F, VolumetricBox.detailScale(b, new Vec3(7, 2, 43)));
        assertEquals(0.5F, VolumetricBox.detailScale(b, new Vec3(59, 2, 3)), 1e-6F);
        assertEquals(0.0F, VolumetricBox.detailScale(b, new Vec3(1, 2, 70)));
    }

    private static double[] xyz(Vec3 a, Vec3 b) {
        return new double[]{a.x, a.y, a.z, b.x, b.y, b.z};
    }

    private static double[] bounds(AABB b) {
        return new double[]{b.minX, b.minY, b.minZ, b.maxX, b.maxY, b.maxZ};
    }
}
