// Stand-in for net.minecraft.world.entity.Entity (Minecraft 1.21.1 with NeoForge extensions), not the game's code: position, rotation, motion, box collision against solid blocks, removal, synched data.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid;
    protected final SynchedEntityData entityData;
    protected final RandomSource random = RandomSource.create(ThreadLocalRandom.current().nextLong());
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private float width, height;
    private float yRot, xRot;
    public float yRotO, xRotO;
    public double xOld, yOld, zOld;
    public int tickCount;
    public int invulnerableTime;
    public boolean noPhysics;
    public float fallDistance;
    public boolean horizontalCollision, verticalCollision;
    public boolean hurtMarked;
    public boolean hasImpulse;
    private boolean onGround;
    private boolean noGravity;
    @Nullable private RemovalReason removalReason;
    @Nullable private CompoundTag persistentData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.uuid = UUID.randomUUID();
        this.width = type.getWidth();
        this.height = type.getHeight();
        this.bb = makeBoundingBox(Vec3.ZERO);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
    }

    // ---- identity and level ----

    public EntityType<?> getType() { return type; }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public UUID getUUID() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public Level level() { return level; }

    public void setLevel(Level level) { this.level = level; }

    @Nullable
    public MinecraftServer getServer() { return level.getServer(); }

    public DamageSources damageSources() { return level.damageSources(); }

    public RandomSource getRandom() { return random; }

    public SynchedEntityData getEntityData() { return entityData; }

    public Component getName() {
        return Component.translatable(type.getDescriptionId());
    }

    public Component getDisplayName() { return getName(); }

    // ---- life cycle ----

    public boolean isAlive() { return !isRemoved(); }

    public boolean isRemoved() { return removalReason != null; }

    public void discard() { remove(RemovalReason.DISCARDED); }

    /** Marks the entity removed; the level drops it from its list (and calls onRemovedFromLevel) on its next pass. */
    public void remove(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
    }

    public void kill() { remove(RemovalReason.KILLED); }

    public boolean isSpectator() { return false; }

    /** NeoForge hook, called by the level when the entity joins it. */
    public void onAddedToLevel() {}

    /** NeoForge hook, called by the level when the entity leaves it. */
    public void onRemovedFromLevel() {}

    public void tick() { baseTick(); }

    /** Counts the tick (the level only records the old position before calling tick). */
    public void baseTick() {
        // In the game the level raises tickCount before calling tick, and baseTick also handles
        // fire, fluids and portals; here baseTick only counts, so a tick override that skips it
        // stops the count.
        tickCount++;
        if (invulnerableTime > 0) invulnerableTime--;
    }

    // ---- position, rotation, size ----

    public double getX() { return position.x; }

    public double getY() { return position.y; }

    public double getZ() { return position.z; }

    public Vec3 position() { return position; }

    public BlockPos blockPosition() { return BlockPos.containing(position); }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        bb = makeBoundingBox(position);
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    /** Records this tick's start position and rotation; the level calls it before each tick. */
    public void setOldPosAndRot() {
        xOld = position.x;
        yOld = position.y;
        zOld = position.z;
        yRotO = yRot;
        xRotO = xRot;
    }

    public float getYRot() { return yRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public float getXRot() { return xRot; }

    public void setXRot(float xRot) { this.xRot = xRot; }

    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public float getEyeHeight() { return height * 0.85F; }

    public Vec3 getEyePosition() { return position.add(0, getEyeHeight(), 0); }

    public float getBbWidth() { return width; }

    public float getBbHeight() { return height; }

    public AABB getBoundingBox() { return bb; }

    public void setBoundingBox(AABB box) { bb = box; }

    public AABB getBoundingBoxForCulling() { return getBoundingBox(); }

    public boolean shouldRenderAtSqrDistance(double distanceSqr) {
        double size = (bb.getXsize() + bb.getYsize() + bb.getZsize()) / 3.0 * 64.0;
        return distanceSqr < size * size;
    }

    /** Size multiplier applied to the type's dimensions; living entities use their scale. */
    protected float dimensionScale() { return 1.0F; }

    public void refreshDimensions() {
        float scale = dimensionScale();
        width = type.getWidth() * scale;
        height = type.getHeight() * scale;
        bb = makeBoundingBox(position);
    }

    protected AABB makeBoundingBox(Vec3 pos) {
        double hw = width / 2.0;
        return new AABB(pos.x - hw, pos.y, pos.z - hw, pos.x + hw, pos.y + height, pos.z + hw);
    }

    public double distanceToSqr(Entity other) { return position.distanceToSqr(other.position); }

    public double distanceToSqr(Vec3 point) { return position.distanceToSqr(point); }

    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    // ---- motion and collision ----

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }

    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }

    public boolean onGround() { return onGround; }

    public void setOnGround(boolean onGround) { this.onGround = onGround; }

    public boolean isNoGravity() { return noGravity; }

    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }

    protected double getDefaultGravity() { return 0.0D; }

    public double getGravity() { return isNoGravity() ? 0.0D : getDefaultGravity(); }

    /** Adds this tick's gravity to the motion; each entity's own tick decides when to call it. */
    protected void applyGravity() {
        double g = getGravity();
        if (g != 0.0D) setDeltaMovement(deltaMovement.add(0.0D, -g, 0.0D));
    }

    public boolean isEffectiveAi() { return !level.isClientSide; }

    public boolean isControlledByLocalInstance() { return isEffectiveAi(); }

    /** Moves by {@code motion}, stopped by solid blocks (Y first, then the larger horizontal axis); sets the collision flags, ground state and fall distance. */
    public void move(MoverType type, Vec3 motion) {
        // Unlike here, the game's noPhysics branch leaves the collision and ground flags as they
        // were.
        if (noPhysics) {
            setPos(position.add(motion));
            horizontalCollision = verticalCollision = onGround = false;
            return;
        }
        // The MoverType is ignored here; the game clamps PISTON moves and lets entities with a
        // step height climb ledges, which never happens in this stub.
        AABB box = bb;
        List<AABB> solids = blockBoxes(box.expandTowards(motion));
        double dy = motion.y, dx = motion.x, dz = motion.z;
        for (AABB s : solids) dy = box.clipAxis(s, 1, dy);
        box = box.move(0, dy, 0);
        boolean xFirst = Math.abs(dx) >= Math.abs(dz);
        for (int pass = 0; pass < 2; pass++) {
            int axis = (pass == 0) == xFirst ? 0 : 2;
            double d = axis == 0 ? dx : dz;
            for (AABB s : solids) d = box.clipAxis(s, axis, d);
            box = axis == 0 ? box.move(d, 0, 0) : box.move(0, 0, d);
            if (axis == 0) dx = d; else dz = d;
        }
        setPos(position.x + dx, position.y + dy, position.z + dz);
        boolean hitX = Math.abs(dx - motion.x) > 1.0E-7, hitZ = Math.abs(dz - motion.z) > 1.0E-7;
        horizontalCollision = hitX || hitZ;
        verticalCollision = Math.abs(dy - motion.y) > 1.0E-7;
        onGround = verticalCollision && motion.y < 0.0D;
        if (onGround) {
            // The game routes a landing through the block below's fallOn, which can scale or
            // cancel the damage; this stub calls causeFallDamage directly.
            if (fallDistance > 0.0F && !level.isClientSide) causeFallDamage(fallDistance, 1.0F, damageSources().fall());
            fallDistance = 0.0F;
        } else if (dy < 0.0D) {
            fallDistance -= (float) dy;
        }
        // The game zeroes vertical motion through the block's updateEntityAfterFallOn, which lets
        // slime and beds bounce instead.
        setDeltaMovement(hitX ? 0.0D : deltaMovement.x, verticalCollision ? 0.0D : deltaMovement.y, hitZ ? 0.0D : deltaMovement.z);
    }

    /** Unit boxes of the blocks inside {@code area} whose state blocks motion. */
    protected List<AABB> blockBoxes(AABB area) {
        // Every motion-blocking block counts as a full cube here, where the game uses each block's
        // collision shape, so slabs, stairs and fences collide differently.
        List<AABB> out = new ArrayList<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = (int) Math.floor(area.minX); x < Math.ceil(area.maxX); x++)
            for (int y = (int) Math.floor(area.minY); y < Math.ceil(area.maxY); y++)
                for (int z = (int) Math.floor(area.minZ); z < Math.ceil(area.maxZ); z++)
                    if (level.getBlockState(pos.set(x, y, z)).blocksMotion()) out.add(new AABB(x, y, z, x + 1, y + 1, z + 1));
        return out;
    }

    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) { return false; }

    public void push(Entity other) {
        if (other.noPhysics || noPhysics) return;
        double dx = other.getX() - getX(), dz = other.getZ() - getZ();
        double max = Math.max(Math.abs(dx), Math.abs(dz));
        if (max < 0.01D) return;
        double d = Math.sqrt(max);
        double f = Math.min(1.0D, 1.0D / d) * 0.05D;
        dx = dx / d * f;
        dz = dz / d * f;
        if (isPushable()) push(-dx, 0.0D, -dz);
        if (other.isPushable()) other.push(dx, 0.0D, dz);
    }

    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
        hasImpulse = true;
    }

    // ---- damage and interaction flags ----

    public boolean hurt(DamageSource source, float amount) { return false; }

    /**
     * The game also honours the invulnerable flag, fire sources on fire-immune types and fall
     * sources on fall-immune types; here only removal makes an entity invulnerable.
     */
    public boolean isInvulnerableTo(DamageSource source) { return isRemoved(); }

    public boolean isPickable() { return false; }

    public boolean isAttackable() { return true; }

    public boolean isPushable() { return false; }

    public boolean canBeCollidedWith() { return false; }

    /**
     * The game also requires isAlive here, so removed entities stop taking projectile hits; this
     * stub checks isPickable only.
     */
    public boolean canBeHitByProjectile() { return isPickable(); }

    public boolean isPushedByFluid() { return true; }

    public PushReaction getPistonPushReaction() { return PushReaction.NORMAL; }

    public boolean fireImmune() { return type.fireImmune(); }

    // ---- events and synched data ----

    public void handleEntityEvent(byte id) {}

    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {}

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    // ---- saving ----

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    /** Writes position, motion, rotation, UUID, flags and NeoForge data, then the subclass data. */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // The game stores position, motion and rotation as the list tags Pos, Motion and Rotation
        // and writes NoGravity only when set, so these tags do not match game saves.
        tag.putDouble("PosX", position.x);
        tag.putDouble("PosY", position.y);
        tag.putDouble("PosZ", position.z);
        tag.putDouble("MotionX", deltaMovement.x);
        tag.putDouble("MotionY", deltaMovement.y);
        tag.putDouble("MotionZ", deltaMovement.z);
        tag.putFloat("Yaw", yRot);
        tag.putFloat("Pitch", xRot);
        tag.putFloat("FallDistance", fallDistance);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("NoGravity", noGravity);
        tag.putUUID("UUID", uuid);
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        // The game reads those list tags and zeroes any saved motion component larger than 10;
        // this stub loads the values as they are.
        setPos(tag.getDouble("PosX"), tag.getDouble("PosY"), tag.getDouble("PosZ"));
        setDeltaMovement(tag.getDouble("MotionX"), tag.getDouble("MotionY"), tag.getDouble("MotionZ"));
        setYRot(tag.getFloat("Yaw"));
        setXRot(tag.getFloat("Pitch"));
        setOldPosAndRot();
        fallDistance = tag.getFloat("FallDistance");
        onGround = tag.getBoolean("OnGround");
        noGravity = tag.getBoolean("NoGravity");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        if (tag.contains("NeoForgeData")) persistentData = tag.getCompound("NeoForgeData");
        readAdditionalSaveData(tag);
    }

    // ---- NeoForge extensions ----

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public boolean isMultipartEntity() { return false; }

    @Nullable
    public PartEntity<?>[] getParts() { return null; }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + type + " #" + id + " at " + String.format("%.2f, %.2f, %.2f", getX(), getY(), getZ()) + "]";
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION;
    }
}
