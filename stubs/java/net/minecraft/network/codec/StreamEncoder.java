// Stand-in for net.minecraft.network.codec.StreamEncoder (Minecraft 1.21.1), not the game's code: writes a value to a buffer.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
