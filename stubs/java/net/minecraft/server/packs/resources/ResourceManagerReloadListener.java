// Stand-in for net.minecraft.server.packs.resources.ResourceManagerReloadListener (Minecraft 1.21.1), not the game's code: a reload listener that just reads the resource manager.
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void onResourceManagerReload(ResourceManager manager);

    @Override
    default void reload(ResourceManager manager) {
        onResourceManagerReload(manager);
    }
}
