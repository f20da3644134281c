// Stand-in for net.minecraftforge.api.distmarker.Dist (Forge 1.19/1.20), not Forge's code: the older name of the physical side.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
