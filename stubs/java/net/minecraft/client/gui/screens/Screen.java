// Stand-in for net.minecraft.client.gui.screens.Screen (Minecraft 1.21.1), not the game's code: an open menu (the host opens none); one that pauses the game by default.
package net.minecraft.client.gui.screens;

public class Screen {
    public boolean isPauseScreen() {
        return true;
    }
}
