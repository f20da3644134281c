// Stand-in for net.minecraft.world.entity.projectile.Fireball (Minecraft 1.21.1), not the game's code: base of the small and large fireballs.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Fireball extends AbstractHurtingProjectile implements ItemSupplier {
    protected Fireball(EntityType<? extends Fireball> type, Level level) {
        super(type, level);
    }

    protected Fireball(EntityType<? extends Fireball> type, LivingEntity owner, Vec3 movement, Level level) {
        super(type, owner, movement, level);
    }

    protected Fireball(EntityType<? extends Fireball> type, double x, double y, double z, Vec3 movement, Level level) {
        super(type, x, y, z, movement, level);
    }

    /** The item it is drawn as: a fire charge. */
    @Override
    public ItemStack getItem() {
        // This stub always returns a new fire charge. The game's fireball keeps a settable item
        // that defaults to a fire charge.
        return new ItemStack(Items.FIRE_CHARGE);
    }

    /** Any hit ends a fireball on the server. */
    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (!level().isClientSide) discard();
    }
}
