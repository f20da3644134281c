package com.valtenex.valtenex.core.entity.construct;

import com.valtenex.valtenex.core.attribute.AttributeManager;
import com.valtenex.valtenex.storage.PlayerStoreUtils;

import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/**
 * 构装体实体基类
 *
 * <p>An owned construct: owner UUID and lookup, base health and damage, attributes refreshed from
 * the base values and the owner's dynamic construct attributes ({@code construct_<type>_…_percent}),
 * registration with {@link ConstructManager} while in the level, and save/load of the owner plus the
 * type hooks.
 */
public abstract class AbstractConstructEntity extends PathfinderMob implements OwnableEntity {

    @Nullable
    private UUID ownerUUID;
    /**
     * These defaults of 20 health and 1 damage apply until a subclass sets its own base values,
     * and refreshConstructAttributes scales whichever are set.
     */
    protected double baseMaxHealth = 20.0D;
    protected double baseAttackDamage = 1.0D;

    protected AbstractConstructEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    public abstract String getConstructTypeId();

    protected abstract ConstructData createConstructDataForRegistration(ServerPlayer ownerPlayer);

    // ==================== 主人 ====================

    public void setOwnerUUID(@Nullable UUID ownerUUID) {
        this.ownerUUID = ownerUUID;
    }

    @Override
    @Nullable
    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    /** The owner when present in this level. */
    @Nullable
    public LivingEntity getOwner() {
        // Only players are looked up, and only in this entity's level. An owner in another
        // dimension or offline gives null.
        return ownerUUID != null ? this.level().getPlayerByUUID(ownerUUID) : null;
    }

    /** True for a construct of the given owner. */
    public boolean isOwnConstruct(LivingEntity entity, UUID ownerUuid) {
        // Only the entity argument is checked; this construct's own owner plays no part.
        return entity instanceof AbstractConstructEntity construct && ownerUuid.equals(construct.getOwnerUUID());
    }

    // ==================== 实例与属性 ====================

    public double getSizeMultiplier() {
        // An owner sum of 0.25 gives a multiplier of 1.25.
        return 1.0D + this.getOwnerPercent("_size_percent");
    }

    @Nullable
    public String getInstanceKey() {
        return null;
    }

    /** The tags of this construct's type. */
    public Set<String> getInstanceTags() {
        ConstructType type = ConstructManager.getInstance().getConstructType(this.getConstructTypeId());
        return type != null ? type.getTags() : Set.of();
    }

    public double getBaseMaxHealth() {
        return this.baseMaxHealth;
    }

    public double getBaseAttackDamage() {
        return this.baseAttackDamage;
    }

    public double getRotationSpeedMultiplier() {
        return 1.0D + this.getOwnerPercent("_rotation_speed_percent");
    }

    public double getAttackSpeedMultiplier() {
        return 1.0D + this.getOwnerPercent("_attack_speed_percent");
    }

    /** Sum of the owner's dynamic values for this type ending in the suffix; 0.2 means +20%. */
    private double getOwnerPercent(String suffix) {
        // For type turret and suffix _health_percent this sums ids such as
        // construct_turret_health_percent. The prefix also matches ids of any type whose id begins
        // with turret_.
        return this.ownerUUID != null
                ? AttributeManager.sumDynamicAttributes(this.ownerUUID, "construct_" + this.getConstructTypeId() + "_", suffix)
                : 0.0D;
    }

    /**
     * Sets MAX_HEALTH and ATTACK_DAMAGE from the base values and the owner's percent bonuses, keeps
     * health within the new maximum, then calls {@link #onConstructAttributesRefreshed()}.
     */
    public void refreshConstructAttributes() {
        // A base of 30 health with a 0.5 bonus gives 45 max health. Each call recomputes from the
        // base values, so bonuses never compound.
        this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(this.getBaseMaxHealth() * (1.0D + this.getOwnerPercent("_health_percent")));
        this.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(this.getBaseAttackDamage() * (1.0D + this.getOwnerPercent("_damage_percent")));
        // Lowering the maximum does not lower current health by itself; it is clamped here.
        if (this.getHealth() > this.getMaxHealth()) {
            this.setHealth(this.getMaxHealth());
        }
        // The hook runs after both attributes and the health clamp are set.
        this.onConstructAttributesRefreshed();
    }

    public void onConstructAttributesRefreshed() {
    }

