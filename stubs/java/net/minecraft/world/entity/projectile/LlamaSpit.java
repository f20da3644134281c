// Stand-in for net.minecraft.world.entity.projectile.LlamaSpit (Minecraft 1.21.1), not the game's code: a llama's spit; only its type is used here.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class LlamaSpit extends Projectile {
    public LlamaSpit(EntityType<? extends LlamaSpit> type, Level level) {
        super(type, level);
    }
}
