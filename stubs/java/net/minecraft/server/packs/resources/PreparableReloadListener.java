// Stand-in for net.minecraft.server.packs.resources.PreparableReloadListener (Minecraft 1.21.1), not the game's code: something that (re)loads from the server's data; here one synchronous step.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    void reload(ResourceManager manager);
}
