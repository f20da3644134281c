// Stand-in for net.minecraft.client.model.geom.builders.CubeDeformation (Minecraft 1.21.1), not the game's code: how much a box grows on each side.
package net.minecraft.client.model.geom.builders;

/**
 * One value for all axes; the game keeps three.
 */
public record CubeDeformation(float grow) {
    public static final CubeDeformation NONE = new CubeDeformation(0.0F);
}
