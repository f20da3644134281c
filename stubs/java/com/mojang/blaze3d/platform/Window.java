// Stand-in for com.mojang.blaze3d.platform.Window (Minecraft 1.21.1), not the game's code: the game window's size and GUI scale.
package com.mojang.blaze3d.platform;

public class Window {
    private final int width, height;
    private final int guiScale;

    public Window(int width, int height, int guiScale) {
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
        // Rounds down; the game's Window rounds up.
        return width / guiScale;
    }

    public int getGuiScaledHeight() {
        return height / guiScale;
    }
}
