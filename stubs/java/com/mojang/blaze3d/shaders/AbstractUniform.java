// Stand-in for com.mojang.blaze3d.shaders.AbstractUniform (Minecraft 1.21.1), not the game's code: a uniform that ignores what is set (what safeGetUniform gives for an undeclared name).
package com.mojang.blaze3d.shaders;

import org.joml.Matrix4f;

public class AbstractUniform {
    public void set(float value) {
    }

    public void set(float a, float b) {
    }

    public void set(float a, float b, float c) {
    }

    public void set(float a, float b, float c, float d) {
    }

    public void set(Matrix4f m) {
    }
}
