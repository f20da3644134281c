// Stand-in for net.minecraft.world.level.LightLayer (Minecraft 1.21.1), not the game's code: sky light or block light.
package net.minecraft.world.level;

public enum LightLayer {
    SKY, BLOCK
}
