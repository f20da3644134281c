// Stand-in for com.mojang.math.Matrix4f (Minecraft 1.19), not the game's code: the old 4x4 float matrix, kept for the mod's m11 accessor mixin.
package com.mojang.math;

public final class Matrix4f {
    /**
     * Here a new matrix is the identity, but the game's no-argument constructor leaves every entry
     * zero.
     */
    private float m00 = 1.0F, m01, m02, m03;
    private float m10, m11 = 1.0F, m12, m13;
    private float m20, m21, m22 = 1.0F, m23;
    private float m30, m31, m32, m33 = 1.0F;

    /** The identity matrix. */
    public Matrix4f() {
    }
}
