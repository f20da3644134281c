// Stand-in for net.minecraft.world.entity.LivingEntity (Minecraft 1.21.1 with NeoForge's damage event), not the game's code: health, attributes, equipment, hurt and death, plain walking physics.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);

    private final AttributeMap attributes;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    public float yBodyRot;
    public float yHeadRot;
    public int deathTime;
    public int hurtTime;
    /** Movement input (strafe, up, forward) that aiStep hands to travel. */
    public float xxa, yya, zza;
    protected boolean dead;
    protected float lastHurt;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.setHealth(this.getMaxHealth());
    }

    /**
     * Only four attributes are given here, while the game's living entities also get armour,
     * armour toughness, scale, step height and more.
     */
    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED).add(Attributes.GRAVITY);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_HEALTH_ID, 1.0F);
    }

    // ---- health and attributes ----

    public float getHealth() { return this.entityData.get(DATA_HEALTH_ID); }

    public void setHealth(float health) { this.entityData.set(DATA_HEALTH_ID, Math.max(0.0F, Math.min(health, getMaxHealth()))); }

    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }

    /**
     * Heals without posting NeoForge's LivingHealEvent, which the game fires here.
     */
    public void heal(float amount) {
        float health = getHealth();
        if (health > 0.0F) setHealth(health + amount);
    }

    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }

    @Override
    public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }

    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }

    /**
     * Fixed at 1 in this stub, while the game reads the scale attribute.
     */
    public float getScale() { return 1.0F; }

    @Override
    protected float dimensionScale() { return getScale(); }

    @Override
    protected double getDefaultGravity() { return getAttributeValue(Attributes.GRAVITY); }

    public void setYHeadRot(float yHeadRot) { this.yHeadRot = yHeadRot; }

    @Override
    public boolean isPickable() { return !isRemoved(); }

    /**
     * Climbing entities still count as pushable here, while the game's check also needs the entity
     * to be off a climbable block.
     */
    @Override
    public boolean isPushable() { return isAlive() && !isSpectator(); }

    // ---- equipment ----

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }

    // ---- damage and death ----

    /**
     * Posts LivingIncomingDamageEvent (cancel or a zero amount stops the hit, the amount may change), then takes the amount
     * from health. Within 10 ticks of a hit only the part above the last hit counts. Knocks back from the
     * attacker and dies at zero health.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isInvulnerableTo(source) || isDeadOrDying()) return false;
        LivingIncomingDamageEvent event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (event.isCanceled() || event.getAmount() <= 0.0F) return false;
        amount = event.getAmount();
        boolean fresh = true;
        if (invulnerableTime > 10 && !source.is(DamageTypeTags.BYPASSES_COOLDOWN)) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            fresh = false;
        } else {
            invulnerableTime = 20;
            hurtTime = 10;
            actuallyHurt(source, amount);
        }
        lastHurt = amount;
        Entity direct = source.getDirectEntity();
        if (fresh && direct != null) {
            hurtMarked = true;
            knockback(0.4D, direct.getX() - getX(), direct.getZ() - getZ());
        }
        if (isDeadOrDying()) die(source);
        return true;
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        // Takes the amount straight off health, while the game first cuts it by armour,
        // enchantments and absorption.
        if (amount > 0.0F) setHealth(getHealth() - amount);
    }

    /** Marks the entity dead and tells watchers (entity event 3); it is removed 20 ticks later (entity event 60). */
    public void die(DamageSource source) {
        // Only sets the flag and broadcasts, while the game's die also posts LivingDeathEvent and
        // drops loot and experience.
        if (isRemoved() || dead) return;
        dead = true;
        if (!level().isClientSide) level().broadcastEntityEvent(this, (byte) 3);
    }

    @Override
    public void kill() { hurt(damageSources().genericKill(), Float.MAX_VALUE); }

    public void knockback(double strength, double x, double z) {
        strength *= 1.0D - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0D || x * x + z * z < 1.0E-5D) return;
        Vec3 away = new Vec3(x, 0.0D, z).normalize().scale(strength);
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x / 2.0D - away.x, onGround() ? Math.min(0.4D, v.y / 2.0D + strength) : v.y, v.z / 2.0D - away.z);
        hasImpulse = true;
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        // The safe distance is fixed at 3 here, while the game reads the safe fall distance and
        // fall damage multiplier attributes.
        int damage = (int) Math.ceil((fallDistance - 3.0F) * multiplier);
        if (damage <= 0) return false;
        hurt(source, damage);
        return true;
    }

    // ---- ticking ----

    @Override
    public void baseTick() {
        super.baseTick();
        if (hurtTime > 0) hurtTime--;
        if (isDeadOrDying()) {
            deathTime++;
            if (deathTime >= 20 && !level().isClientSide) {
                level().broadcastEntityEvent(this, (byte) 60); // the death poof
                remove(RemovalReason.KILLED);
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
        aiStep();
    }

    /** Runs the server AI, then travel with the movement input, then pushes overlapping entities. */
    public void aiStep() {
        if (isDeadOrDying()) {
            xxa = yya = zza = 0.0F;
        } else if (isEffectiveAi()) {
            serverAiStep();
        }
        travel(new Vec3(xxa, yya, zza));
        pushEntities();
    }

    protected void serverAiStep() {}

    /** Walking physics: input accelerates along the body's yaw, then gravity and ground or air friction. */
    public void travel(Vec3 input) {
        // Ignores water, lava and block friction, which the game's travel handles.
        if (!isEffectiveAi() && !isControlledByLocalInstance()) return;
        float friction = onGround() ? 0.546F : 0.91F;
        double accel = onGround() ? getAttributeValue(Attributes.MOVEMENT_SPEED) * 0.5D : 0.02D;
        if (input.lengthSqr() > 1.0E-7D) {
            Vec3 in = input.lengthSqr() > 1.0D ? input.normalize() : input;
            double sin = Math.sin(Math.toRadians(getYRot())), cos = Math.cos(Math.toRadians(getYRot()));
            setDeltaMovement(getDeltaMovement().add((in.x * cos - in.z * sin) * accel, 0.0D, (in.z * cos + in.x * sin) * accel));
        }
        move(MoverType.SELF, getDeltaMovement());
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x * friction, (v.y - getGravity()) * 0.98D, v.z * friction);
    }

    protected void pushEntities() {
        level().getEntities(this, getBoundingBox(), EntitySelector.pushableBy(this)).forEach(this::doPush);
    }

    protected void doPush(Entity other) { other.push(this); }

    // ---- saving ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Saves only health and death time, while the game also writes attributes, effects, hurt
        // time and more.
        tag.putFloat("Health", getHealth());
        tag.putInt("DeathTime", deathTime);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
        deathTime = tag.getInt("DeathTime");
    }
}
