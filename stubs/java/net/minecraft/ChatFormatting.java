// Stand-in for net.minecraft.ChatFormatting (Minecraft 1.21.1), not the game's code: the text colours the mod uses.
package net.minecraft;

/**
 * Only seven constants, with no colour or code.
 */
public enum ChatFormatting {
    DARK_GRAY,
    GRAY,
    GREEN,
    AQUA,
    RED,
    GOLD,
    YELLOW
}
