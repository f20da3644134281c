// Stand-in for net.minecraft.core.component.DataComponentType (Minecraft 1.21.1), not the game's code: the key of one typed item stack component.
package net.minecraft.core.component;

public interface DataComponentType<T> {
}
