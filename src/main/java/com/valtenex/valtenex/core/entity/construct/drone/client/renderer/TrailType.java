package com.valtenex.valtenex.core.entity.construct.drone.client.renderer;

/** Trail looks: half-width in blocks, how many ticks a sample stays, and the RGB colour. */
public enum TrailType {
    /**
     * A half-width of 0.09 makes a ribbon 0.18 blocks wide at its newest sample. Twelve ticks is
     * 0.6 seconds.
     */
    TURRET_MISSILE(0.09F, 12, 0xFFB060);

    final float halfWidth;
    final int lifetime;
    final int rgb;

    TrailType(float halfWidth, int lifetime, int rgb) {
        this.halfWidth = halfWidth;
        this.lifetime = lifetime;
        this.rgb = rgb;
    }
}
