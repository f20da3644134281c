// Stand-in for com.mojang.blaze3d.shaders.Uniform (Minecraft 1.21.1), not the game's code: a declared shader uniform holding its values (recorded with each draw).
package com.mojang.blaze3d.shaders;

import java.util.Locale;
import org.joml.Matrix4f;

/**
 * The values are only kept in an array for Frame's records and are never uploaded to a GL program,
 * unlike the game's Uniform.
 */
public class Uniform extends AbstractUniform {
    private final String name;
    private final String type;
    private final float[] values;

    public Uniform(String name, String type, int count) {
        this.name = name;
        this.type = type;
        this.values = new float[count];
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public float[] values() {
        return values.clone();
    }

    private void put(float... v) {
        System.arraycopy(v, 0, values, 0, Math.min(v.length, values.length));
    }

    @Override
    public void set(float value) {
        put(value);
    }

    @Override
    public void set(float a, float b) {
        put(a, b);
    }

    @Override
    public void set(float a, float b, float c) {
        put(a, b, c);
    }

    @Override
    public void set(float a, float b, float c, float d) {
        put(a, b, c, d);
    }

    @Override
    public void set(Matrix4f m) {
        put(m.get(new float[16]));
    }

    @Override
    public String toString() {
        if (values.length == 1) return String.format(Locale.ROOT, "%.3f", values[0]);
        if (values.length == 16) return "mat4";
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < values.length; i++) sb.append(i > 0 ? "," : "").append(String.format(Locale.ROOT, "%.3f", values[i]));
        return sb.append(')').toString();
    }
}
