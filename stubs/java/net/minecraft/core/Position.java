// Stand-in for net.minecraft.core.Position (Minecraft 1.21.1), not the game's code: a point with double coordinates.
package net.minecraft.core;

public interface Position {
    double x();

    double y();

    double z();
}
