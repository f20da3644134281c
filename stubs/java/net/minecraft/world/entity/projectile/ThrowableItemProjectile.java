// Stand-in for net.minecraft.world.entity.projectile.ThrowableItemProjectile (Minecraft 1.21.1), not the game's code: a throwable that shows an item.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class ThrowableItemProjectile extends ThrowableProjectile {
    private ItemStack item;

    public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity shooter, Level level) {
        super(type, shooter, level);
    }

    protected abstract Item getDefaultItem();

    public ItemStack getItem() { return item != null ? item : new ItemStack(getDefaultItem()); }

    public void setItem(ItemStack stack) { item = stack; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    /**
     * The item is not saved here, so a loaded projectile shows its default item. The game stores
     * the item in the tag.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); }
}
