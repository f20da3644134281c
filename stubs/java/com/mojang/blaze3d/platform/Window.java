// Stand-in for com.mojang.blaze3d.platform.Window (Minecraft 1.21.1), not the game's code: the game window's size (a hidden GLFW window when a display exists) and the GUI scale.
package com.mojang.blaze3d.platform;

public class Window {
    /** The GLFW window handle, 0 without a display. */
    public final long handle;
    private final int width, height;
    private final int guiScale;

    public Window(long handle, int width, int height, int guiScale) {
        this.handle = handle;
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getGuiScaledWidth() {
        return width / guiScale;
    }

    public int getGuiScaledHeight() {
        return height / guiScale;
    }

    public double getGuiScale() {
        return guiScale;
    }
}
