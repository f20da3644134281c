package com.valtenex.valtenex.client.shield;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Holds the local player's shield pool from the HUD sync and draws it as a bar one row above the
 * hearts.
 */
public final class ShieldHudRenderer {

    private static final ShieldHudRenderer INSTANCE = new ShieldHudRenderer();
    /** Width of the ten-heart row. */
    private static final int BAR_WIDTH = 81;
    private static final int BAR_HEIGHT = 3;

    private double currentShield;
    private double maxShield;

    private ShieldHudRenderer() {
    }

    public static ShieldHudRenderer getInstance() {
        return INSTANCE;
    }

    /**
     * Values from the HUD sync, stored as given.
     */
    public void update(double current, double max) {
        currentShield = current;
        maxShield = max;
    }

    public double getCurrentShield() {
        return currentShield;
    }

    public void reset() {
        update(0.0, 0.0);
    }

    public void render(GuiGraphics graphics) {
        // Nothing to show with an empty pool, and a max of 0 would make the ratio below
        // meaningless.
        if (currentShield <= 0.0 || maxShield <= 0.0) {
            return;
        }
        // The hearts start 91 px left of the centre and 39 px above the bottom; the bar sits 4 px
        // above their top edge.
        int left = graphics.guiWidth() / 2 - 91;
        int top = graphics.guiHeight() - 39 - BAR_HEIGHT - 4;
        // Capped at full width when current exceeds max. For example, 30 of 40 gives round(81 ×
        // 0.75) = 61 px.
        int filled = (int) Math.round(BAR_WIDTH * Math.min(1.0, currentShield / maxShield));
        // A 1 px translucent black frame, drawn first so the fill lies on top.
        graphics.fill(left - 1, top - 1, left + BAR_WIDTH + 1, top + BAR_HEIGHT + 1, 0xA0000000);
        graphics.fill(left, top, left + filled, top + BAR_HEIGHT, 0xFF5FD4FF);
    }
}