    // ==================== 管理器登记 ====================

    /**
     * Keeps this entity known to the manager. An entity the manager has no data for is adopted
     * when its owner is online and may build this type, and discarded as an orphan otherwise; an
     * ownerless construct is always an orphan. Nothing is decided while the owner is offline.
     */
    public void checkManagerRegistration() {
        // Client copies never register or discard.
        if (this.level().isClientSide) {
            return;
        }
        // An ownerless construct can never be adopted, so it is removed at once.
        if (this.ownerUUID == null) {
            this.discard();
            return;
        }
        ConstructManager manager = ConstructManager.getInstance();
        // The entity is already registered under this UUID, so nothing changes.
        if (manager.getActiveConstructEntities(this.ownerUUID, this.getConstructTypeId()).containsKey(this.getUUID())) {
            return;
        }
        if (manager.findConstructData(this.ownerUUID, this.getUUID()) == null) {
            ServerPlayer owner = PlayerStoreUtils.getOnlinePlayer(this.ownerUUID);
            // The owner is offline. The entity is left as is rather than judged without its owner.
            if (owner == null) {
                return;
            }
            if (!manager.isBuildAllowed(owner, this.getConstructTypeId())) {
                this.discard();
                return;
            }
            // New data is filled from the entity's current position, health and type fields before
            // it is added.
            ConstructData data = this.createConstructDataForRegistration(owner);
            this.populateConstructData(data);
            manager.addConstructData(this.ownerUUID, data);
        }
        // This is reached both for data the manager already held and for freshly adopted data.
        manager.registerConstructEntity(this.ownerUUID, this.getConstructTypeId(), this);
    }

    protected void removeFromConstructManager() {
        if (!this.level().isClientSide && this.ownerUUID != null) {
            ConstructManager.getInstance().unregisterConstructEntity(this.ownerUUID, this.getConstructTypeId(), this.getUUID());
        }
    }

    /** Writes position, dimension and health ratio, then the type's own fields, into the data. */
    void populateConstructData(ConstructData data) {
        data.setPosition(this.level().dimension().location().toString(), this.getX(), this.getY(), this.getZ());
        // A zero max health records 1.0 instead of dividing to NaN.
        data.setHealthRatio(this.getMaxHealth() > 0.0F ? this.getHealth() / this.getMaxHealth() : 1.0D);
        this.populateTypeSpecificData(data);
    }

    protected void populateTypeSpecificData(ConstructData data) {
    }

    @Override
    public void onAddedToLevel() {
        super.onAddedToLevel();
        // Entities the manager has data for (loaded back with their level) rejoin at once; others
        // are registered by whoever spawned them or by checkManagerRegistration.
        if (!this.level().isClientSide && this.ownerUUID != null
                && ConstructManager.getInstance().findConstructData(this.ownerUUID, this.getUUID()) != null) {
            ConstructManager.getInstance().registerConstructEntity(this.ownerUUID, this.getConstructTypeId(), this);
        }
    }

    @Override
    public void onRemovedFromLevel() {
        // Unloading only unregisters the entity. Its data stays, so onAddedToLevel re-registers it
        // when the level loads it again.
        this.removeFromConstructManager();
        super.onRemovedFromLevel();
    }

    /** A destroyed construct's data is dropped so it is not restored. */
    @Override
    public void die(DamageSource source) {
        // Only death removes the data; unloading keeps it.
        super.die(source);
        if (!this.level().isClientSide && this.ownerUUID != null) {
            ConstructManager.getInstance().removeConstructData(this.ownerUUID, this.getUUID());
        }
    }

    // ==================== 存档 ====================

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (this.ownerUUID != null) {
            // The owner is omitted when null. A loaded entity then has no owner and is discarded
            // by checkManagerRegistration.
            tag.putUUID("Owner", this.ownerUUID);
        }
        // Subclasses add fields through these hooks, so the owner is always saved alongside them.
        this.addTypeSpecificSaveData(tag);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Without a stored owner, ownerUUID keeps its current value.
        if (tag.hasUUID("Owner")) {
            this.setOwnerUUID(tag.getUUID("Owner"));
        }
        this.readTypeSpecificSaveData(tag);
    }

    protected void addTypeSpecificSaveData(CompoundTag tag) {
    }

    protected void readTypeSpecificSaveData(CompoundTag tag) {
    }
}
