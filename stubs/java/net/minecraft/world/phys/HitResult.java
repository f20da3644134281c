// Stand-in for net.minecraft.world.phys.HitResult (Minecraft 1.21.1), not the game's code: where a ray or projectile hit.
package net.minecraft.world.phys;

public abstract class HitResult {
    public enum Type { MISS, BLOCK, ENTITY }

    protected final Vec3 location;

    protected HitResult(Vec3 location) { this.location = location; }

    public Vec3 getLocation() { return location; }

    public abstract Type getType();
}
