// Stand-in for net.minecraft.world.level.levelgen.blending.Blender (Minecraft 1.21.1), not the game's code: old-chunk blending, of which the stand-in has none.
package net.minecraft.world.level.levelgen.blending;

public class Blender {
    private static final Blender EMPTY = new Blender();

    public static Blender empty() {
        return EMPTY;
    }
}
