// Stand-in for net.minecraftforge.registries.IForgeRegistry (Forge 1.20), not Forge's code: the old Forge view of a registry.
package net.minecraftforge.registries;

import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    @Nullable
    V getValue(ResourceLocation id);

    @Nullable
    ResourceLocation getKey(V value);
}
