// Stand-in for net.minecraft.sounds.SoundSource (Minecraft 1.21.1), not the game's code: the sound volume categories.
package net.minecraft.sounds;

/**
 * Only four of the game's categories; MASTER, HOSTILE and the others are absent.
 */
public enum SoundSource {
    AMBIENT,
    BLOCKS,
    NEUTRAL,
    PLAYERS
}
