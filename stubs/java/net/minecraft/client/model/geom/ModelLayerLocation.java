// Stand-in for net.minecraft.client.model.geom.ModelLayerLocation (Minecraft 1.21.1), not the game's code: the key of a baked model layer.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public record ModelLayerLocation(ResourceLocation model, String layer) {
    @Override
    public String toString() {
        return model + "#" + layer;
    }
}
