// Stand-in for net.minecraft.network.syncher.EntityDataSerializer (Minecraft 1.21.1), not the game's code: the value type of a synched entity field.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    /** The value to hand to the other side (the stand-in's values are immutable, so the same one). */
    default T copy(T value) {
        return value;
    }
}
