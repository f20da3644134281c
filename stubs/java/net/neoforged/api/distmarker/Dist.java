// Stand-in for net.neoforged.api.distmarker.Dist (NeoForge 21.1), not NeoForge's code: the physical side.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}
