// Stand-in for net.minecraftforge.registries.ForgeRegistries (Forge 1.20), not Forge's code: the old Forge names over the built-in registries.
package net.minecraftforge.registries;

import javax.annotation.Nullable;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ForgeRegistries {
    public static final IForgeRegistry<Item> ITEMS = wrap(BuiltInRegistries.ITEM);

    private ForgeRegistries() {
    }

    private static <V> IForgeRegistry<V> wrap(Registry<V> registry) {
        return new IForgeRegistry<>() {
            @Override
            @Nullable
            public V getValue(ResourceLocation id) {
                return registry.get(id);
            }

            @Override
            @Nullable
            public ResourceLocation getKey(V value) {
                return registry.getKey(value);
            }
        };
    }
}
