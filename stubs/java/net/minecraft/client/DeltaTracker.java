// Stand-in for net.minecraft.client.DeltaTracker (Minecraft 1.21.1), not the game's code: how far the frame is between two ticks.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
