// Stand-in for net.minecraft.core.component.DataComponents (Minecraft 1.21.1), not the game's code: the item stack component keys the mod uses.
package net.minecraft.core.component;

import net.minecraft.world.item.component.CustomData;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = named("minecraft:custom_data");

    private DataComponents() {
    }

    private static <T> DataComponentType<T> named(String id) {
        return new DataComponentType<>() {
            @Override
            public String toString() {
                return id;
            }
        };
    }
}
