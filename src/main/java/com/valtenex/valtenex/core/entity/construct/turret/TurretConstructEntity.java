/*
 * Runs a stationary construct mob that turns toward and shoots hostile mobs near its owner, and
 * animates that firing on clients. Each server tick, tick() refreshes cached per-instance
 * parameters from TurretInstanceParams and applies periodic self-damage. It then either counts
 * down a reload, or picks a target (a locked counter-artillery projectile first, otherwise the
 * nearest valid living entity), turns one limited step toward it with rotateTowardTarget and banks
 * fractional shots in fireBurstBullets. After getShotsPerBurst bullets, enterReloadPause starts a
 * countdown, and a war machine variant releases missile pairs spread across that reload. A synced
 * portable flag anchors the turret, turning off gravity, movement, pushes, knockback and
 * self-damage.
 */
package com.valtenex.valtenex.core.entity.construct.turret;

import com.valtenex.valtenex.core.damage.ModDamageTypes;
import com.valtenex.valtenex.core.defs.MechanicValueDefs;
import com.valtenex.valtenex.core.entity.construct.AbstractConstructEntity;
import com.valtenex.valtenex.core.entity.construct.ConstructData;
import com.valtenex.valtenex.core.entity.construct.HostileTargetManager;
import com.valtenex.valtenex.core.entity.construct.drone.DroneBullet;
import com.valtenex.valtenex.core.entity.construct.drone.ModEntities;
import com.valtenex.valtenex.core.level.ModLevelManager;
import com.valtenex.valtenex.core.sound.ModSounds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Turret construct entity.
 *
 * <p>Responsibilities
 * - Inherits the generic construct system (ownership, health, attribute refresh, save/load).
 * - Searches within its attack range for targets and applies turret-specific rotation limits.
 * - Fires bullets by alternating left/right barrels, with burst accumulation and overflow damage when attack speed is
 * high, then enters a reload pause after each magazine.
 *
 * <p>Ownership
 * - Uses instanceKey to read per-instance values.
 * - If no instanceKey is available, parameters fall back to their defaults.
 *
 * <p>Defense/attack model
 * - A baseAttackInterval determines burst cadence.
 *
 * <p>Note: This is not an AI-driven navigation/combat mob; it primarily rotates and attacks within range.
 */
public class TurretConstructEntity extends AbstractConstructEntity {

    /**
     * Max vertical aim angle relative to the horizontal plane, in degrees.
     */
    public static final float MAX_PITCH_DEGREES = 90.0f;
    /**
     * Small downward acceleration applied to the static platform.
     */
    public static final double TURRET_GRAVITY = 0.008D;
    /**
     * Degrees of yaw turned per tick before the rotation speed multiplier. With a multiplier of 1,
     * a 90-degree swing takes 6 ticks: five steps of 16 cover 80 degrees and the sixth covers the
     * last 10.
     */
    private static final float BASE_YAW_TURN_SPEED = 16.0f;
    /**
     * Degrees of pitch turned per tick before the rotation speed multiplier; rotateTowardTarget
     * never lets that multiplier fall below 0.1.
     */
    private static final float BASE_PITCH_TURN_SPEED = 18.0f;
    /**
     * Degrees per tick that returnPitchTowardIdle moves the pitch back toward level. It is scaled
     * by the raw rotation speed multiplier, with no 0.1 floor.
     */
    private static final float IDLE_PITCH_RETURN_SPEED = 5.0f;
    /**
     * Largest remaining aim error, in degrees, at which a target farther than 1.6 times the scale
     * from the pivot may be fired at.
     */
    private static final float AIM_FIRE_TOLERANCE_DEGREES = 10.0f;
    /**
     * Wider aim tolerance used for targets within 1.6 times the scale, and for every intercepted
     * projectile whatever its distance.
     */
    private static final float CLOSE_RANGE_AIM_TOLERANCE_DEGREES = 60.0f;
    /**
     * Passed both to DroneBullet.shoot and to the intercept lead computation, so the lead point
     * assumes the same speed the bullet actually flies.
     */
    private static final float BULLET_SPEED = 1.8f;
    /**
     * Zero spread means each bullet leaves exactly along the pitch-clamped direction from the
     * pivot.
     */
    private static final float BULLET_SPREAD = 0.0f;
    /**
     * Low-frequency self-damage tick (every 10 ticks).
     */
    private static final int DEGEN_INTERVAL_TICKS = 10;
    /**
     * Factor applied each tick to horizontal velocity after moving. For example, 0.1 blocks per
     * tick becomes 0.086, then about 0.074, until it drops under the stop threshold.
     */
    private static final double HORIZONTAL_DRIFT_DAMPING = 0.86D;
    /**
     * Factor applied to vertical velocity while airborne or rising. A fall of 0.5 blocks per tick
     * becomes 0.49 on the next tick.
     */
    private static final double VERTICAL_AIR_DRAG = 0.98D;
    /**
     * Squared horizontal speed at or below which drift snaps to zero, so the platform stops
     * instead of creeping forever.
     */
    private static final double DRIFT_STOP_EPSILON_SQR = 1.0E-5D;
    /**
     * Variant bits that may be combined. setVariantFlags masks off every other bit, and having
     * both bits set makes isMaxVariant true.
     */
    public static final int VARIANT_WAR_MACHINE = 1;
    public static final int VARIANT_POINT_DEFENSE = 1 << 1;
    public static final byte EVENT_FIRE_LEFT = 100; // not 60: LivingEntity sends 60 (death poof) when death ends
    /**
     * Both fire ids are consumed in handleEntityEvent before the superclass sees them, so they
     * must not match any id the parent classes rely on.
     */
    public static final byte EVENT_FIRE_RIGHT = 61;
    /**
     * Synced copy of the instance key. An empty string stands for no key, and getInstanceKey
     * prefers this value over the local field.
     */
    private static final EntityDataAccessor<String> DATA_INSTANCE_KEY =
            SynchedEntityData.defineId(TurretConstructEntity.class, EntityDataSerializers.STRING);
    /**
     * Synced variant bits, always already masked to the two known flags.
     */
    private static final EntityDataAccessor<Integer> DATA_VARIANT_FLAGS =
            SynchedEntityData.defineId(TurretConstructEntity.class, EntityDataSerializers.INT);

    /**
     * Aim pitch in degrees, written only on the server and only when it changes by more than 0.001
     * degrees.
     */
    private static final EntityDataAccessor<Float> DATA_AIM_PITCH =
            SynchedEntityData.defineId(TurretConstructEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Wrapped yaw of the static base, written only on the server.
     */
    private static final EntityDataAccessor<Float> DATA_BASE_YAW =
            SynchedEntityData.defineId(TurretConstructEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Portable state. A change refreshes dimensions on both sides, because getScale depends on it.
     */
    private static final EntityDataAccessor<Boolean> DATA_PORTABLE =
            SynchedEntityData.defineId(TurretConstructEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Within this class, assigned only by the owner constructor; while it is null, getInstanceTags
     * adds none of its tags.
     */
    @Nullable
    private TurretConstruct turretConstruct;
    /**
     * Local copy of the key, saved to NBT. Clients usually have only the synced copy.
     */
    @Nullable
    private String instanceKey;
    /**
     * Target kept between ticks so that acquireTarget can revalidate it instead of rescanning
     * every tick.
     */
    @Nullable
    private LivingEntity currentTarget;
    /**
     * Projectile locked for interception, kept while the counter-artillery manager still reports
     * it valid.
     */
    @Nullable
    private Projectile currentInterceptProj;
    /**
     * False after setInstanceKey or onConstructAttributesRefreshed; the cached getters then reload
     * all five values on their next call.
     */
    private boolean instanceParamsCached = false;
    /**
     * Starting values, used until the first refreshCachedInstanceParams call replaces them.
     */
    private float cachedAttackInterval = 0.15384616f;
    private float cachedAttackRange = 25.0f;
    private float cachedDegenPerSecond = 1.0f;
    private int cachedShotsPerBurst = 64;
    /**
     * Reload length in seconds before the attack speed multiplier; refresh clamps it to zero or
     * more.
     */
    private double cachedReloadDurationSeconds = 1.5D;
    /**
     * Fractional firing counter;
     * each +1 corresponds to one shot.
     */
    private double fireAccumulator = 0.0;
    /**
     * Alternating left/right barrel selector.
     */
    private boolean nextLeftBarrel = true;
    /**
     * Tick stamp for the last shot sound (2-tick throttle to reduce spam at high fire rates).
     */
    private int lastShootSoundTick = -100;
    /**
     * Tick stamp for the last missile launch sound (2-tick throttle).
     */
    private int lastMissileSoundTick = -100;
    /**
     * Client-side render-state buffers for aim pitch.
     */
    private float clientPrevAimPitch = 0.0f;
    /**
     * Current endpoint of the client pitch interpolation, paired with clientPrevAimPitch for
     * getInterpolatedAimPitch.
     */
    private float clientAimPitch = 0.0f;
    /**
     * Whether the base yaw has been initialized.
     */
    private boolean baseYawInitialized = false;
    /**
     * Last shot ticks on each side; used by clients for recoil animation.
     */
    private float clientLastShotLeftTick = -1000.0f;
    /**
     * Starting far in the past makes the ticks-since-shot getters return large values before the
     * first shot, so no recoil is drawn.
     */
    private float clientLastShotRightTick = -1000.0f;
    /**
     * Client-only ejected shells.
     */
    private final List<TurretAnimationPose.EjectedShell> clientEjectedShells = new ArrayList<>();
    /**
     * Shots fired toward getShotsPerBurst. It is reset on reload entry, at reload end and by
     * clearCombatState, and it is saved with the entity.
     */
    private int shotsFiredInBurst = 0;
    /**
     * A positive value means the turret is reloading; tick lowers it by one each tick while the
     * owner is present and alive.
     */
    private int reloadTicksRemaining = 0;
    /**
     * Full length of the current reload; the elapsed time (total minus remaining) drives the
     * missile schedule.
     */
    private int reloadTotalTicks = 0;
    /**
     * Missile pairs already launched in the current volley, out of volleyTotalPairs; both counters
     * stay 0 when no volley is pending.
     */
    private int volleyFiredPairs = 0;
    private int volleyTotalPairs = 0;
    /**
     * Per-missile damage and blast radius, set by prepareWarMachineReloadVolley at each volley and
     * otherwise left at these starting values.
     */
    private float volleyMissileDamage = 0.35f;
    private double volleyMissileBlastRadius = TurretVariantManager.DEFAULT_WM_MISSILE_BLAST_RADIUS;

    /**
     * Installs a look control whose tick does nothing, so only rotateTowardTarget and
     * returnPitchTowardIdle ever change the rotations.
     */
    public TurretConstructEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.lookControl = new LookControl(this) {
            @Override
            public void tick() {
                // No-op: turret does not engage in look AI
            }
        };
        // A turret that is not portable starts with physics and gravity so it settles onto
        // terrain.
        this.noPhysics = false;
        this.setNoGravity(false);
        // Base stats start from the "turret_module_items" defaults, falling back to the
        // TurretInstanceParams constants when no default is defined.
        this.baseMaxHealth = MechanicValueDefs.defaultValueOf("turret_module_items", "base_health", TurretInstanceParams.DEFAULT_BASE_HEALTH);
        this.baseAttackDamage = MechanicValueDefs.defaultValueOf("turret_module_items", "base_damage", TurretInstanceParams.DEFAULT_BASE_DAMAGE);
    }

    /**
     * Owner-side constructor. setInstanceKey marks the cache dirty, so the first tick reads this
     * instance's own parameters.
     */
    public TurretConstructEntity(Level level, UUID ownerUUID, TurretConstruct turretConstruct) {
        this(ModEntities.TURRET_CONSTRUCT.get(), level);
        this.setOwnerUUID(ownerUUID);
        this.turretConstruct = turretConstruct;
        this.setInstanceKey(turretConstruct.getInstanceKey());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // The empty key default lets getInstanceKey fall back to the local field until a real key
        // is synced.
        super.defineSynchedData(builder);
        builder.define(DATA_INSTANCE_KEY, "");
        builder.define(DATA_VARIANT_FLAGS, 0);
        builder.define(DATA_AIM_PITCH, 0.0f);
        builder.define(DATA_BASE_YAW, 0.0f);
        builder.define(DATA_PORTABLE, false);
    }

    /**
     * Synced yaw of the static base plate.
     */
    public float getBaseYaw() {
        return this.entityData.get(DATA_BASE_YAW);
    }

    /**
     * Wraps the yaw into the range from -180 to 180, so 370 is stored as 10. The initialized flag
     * is set on both sides, but only the server writes the synced value.
     */
    public void setBaseYaw(float yawDegrees) {
        float wrapped = Mth.wrapDegrees(yawDegrees);
        this.baseYawInitialized = true;
        if (!this.level().isClientSide) {
            this.entityData.set(DATA_BASE_YAW, wrapped);
        }
    }

    public boolean isPortable() {
        return this.entityData.get(DATA_PORTABLE);
    }

    /**
     * The server refreshes dimensions on a change, and clients do so in onSyncedDataUpdated.
     * Setting the flag also turns off gravity, zeroes velocity and makes the entity persistent;
     * passing false leaves gravity as it is, and readTypeSpecificSaveData sets gravity separately.
     */
    public void setPortable(boolean portable) {
        boolean prev = this.entityData.get(DATA_PORTABLE);
        if (prev != portable) {
            this.entityData.set(DATA_PORTABLE, portable);
            if (!this.level().isClientSide) {
                this.refreshDimensions();
            }
        }
        if (portable) {
            this.setNoGravity(true);
            this.setDeltaMovement(Vec3.ZERO);
            this.setPersistenceRequired();
        }
    }

    @Override
    public float getScale() {
        // The scale combines the size multiplier with the portable flag. It feeds the pivot
        // height, the overlap margin, muzzle and missile positions and the shell poses.
        return PortableTurretRepairMath.computeEffectiveScale(this.getSizeMultiplier(), this.isPortable());
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Clients refresh dimensions when the portable flag arrives, since getScale and the
        // bounding size depend on it.
        if (DATA_PORTABLE.equals(key)) {
            this.refreshDimensions();
        }
    }

    /**
     * Logical world aim pitch (degrees), synced server -> client.
     */
    public float getAimPitch() {
        // Clamps on read as well as on write, so every caller gets a pitch within the turret's
        // limits.
        return clampPitch(this.entityData.get(DATA_AIM_PITCH));
    }

    public void setAimPitch(float pitchDegrees) {
        // xRot is set locally on every call. The synced value is sent only from the server, and
        // only when it moves more than 0.001 degrees, which avoids a data packet for each tiny
        // change.
        float clamped = clampPitch(pitchDegrees);
        this.setXRot(clamped);
        if (!this.level().isClientSide && Math.abs(this.entityData.get(DATA_AIM_PITCH) - clamped) > 1.0E-3f) {
            this.entityData.set(DATA_AIM_PITCH, clamped);
        }
    }

    /**
     * Interpolated aim pitch for rendering (client).
     */
    public float getInterpolatedAimPitch(float partialTick) {
        // Blends the previous and current client pitch captured in tick. A partialTick of 0.5
        // between 10 and 20 gives 15.
        return Mth.lerp(partialTick, this.clientPrevAimPitch, this.clientAimPitch);
    }

    @Override
    public void handleEntityEvent(byte id) {
        if (id == EVENT_FIRE_LEFT) {
            this.recordClientShot(true);
            return;
        }
        if (id == EVENT_FIRE_RIGHT) {
            this.recordClientShot(false);
            return;
        }
        super.handleEntityEvent(id);
    }

    /**
     * Stamps the firing side's last-shot tick for recoil and builds one ejected shell from the
     * yaw, pitch, side sign (-1 left, +1 right), scale and four random floats.
     */
    private void recordClientShot(boolean leftBarrel) {
        float now = this.tickCount;
        if (leftBarrel) {
            this.clientLastShotLeftTick = now;
        } else {
            this.clientLastShotRightTick = now;
        }
        double sideSign = leftBarrel ? -1.0D : 1.0D;
        TurretAnimationPose.EjectedShell shell =
                TurretAnimationPose.createRandomizedBackwardShell(
                        now,
                        this.getYRot(),
                        this.getAimPitch(),
                        sideSign,
                        this.getScale(),
                        this.random.nextFloat(),
                        this.random.nextFloat(),
                        this.random.nextFloat(),
                        this.random.nextFloat()
                );
        // Keeps the list at most MAX_ACTIVE_SHELLS long by dropping the oldest shell before adding
        // the new one.
        if (this.clientEjectedShells.size() >= TurretAnimationPose.MAX_ACTIVE_SHELLS) {
            this.clientEjectedShells.remove(0);
        }
        this.clientEjectedShells.add(shell);
    }

    /**
     * Client-side: ticks elapsed since the most recent left/right shot. Returns large values when the
     * corresponding side has never fired.
     */
    public float getTicksSinceLeftShot(float partialTick) {
        // For example, at tick 500 with a partial tick of 0.5, a side that never fired reports
        // 500.5 + 1000 = 1500.5 ticks.
        return (this.tickCount + partialTick) - this.clientLastShotLeftTick;
    }

    public float getTicksSinceRightShot(float partialTick) {
        return (this.tickCount + partialTick) - this.clientLastShotRightTick;
    }

    /**
     * Client-side: live list of ejected shells, pruned by age each tick.
     */
    public List<TurretAnimationPose.EjectedShell> getClientEjectedShells() {
        return this.clientEjectedShells;
    }

    public int getVariantFlags() {
        return this.entityData.get(DATA_VARIANT_FLAGS);
    }

    public void setVariantFlags(int flags) {
        // Only the two variant bits survive: flags of 7 are stored as 3. The synced value is
        // written only when it changes.
        int masked = flags & (VARIANT_WAR_MACHINE | VARIANT_POINT_DEFENSE);
        int prev = this.entityData.get(DATA_VARIANT_FLAGS);
        if (prev != masked) {
            this.entityData.set(DATA_VARIANT_FLAGS, masked);
        }
    }

    public boolean hasWarMachine() {
        return (this.getVariantFlags() & VARIANT_WAR_MACHINE) != 0;
    }

    public boolean hasPointDefense() {
        return (this.getVariantFlags() & VARIANT_POINT_DEFENSE) != 0;
    }

    public boolean isMaxVariant() {
        return this.hasWarMachine() && this.hasPointDefense();
    }

    @Override
    public Set<String> getInstanceTags() {
        // Builds a new set from the inherited tags, adds the construct's current tags when a
        // construct is attached, then adds one tag for each variant bit that is set.
        Set<String> tags = new HashSet<>(super.getInstanceTags());
        if (this.turretConstruct != null) {
            tags.addAll(this.turretConstruct.getCurrentTags());
        }
        if (this.hasWarMachine()) {
            tags.add("war_machine");
        }
        if (this.hasPointDefense()) {
            tags.add("point_defense");
        }
        return tags;
    }

    @Override
    protected void registerGoals() {
        // Turret uses custom logic
    }

    // --------------------------------------------------------------------
    // Instance params: read via cache.
    // --------------------------------------------------------------------

    @Override
    @Nullable
    public String getInstanceKey() {
        // Prefers the synced key, so clients, whose local field is usually unset, still see it;
        // falls back to the local field when the synced value is empty.
        String synced = this.entityData.get(DATA_INSTANCE_KEY);
        return synced != null && !synced.isEmpty() ? synced : this.instanceKey;
    }

    /**
     * Writes both copies and marks the parameter cache dirty, so the next cached getter reloads
     * the values for the new key.
     */
    public void setInstanceKey(@Nullable String instanceKey) {
        this.instanceKey = instanceKey;
        this.entityData.set(DATA_INSTANCE_KEY, instanceKey == null ? "" : instanceKey);
        // Mark cache dirty (new key -> new params)
        this.instanceParamsCached = false;
    }

    /**
     * Read per-instance params once and cache them for the current instanceKey.
     */
    private void refreshCachedInstanceParams() {
        // Non-positive interval or range values fall back to the defaults, and degen is clamped to
        // zero or more. Shots are rounded and at least 1, so 63.6 becomes 64 and 0.4 becomes 1.
        // The cache is marked valid even when every value came from a fallback.
        double interval = resolveInstanceParam("attack_interval", TurretInstanceParams.DEFAULT_ATTACK_INTERVAL);
        this.cachedAttackInterval = (float) (interval > 0.0D ? interval : TurretInstanceParams.DEFAULT_ATTACK_INTERVAL);
        double range = resolveInstanceParam("attack_range", TurretInstanceParams.DEFAULT_ATTACK_RANGE);
        this.cachedAttackRange = (float) (range > 0.0D ? range : TurretInstanceParams.DEFAULT_ATTACK_RANGE);
        double degen = resolveInstanceParam("degen_per_second", TurretInstanceParams.DEFAULT_DEGEN_PER_SECOND);
        this.cachedDegenPerSecond = (float) Math.max(0.0D, degen);
        double shots = resolveInstanceParam("shots_per_burst", TurretInstanceParams.DEFAULT_SHOTS_PER_BURST);
        this.cachedShotsPerBurst = Math.max(1, (int) Math.round(shots));
        double reloadSec = resolveInstanceParam("reload_duration_seconds", TurretInstanceParams.DEFAULT_RELOAD_DURATION_SECONDS);
        this.cachedReloadDurationSeconds = Math.max(0.0D, reloadSec);
        this.instanceParamsCached = true;
    }

    /**
     * Ensures cache is valid; refreshes if dirty.
     */
    private void ensureInstanceParamsCached() {
        if (!this.instanceParamsCached) {
            this.refreshCachedInstanceParams();
        }
    }

    /**
     * Read a single numeric param for the current instanceKey.
     *
     * <p>Rules:
     * - Without an instanceKey, return fallback.
     * - On the client, resolve from the registry access.
     * - On the server, resolve via the current server when the turret has an owner; otherwise return fallback.
     */
    private double resolveInstanceParam(String paramKey, double fallback) {
        // Without a key, every parameter is the caller's fallback.
        String key = this.getInstanceKey();
        if (key == null) {
            return fallback;
        }
        // Clients resolve from the level's registry access and never use the fallback here.
        if (this.level().isClientSide) {
            return TurretInstanceParams.resolveClient(this.level().registryAccess(), key, paramKey);
        }
        // The server resolves only when a server exists and the turret has an owner UUID;
        // otherwise the fallback is returned.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null && this.getOwnerUUID() != null) {
            return TurretInstanceParams.resolve(server, key, paramKey);
        }
        return fallback;
    }

    // --------------------------------------------------------------------
    // Base stat overrides: resolved from per-instance params.
    // --------------------------------------------------------------------

    @Override
    public double getBaseMaxHealth() {
        // Not cached: resolved on each call, with the parent's base value as the fallback.
        return resolveInstanceParam("base_health", super.getBaseMaxHealth());
    }

    @Override
    public double getBaseAttackDamage() {
        return resolveInstanceParam("base_damage", super.getBaseAttackDamage());
    }

    // --------------------------------------------------------------------
    // Cached attack/defense params (avoid resolving every tick).
    // --------------------------------------------------------------------

    public float getBaseAttackInterval() {
        // Each cached getter reloads all five parameters first when the cache is dirty, so callers
        // never see values for a stale key.
        this.ensureInstanceParamsCached();
        return this.cachedAttackInterval;
    }

    public float getBaseAttackRange() {
        this.ensureInstanceParamsCached();
        return this.cachedAttackRange;
    }

    public float getDegenPerSecond() {
        this.ensureInstanceParamsCached();
        return this.cachedDegenPerSecond;
    }

    public int getShotsPerBurst() {
        this.ensureInstanceParamsCached();
        return this.cachedShotsPerBurst;
    }

    public double getBaseReloadDurationSeconds() {
        this.ensureInstanceParamsCached();
        return this.cachedReloadDurationSeconds;
    }

    /**
     * True for the whole countdown; fireBurstBullets is not reached while this holds.
     */
    public boolean isReloading() {
        return this.reloadTicksRemaining > 0;
    }

    @Nullable
    public TurretConstruct getTurretConstruct() {
        return this.turretConstruct;
    }

    // -------------------- Aim / rotation helpers --------------------

    /**
     * Compute the signed pitch angle (degrees) between two world points.
     */
    public static float computePitchDegrees(Vec3 from, Vec3 to) {
        // Static aim helpers delegate to TurretAimMath so that aiming, clamping and firing share
        // one set of pitch limits.
        return TurretAimMath.computePitchDegrees(from, to);
    }

    /**
     * Whether the pitch between two points is within the turret's pitch limit.
     */
    public static boolean isWithinPitchLimit(Vec3 from, Vec3 to) {
        return TurretAimMath.isWithinPitchLimit(from, to);
    }

    public static float clampPitch(float pitchDegrees) {
        return TurretAimMath.clampPitch(pitchDegrees);
    }

    /**
     * Clamp a world direction vector to satisfy the turret's pitch limits.
     */
    public static Vec3 clampDirectionPitch(Vec3 direction) {
        return TurretAimMath.clampDirectionPitch(direction);
    }

    /**
     * Aim pivot: the entity position raised by a pivot height that scales with getScale.
     * Targeting, aiming and firing all measure from it.
     */
    private Vec3 getMuzzlePivot() {
        return this.position().add(0.0D, TurretAimMath.computePivotHeight(this.getScale()), 0.0D);
    }

    /**
     * Overlap margin that grows with scale; at scale 2 it is 1.1 blocks. It is used both to pick
     * aim points and to detect when the pivot sits inside a target.
     */
    private double getCloseOverlapMargin() {
        return 0.55D * this.getScale();
    }

    /**
     * Pick a reachable aim point on the target's bounding box, or null if none.
     */
    @Nullable
    private Vec3 resolveTargetAimPoint(Vec3 pivot, LivingEntity target) {
        // Returns null when no point on the box is reachable, which makes callers skip or drop
        // that target.
        return TurretAimMath.selectReachableAimPoint(pivot, target.getBoundingBox(), this.getCloseOverlapMargin());
    }

    /**
     * Turret travel: only gravity + drift damping.
     */
    @Override
    public void travel(Vec3 travelVector) {
        // A portable turret never moves; its velocity is zeroed before anything else is done.
        if (this.isPortable()) {
            this.setDeltaMovement(Vec3.ZERO);
            return;
        }
        // Only the side that controls the entity simulates its movement.
        if (!this.isEffectiveAi() && !this.isControlledByLocalInstance()) {
            return;
        }

        // Gravity is added before moving, so a resting turret keeps pressing lightly into the
        // ground.
        Vec3 vel = this.getDeltaMovement();
        if (!this.isNoGravity()) {
            vel = vel.add(0.0D, -this.getGravity(), 0.0D);
        }
        this.move(MoverType.SELF, vel);

        // Velocity is read back after the move, because collisions during move may have changed
        // it.
        Vec3 post = this.getDeltaMovement();
        double nx = post.x * HORIZONTAL_DRIFT_DAMPING;
        double nz = post.z * HORIZONTAL_DRIFT_DAMPING;
        if (nx * nx + nz * nz <= DRIFT_STOP_EPSILON_SQR) {
            nx = 0.0D;
            nz = 0.0D;
        }

        double ny;
        // Landing cancels the downward speed; otherwise air drag shrinks vertical speed by 2
        // percent each tick.
        if (this.onGround() && post.y < 0.0D) {
            ny = 0.0D;
        } else {
            ny = post.y * VERTICAL_AIR_DRAG;
        }
        this.setDeltaMovement(nx, ny, nz);
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    // -------------------- Tick: run construct logic + turret combat --------------------

    @Override
    public void tick() {
        // Portable state is applied before and after super.tick, so nothing in the parent tick
        // leaves the turret with velocity.
        this.noPhysics = false;
        if (this.isPortable()) {
            this.setNoGravity(true);
            this.setDeltaMovement(Vec3.ZERO);
        }
        super.tick();
        this.fallDistance = 0.0f;
        if (this.isPortable()) {
            this.setDeltaMovement(Vec3.ZERO);
        }

        // Clients only mirror the synced yaw and pitch, shift the interpolation endpoints and
        // prune shells; all targeting and firing below runs on the server.
        if (this.level().isClientSide) {
            this.yBodyRot = this.getYRot();
            this.yHeadRot = this.getYRot();
            // Client render pitch: store previous interpolation endpoint and mirror the synced aim on xRot.
            this.clientPrevAimPitch = this.clientAimPitch;
            this.clientAimPitch = this.getAimPitch();
            this.setXRot(this.clientAimPitch);
            // Prune expired shells by age.
            if (!this.clientEjectedShells.isEmpty()) {
                float nowTick = this.tickCount;
                this.clientEjectedShells.removeIf(shell -> shell.isExpired(nowTick));
            }
            return;
        }

        // Initialize the base yaw from the current yaw once.
        if (!this.baseYawInitialized) {
            this.setBaseYaw(this.getYRot());
        }

        // If the entity is no longer alive/not in a valid state, stop launching.
        if (!this.isAlive() || this.isDeadOrDying() || this.deathTime > 0) {
            this.clearCombatState();
            return;
        }

        // Once a second, parameters are reloaded unconditionally. Portable turrets re-register and
        // copy the owner's cached variant flags. Other turrets check their manager registration,
        // which may remove the entity, so tick stops if it did.
        if (this.tickCount % 20 == 0) {
            this.refreshCachedInstanceParams();
            if (this.isPortable()) {
                PortableTurretManager.register(this);
                UUID ownerUuid = this.getOwnerUUID();
                if (ownerUuid != null && TurretVariantManager.hasCachedVariantFlags(ownerUuid)) {
                    this.setVariantFlags(TurretVariantManager.getVariantFlags(ownerUuid));
                }
            } else {
                this.checkManagerRegistration();
                if (this.isRemoved()) {
                    return;
                }
            }
        } else if (!this.instanceParamsCached) {
            this.refreshCachedInstanceParams();
        }

        // Low-frequency self-damage tick: skipped while portable.
        if (!this.isPortable() && this.tickCount > 0 && this.tickCount % DEGEN_INTERVAL_TICKS == 0) {
            float degenPerSecond = this.getDegenPerSecond();
            if (degenPerSecond > 0.0f) {
                float stepDamage = degenPerSecond * ((float) DEGEN_INTERVAL_TICKS / 20.0f);

                // invulnerableTime is cleared before the hit so an earlier hit cannot block it,
                // and cleared after so the self-damage grants no immunity against real attacks.
                this.invulnerableTime = 0;
                this.hurt(ModDamageTypes.getConstructSelfDamageSource(this.level()), stepDamage);
                this.invulnerableTime = 0;

                // The self-damage may kill the turret, so combat state is cleared and the tick
                // ends.
                if (!this.isAlive() || this.isDeadOrDying() || this.isRemoved()) {
                    this.clearCombatState();

                    return;
                }
            }
        }

        // Without a live owner the turret neither aims nor fires, and the reload countdown does
        // not advance.
        LivingEntity owner = this.getOwner();
        if (owner == null || !owner.isAlive()) {
            return;
        }

        float attackRange = this.getBaseAttackRange();

        Vec3 pivot = this.getMuzzlePivot();

        // During reload pause: do not fire; keep scanning/rotating so the turret is aimed immediately after exiting
        // pause.
        if (this.reloadTicksRemaining > 0) {
            this.fireAccumulator = 0.0D;
            LivingEntity target = this.acquireTarget(owner, attackRange);
            this.currentTarget = target;
            if (target != null) {
                Vec3 aimPoint = this.resolveTargetAimPoint(pivot, target);
                if (aimPoint != null) {
                    this.rotateTowardTarget(pivot, aimPoint);
                }
            } else {
                this.returnPitchTowardIdle();
            }
            // Missiles may launch with a null target when nothing is in range.
            this.tickWarMachineReloadMissiles(pivot, target);
            // When the countdown ends, the burst and volley counters reset together, so the next
            // burst starts fresh.
            this.reloadTicksRemaining--;
            if (this.reloadTicksRemaining <= 0) {
                this.reloadTicksRemaining = 0;
                this.reloadTotalTicks = 0;
                this.shotsFiredInBurst = 0;
                this.volleyTotalPairs = 0;
                this.volleyFiredPairs = 0;
            }
        } else {
            // Counter-artillery priority: a locked projectile preempts ordinary hostile targeting.
            Projectile interceptProj = this.acquireCachedPriorityProjectile(owner, pivot, attackRange);
            if (interceptProj != null) {
                // Aims at the projectile's mid-height, led by its current velocity, using the same
                // speed as the bullets.
                Vec3 leadPoint = TurretAimMath.computeInterceptLeadPoint(
                        pivot,
                        interceptProj.position().add(0.0D, interceptProj.getBbHeight() * 0.5D, 0.0D),
                        interceptProj.getDeltaMovement(),
                        BULLET_SPEED
                );
                float aimErrorDeg = this.rotateTowardTarget(pivot, leadPoint);
                // Projectiles always use the wide close-range tolerance, because fast movers
                // rarely allow the tight one.
                if (aimErrorDeg <= CLOSE_RANGE_AIM_TOLERANCE_DEGREES) {
                    this.fireBurstBullets(pivot, leadPoint);
                } else {
                    this.fireAccumulator = Math.min(this.fireAccumulator, 0.5D);
                }
            } else {
                LivingEntity target = this.acquireTarget(owner, attackRange);

                this.currentTarget = target;
                if (target != null) {
                    Vec3 aimPoint = this.resolveTargetAimPoint(pivot, target);
                    // An unreachable target is dropped, and the tick ends before the final
                    // rotation sync.
                    if (aimPoint == null) {
                        this.currentTarget = null;
                        return;
                    }

                    // Rotate toward the target.
                    float aimErrorDeg = this.rotateTowardTarget(pivot, aimPoint);

                    // Fire only once the remaining aim error is within tolerance; the tolerance widens at close
                    // range and when the pivot overlaps the target.
                    double distToTarget = pivot.distanceTo(aimPoint);
                    // The pivot lies inside the target's box grown by the overlap margin, so any
                    // aim error is accepted.
                    boolean faceHugging = target.getBoundingBox().inflate(this.getCloseOverlapMargin()).contains(pivot);
                    // At scale 1, a target 1.5 blocks away allows 60 degrees of error and one 3
                    // blocks away allows 10.
                    float allowedAimError = faceHugging
                            ? 180.0f
                            : distToTarget <= 1.6D * this.getScale() ? CLOSE_RANGE_AIM_TOLERANCE_DEGREES : AIM_FIRE_TOLERANCE_DEGREES;
                    if (aimErrorDeg <= allowedAimError) {
                        this.fireBurstBullets(pivot, aimPoint);
                    } else {
                        // Wait for alignment: cap banked rounds so long aiming lag cannot dump a huge burst in one frame.
                        this.fireAccumulator = Math.min(this.fireAccumulator, 0.5D);
                    }
                } else {
                    // With no target, return pitch toward idle.
                    this.returnPitchTowardIdle();
                    // Cap banked rounds while idle.
                    this.fireAccumulator = Math.min(this.fireAccumulator, 0.5D);
                }
            }
        }

        // Keeps the body and head yaw equal to the turret yaw, so the rotation is not drifted by
        // body-turning logic.
        this.yBodyRot = this.getYRot();
        this.yHeadRot = this.getYRot();
        this.setYHeadRot(this.getYRot());
    }

    /**
     * Resets only combat counters and locks; barrel alternation and sound timestamps are kept.
     */
    private void clearCombatState() {
        this.currentTarget = null;

        this.currentInterceptProj = null;
        this.fireAccumulator = 0.0D;
        this.shotsFiredInBurst = 0;
        this.reloadTicksRemaining = 0;
        this.reloadTotalTicks = 0;
        this.volleyTotalPairs = 0;
        this.volleyFiredPairs = 0;
    }

    /**
     * Reuse the cached counter-artillery target while it remains valid; otherwise rescan every other tick.
     */
    @Nullable
    private Projectile acquireCachedPriorityProjectile(LivingEntity owner, Vec3 pivot, float attackRange) {
        // Without counter-artillery for the owner, any lock is dropped and nothing is scanned.
        if (!TurretCounterArtilleryManager.hasCounterArtillery(this.getOwnerUUID())) {
            this.currentInterceptProj = null;
            return null;
        }
        // A still-valid lock is reused on every tick without rescanning.
        if (this.currentInterceptProj != null
                && TurretCounterArtilleryManager.isStillValidPriorityProjectile(this.currentInterceptProj, this, owner, pivot, attackRange)) {
            return this.currentInterceptProj;
        }
        this.currentInterceptProj = null;
        // Every other tick, staggered by entity ID to smooth load spikes across turrets.
        if (((this.tickCount + this.getId()) & 1) != 0) {
            return null;
        }
        this.currentInterceptProj = TurretCounterArtilleryManager.acquirePriorityProjectileTarget(this, owner, pivot, attackRange);
        return this.currentInterceptProj;
    }

    /**
     * Steps the pitch toward level: from 12 degrees with a multiplier of 1 it goes 7, 2, then 0.
     * Values within 0.1 snap straight to 0.
     */
    private void returnPitchTowardIdle() {
        float curPitch = this.getAimPitch();
        if (Math.abs(curPitch) > 0.1f) {
            float step = IDLE_PITCH_RETURN_SPEED * (float) this.getRotationSpeedMultiplier();
            float nextPitch = Math.abs(curPitch) <= step ? 0.0f : curPitch - Math.copySign(step, curPitch);
            this.setAimPitch(nextPitch);
        } else if (curPitch != 0.0f) {
            this.setAimPitch(0.0f);
        }
    }

    /**
     * Bank fractional shots each tick based on the effective attack interval and launch them when there are
     * enough accumulated shots, capped by how many bullets can be fired this tick.
     */
    private void fireBurstBullets(Vec3 pivot, Vec3 aimPoint) {
        // The base interval and attack speed multiplier yield both the shots per tick and an
        // overflow damage multiplier that applies to each bullet fired this tick.
        TurretAimMath.FireRateComputation fireRate = TurretAimMath.computeFireRateAndOverflowDamage(
                this.getBaseAttackInterval(),
                this.getAttackSpeedMultiplier()
        );
        double shotsThisTick = fireRate.effectiveShotsPerTick();
        // Cap to limit banks;
        // allow at most 2 shots of buffer.
        this.fireAccumulator = Math.min(2.0D, this.fireAccumulator + shotsThisTick);
        int burstLimit = this.getShotsPerBurst();
        int fired = 0;
        // Fires at most two shots per tick. At 0.75 shots per tick: tick 1 banks 0.75 and fires
        // nothing, tick 2 reaches 1.5 and fires one (0.5 left), tick 3 reaches 1.25 and fires one.
        while (this.fireAccumulator >= 1.0D && fired < 2) {
            this.fireTurretBullet(pivot, aimPoint, fireRate.overflowDamageMultiplier());
            this.fireAccumulator -= 1.0D;
            fired++;
            this.shotsFiredInBurst++;
            // Reaching the burst size starts the reload at once, so any remaining bank is dropped
            // instead of carrying into the next burst.
            if (this.shotsFiredInBurst >= burstLimit) {
                this.enterReloadPause();
                break;
            }
        }
    }

    /**
     * A reload of zero ticks resumes firing on the next tick, with no reload sound and no missile
     * volley.
     */
    private void enterReloadPause() {
        this.shotsFiredInBurst = 0;
        this.fireAccumulator = 0.0D;
        int reloadTicks = TurretAimMath.computeReloadDurationTicks(
                this.getBaseReloadDurationSeconds(),
                this.getAttackSpeedMultiplier()
        );
        if (reloadTicks <= 0) {
            this.reloadTicksRemaining = 0;
            this.reloadTotalTicks = 0;
            return;
        }
        this.reloadTotalTicks = reloadTicks;
        this.reloadTicksRemaining = reloadTicks;
        this.volleyTotalPairs = 0;
        this.volleyFiredPairs = 0;
        this.level().playSound(
                null,
                this.getX(),
                this.getY(),
                this.getZ(),
                ModSounds.TURRET_RELOAD.get(),
                SoundSource.NEUTRAL,
                0.52f,
                0.96f + this.random.nextFloat() * 0.08f
        );
        // Only a war machine variant prepares missiles, and they launch over the reload just
        // started.
        if (this.hasWarMachine()) {
            this.prepareWarMachineReloadVolley();
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (this.isPortable() && source.is(ModDamageTypes.CONSTRUCT_SELF_DAMAGE)) {
            return false;
        }
        return super.hurt(source, amount);
    }

    @Override
    public void die(DamageSource source) {
        this.clearCombatState();
        super.die(source);
    }

    @Override
    protected void removeFromConstructManager() {
        if (this.isPortable()) {
            PortableTurretManager.unregister(this);
        } else {
            super.removeFromConstructManager();
        }
    }

    @Override
    public void onAddedToLevel() {
        super.onAddedToLevel();
        if (!this.level().isClientSide && this.isPortable()) {
            PortableTurretManager.register(this);
        }
    }

    @Override
    public void onRemovedFromLevel() {
        if (!this.level().isClientSide && this.isPortable()) {
            PortableTurretManager.unregister(this);
        }
        super.onRemovedFromLevel();
    }

    /**
     * Keeps a current target that is still valid. If it was lost, a full scan runs on the same
     * tick; with no target, scans run only when tickCount plus id is a multiple of 4 (id 5 at tick
     * 3 gives 8, so it scans).
     */
    @Nullable
    private LivingEntity acquireTarget(LivingEntity owner, float searchRange) {
        Vec3 pivot = this.getMuzzlePivot();
        double maxDistSqr = (double) searchRange * searchRange;

        UUID ownerUuid = this.getOwnerUUID();
        Player ownerPlayer = owner instanceof Player p ? p : null;

        // Keep the current target while it stays valid to avoid rescanning every tick.
        // Without a target, rescan only every 4th tick, staggered by entity ID across turrets.
        boolean hadTarget = this.currentTarget != null;
        if (hadTarget && isValidTurretTarget(this.currentTarget, owner, ownerPlayer, ownerUuid, pivot, maxDistSqr)) {
            return this.currentTarget;
        }
        if (hadTarget || ((this.tickCount + this.getId()) & 3) == 0) {
            AABB searchBox = new AABB(
                    pivot.x - searchRange, pivot.y - searchRange, pivot.z - searchRange,
                    pivot.x + searchRange, pivot.y + searchRange, pivot.z + searchRange
            );
            // The search box is a cube around the pivot; the real range check uses the squared
            // distance to each reachable aim point.
            List<LivingEntity> candidates = this.level().getEntitiesOfClass(LivingEntity.class, searchBox,
                    e -> isBasicValidTurretCandidate(e, owner, ownerPlayer, ownerUuid));
            LivingEntity best = null;
            double bestDistSqr = maxDistSqr;
            // Nearest reachable candidate wins. Starting the best distance at the squared range
            // enforces the range, and on equal distances the later candidate replaces the earlier.
            for (LivingEntity candidate : candidates) {
                Vec3 aimPoint = this.resolveTargetAimPoint(pivot, candidate);
                if (aimPoint == null) {
                    continue;
                }
                double distSqr = pivot.distanceToSqr(aimPoint);
                if (distSqr <= bestDistSqr) {
                    bestDistSqr = distSqr;
                    best = candidate;
                }
            }
            return best;
        }
        return null;
    }

    /**
     * Rejects the turret itself, the owner, dead or removed entities, every player, entities
     * isOwnConstruct matches for the owner UUID, and, for a player owner, entities
     * HostileTargetManager says not to attack.
     */
    private boolean isBasicValidTurretCandidate(LivingEntity target, LivingEntity owner, @Nullable Player ownerPlayer, @Nullable UUID ownerUuid) {
        if (target == this || target == owner) {
            return false;
        }
        if (!target.isAlive() || target.isRemoved()) {
            return false;
        }
        if (target instanceof Player) {
            return false;
        }
        if (ownerUuid != null && isOwnConstruct(target, ownerUuid)) {
            return false;
        }
        return ownerPlayer == null || HostileTargetManager.shouldAttackPlayer(target, ownerPlayer);
    }

    /**
     * Adds to the basic checks that a reachable aim point exists within the squared search range.
     */
    private boolean isValidTurretTarget(LivingEntity target, LivingEntity owner, @Nullable Player ownerPlayer, @Nullable UUID ownerUuid, Vec3 pivot, double maxDistSqr) {
        if (!isBasicValidTurretCandidate(target, owner, ownerPlayer, ownerUuid)) {
            return false;
        }
        Vec3 aimPoint = this.resolveTargetAimPoint(pivot, target);
        return aimPoint != null && pivot.distanceToSqr(aimPoint) <= maxDistSqr;
    }

    /**
     * Turn one rotation step toward a point and return the remaining angular error (degrees), the larger of the
     * yaw and pitch errors.
     */
    private float rotateTowardTarget(Vec3 pivot, Vec3 targetPos) {
        double dx = targetPos.x - pivot.x;
        double dz = targetPos.z - pivot.z;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        float rotMult = Math.max(0.1f, (float) this.getRotationSpeedMultiplier());

        float currentYaw = this.getYRot();
        float newYaw = currentYaw;
        float remainingYawErr = 0.0f;
        if (horizontal > 0.0001D) {
            float targetYaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0f;
            float deltaYaw = Mth.wrapDegrees(targetYaw - currentYaw);
            float maxYawStep = BASE_YAW_TURN_SPEED * rotMult;
            float yawStep = Mth.clamp(deltaYaw, -maxYawStep, maxYawStep);
            newYaw = currentYaw + yawStep;
            remainingYawErr = Math.abs(deltaYaw - yawStep);
        }

        float targetPitch = clampPitch(computePitchDegrees(pivot, targetPos));
        float currentPitch = this.getAimPitch();
        float deltaPitch = targetPitch - currentPitch;
        float maxPitchStep = BASE_PITCH_TURN_SPEED * rotMult;
        float pitchStep = Mth.clamp(deltaPitch, -maxPitchStep, maxPitchStep);
        float newPitch = clampPitch(currentPitch + pitchStep);
        float remainingPitchErr = Math.abs(targetPitch - newPitch);

        // Yaw, head and body are set together so no other rotation source pulls the head away from
        // the barrel.
        this.setYRot(newYaw);
        this.setAimPitch(newPitch);
        this.setYHeadRot(newYaw);
        this.yBodyRot = newYaw;
        this.yHeadRot = newYaw;
        return Math.max(remainingYawErr, remainingPitchErr);
    }

    // -------------------- Actual bullet firing (DroneBullet) --------------------

    /**
     * Fire one bullet at an arbitrary world point;
     * barrel alternation is handled inside.
     *
     * <p>The start point is computed from the turret yaw/pitch and barrel side; the direction runs from the pivot
     * to the aim point, clamped to the pitch limits.
     */
    private void fireTurretBullet(Vec3 pivot, Vec3 aimPoint, double overflowDamageMultiplier) {
        // Runs only on the server for a living turret. The barrel side flips on every shot, and
        // clients learn which side fired from the broadcast event.
        if (this.level().isClientSide || !this.isAlive() || this.isDeadOrDying()) {
            return;
        }
        float scale = this.getScale();
        boolean firedLeft = this.nextLeftBarrel;
        double sideSign = firedLeft ? -1.0D : 1.0D;
        this.nextLeftBarrel = !this.nextLeftBarrel;
        // Muzzle flash: broadcast the actual side so clients only flash the barrel that fired.
        this.level().broadcastEntityEvent(this, firedLeft ? EVENT_FIRE_LEFT : EVENT_FIRE_RIGHT);

        Vec3 rawDir = aimPoint.subtract(pivot);
        Vec3 direction;
        // When the aim point nearly coincides with the pivot, the barrel's forward vector replaces
        // a direction that would be meaningless.
        if (rawDir.lengthSqr() < 1.0E-5D) {
            direction = TurretAimMath.computeTurretBasis(this.getYRot(), this.getAimPitch()).forward();
        } else {
            direction = clampDirectionPitch(rawDir);
        }

        // Muzzle position from the turret yaw/pitch and barrel side (left < 0, right > 0).
        Vec3 muzzlePos = TurretAimMath.computeCalibratedMuzzlePosition(
                this.position(),
                aimPoint,
                this.getYRot(),
                this.getAimPitch(),
                sideSign,
                scale
        );

        // Damage is the attack damage attribute times the overflow multiplier; with 0.35 damage
        // and a multiplier of 2, each bullet deals 0.7.
        float damage = (float) (this.getAttributeValue(Attributes.ATTACK_DAMAGE) * overflowDamageMultiplier);
        DroneBullet bullet = new DroneBullet(this.level(), this, damage);
        bullet.setPos(muzzlePos.x, muzzlePos.y, muzzlePos.z);

        bullet.shoot(direction.x, direction.y, direction.z, BULLET_SPEED, BULLET_SPREAD);
        // Record the pivot as the bullet's spawn origin.
        bullet.setSpawnOrigin(pivot);

        // The shot sound plays at most once every two ticks, whatever the fire rate.
        if (this.tickCount - this.lastShootSoundTick >= 2) {
            this.lastShootSoundTick = this.tickCount;
            this.level().playSound(
                    null,
                    this.getX(),
                    this.getY(),
                    this.getZ(),
                    ModSounds.TURRET_SHOOT.get(),
                    SoundSource.NEUTRAL,
                    0.55f,
                    0.94f + this.random.nextFloat() * 0.12f
            );
        }

        // If the muzzle is within 0.2 blocks of the pivot, the hit check runs to a point 0.65
        // times max(0.75, scale) ahead, which is 0.65 blocks at scale 1. When that immediate hit
        // succeeds, the bullet is never added to the world.
        double spawnToAim = muzzlePos.distanceToSqr(pivot);
        Vec3 immediateEnd = spawnToAim < 0.04D
                ? pivot.add(direction.scale(0.65D * Math.max(0.75D, scale)))
                : muzzlePos;
        if (bullet.tryImmediateSpawnHit(pivot, immediateEnd)) {
            return;
        }

        this.level().addFreshEntity(bullet);
    }

    /**
     * Sizes a missile volley from the owner's mod level and variant settings. It needs an owner
     * UUID, and a volley of zero pairs leaves the turret without missiles.
     */
    private void prepareWarMachineReloadVolley() {
        UUID ownerUuid = this.getOwnerUUID();
        if (ownerUuid == null) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        int modLevel = Math.max(0, ModLevelManager.getModLevel(ownerUuid));
        int basePairs = TurretVariantManager.getMissileBasePairs(server, ownerUuid);
        int levelsPerPair = TurretVariantManager.getMissileLevelsPerPair(server, ownerUuid);
        int maxPairs = TurretVariantManager.getMissileMaxPairs(server, ownerUuid);
        TurretAimMath.MissileVolleyComputation volley = TurretAimMath.computeWarMachineMissileVolley(
                modLevel,
                basePairs,
                levelsPerPair,
                maxPairs
        );
        if (volley.actualPairs() <= 0) {
            return;
        }
        double damageRatio = TurretVariantManager.getMissileDamageRatio(server, ownerUuid);
        double blastRadius = TurretVariantManager.getMissileBlastRadius(server, ownerUuid);
        // Missile damage is attack damage times the damage ratio times the overflow multiplier;
        // for example 4 × 0.5 × 1 = 2 per missile.
        this.volleyMissileDamage = (float) (this.getAttributeValue(Attributes.ATTACK_DAMAGE) * damageRatio * volley.overflowDamageMultiplier());
        this.volleyMissileBlastRadius = blastRadius;
        this.volleyTotalPairs = volley.actualPairs();
        this.volleyFiredPairs = 0;
        // Volley-entry cue: once per volley, separate from the 2-tick throttled launch cue.
        this.level().playSound(
                null,
                this.getX(),
                this.getY(),
                this.getZ(),
                ModSounds.TURRET_MISSILE_VOLLEY.get(),
                SoundSource.NEUTRAL,
                0.65f,
                0.95f + this.random.nextFloat() * 0.10f
        );
    }

    /**
     * Losing the war machine variant or dying cancels the rest of the volley.
     */
    private void tickWarMachineReloadMissiles(Vec3 pivot, @Nullable LivingEntity target) {
        if (!this.hasWarMachine() || !this.isAlive() || this.isDeadOrDying()) {
            this.volleyTotalPairs = 0;
            this.volleyFiredPairs = 0;
            return;
        }
        if (this.volleyFiredPairs >= this.volleyTotalPairs) {
            return;
        }
        // The elapsed reload ticks let TurretAimMath spread the launches over the reload instead
        // of firing them all at once.
        int elapsed = Math.max(0, this.reloadTotalTicks - this.reloadTicksRemaining);
        int pairsThisTick = TurretAimMath.computeMissilePairsToFireThisTick(
                this.volleyTotalPairs,
                this.reloadTotalTicks,
                elapsed,
                this.volleyFiredPairs
        );
        // The loop stops at the volley total even if more pairs were scheduled for this tick.
        for (int i = 0; i < pairsThisTick && this.volleyFiredPairs < this.volleyTotalPairs; i++) {
            this.fireMissilePair(pivot, target, this.volleyFiredPairs, Math.max(1, this.volleyTotalPairs));
            this.volleyFiredPairs++;
        }
    }

    /**
     * Each pair fans out wider as its index rises: with 4 pairs the spread ratios are 0, 1/3, 2/3
     * and 1, giving lateral weights from 0.78 to 1.33. The upward weight cycles through 0.22, 0.36
     * and 0.50. A lone pair uses a ratio of 0.35, giving a lateral weight of 0.9725.
     */
    private void fireMissilePair(Vec3 pivot, @Nullable LivingEntity target, int pairIndex, int totalPairs) {
        if (this.level().isClientSide || !this.isAlive() || this.isDeadOrDying()) {
            return;
        }
        float scale = this.getScale();
        float yawDeg = this.getYRot();
        float pitchDeg = this.getAimPitch();
        TurretAimMath.TurretBasis basis = TurretAimMath.computeTurretBasis(yawDeg, pitchDeg);
        double spreadRatio = totalPairs > 1 ? (double) pairIndex / (double) (totalPairs - 1) : 0.35D;
        double lateralWeight = 0.78D + spreadRatio * 0.55D;
        double upwardWeight = 0.22D + (pairIndex % 3) * 0.14D;

        // The first pair skips the launch sound because the volley cue has just played; later
        // pairs share a two-tick throttle.
        if (pairIndex > 0 && this.tickCount - this.lastMissileSoundTick >= 2) {
            this.lastMissileSoundTick = this.tickCount;
            this.level().playSound(
                    null,
                    this.getX(),
                    this.getY(),
                    this.getZ(),
                    ModSounds.TURRET_MISSILE_LAUNCH.get(),
                    SoundSource.NEUTRAL,
                    0.42f,
                    0.92f + this.random.nextFloat() * 0.16f
            );
        }

        // The two missiles of a pair mirror each other, one to each side of the barrel.
        for (double side : new double[]{-1.0D, 1.0D}) {
            Vec3 spawnPos =
                    TurretAimMath.computeWarMachineMissileSpawnPosition(
                            this.position(),
                            yawDeg,
                            pitchDeg,
                            pairIndex,
                            side,
                            scale
                    );
            Vec3 launchDir = basis.forward().scale(0.55D)
                    .add(basis.right().scale(side * lateralWeight))
                    .add(basis.up().scale(upwardWeight))
                    .normalize();
            TurretMissileEntity missile = new TurretMissileEntity(this.level(), this, target, this.volleyMissileDamage, this.volleyMissileBlastRadius);
            missile.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
            missile.initLaunchDirection(launchDir);
            this.level().addFreshEntity(missile);
        }
    }

    // -------------------- Construct data interface --------------------

    @Override
    public String getConstructTypeId() {
        return "turret";
    }

    @Override
    protected ConstructData createConstructDataForRegistration(ServerPlayer ownerPlayer) {
        // Registration data carries the key and variant bits, so the construct record matches this
        // entity.
        TurretConstructData data = new TurretConstructData("turret", this.getUUID(), this.getBaseMaxHealth());
        data.setInstanceKey(this.getInstanceKey());
        data.setVariantFlags(this.getVariantFlags());
        return data;
    }

    @Override
    public void onConstructAttributesRefreshed() {
        this.instanceParamsCached = false;
    }

    // -------------------- Save / read additional fields --------------------

    @Override
    protected void addTypeSpecificSaveData(CompoundTag tag) {
        // Only the local key field is saved. Base yaw is saved only once initialized, and the
        // portable flag only when it is true.
        if (this.instanceKey != null) {
            tag.putString("instanceKey", this.instanceKey);
        }
        tag.putInt("variantFlags", this.getVariantFlags());
        tag.putInt("shotsFiredInBurst", this.shotsFiredInBurst);
        tag.putInt("reloadTicksRemaining", this.reloadTicksRemaining);
        tag.putInt("reloadTotalTicks", this.reloadTotalTicks);
        if (this.baseYawInitialized) {
            tag.putFloat("baseYaw", this.getBaseYaw());
        }
        if (this.isPortable()) {
            tag.putBoolean("portable", true);
        }
    }

    @Override
    protected void readTypeSpecificSaveData(CompoundTag tag) {
        // Loaded counts are clamped to zero or more, and the total reload is raised to at least
        // the remaining ticks, so the elapsed time used for missiles is never negative.
        if (tag.contains("instanceKey")) {
            this.setInstanceKey(tag.getString("instanceKey"));
        }
        if (tag.contains("variantFlags")) {
            this.setVariantFlags(tag.getInt("variantFlags"));
        }
        if (tag.contains("shotsFiredInBurst")) {
            this.shotsFiredInBurst = Math.max(0, tag.getInt("shotsFiredInBurst"));
        }
        if (tag.contains("reloadTicksRemaining")) {
            this.reloadTicksRemaining = Math.max(0, tag.getInt("reloadTicksRemaining"));
        }
        if (tag.contains("reloadTotalTicks")) {
            this.reloadTotalTicks = Math.max(this.reloadTicksRemaining, tag.getInt("reloadTotalTicks"));
        }
        if (tag.contains("baseYaw")) {
            this.setBaseYaw(tag.getFloat("baseYaw"));
        }
        // A missing portable key reads as false, and gravity is set to match the flag after
        // setPortable.
        boolean portable = tag.getBoolean("portable");
        this.setPortable(portable);
        this.noPhysics = false;
        this.setNoGravity(portable);
    }

    @Override
    protected void populateTypeSpecificData(ConstructData data) {
        data.setInstanceKey(this.getInstanceKey());
        if (data instanceof TurretConstructData turretData) {
            turretData.setVariantFlags(this.getVariantFlags());
        }
    }

    // While portable the turret is anchored: it is not pushable and ignores pushes, knockback and movement.
    @Override
    public boolean isPushable() {
        // A portable turret cannot be pushed; otherwise only a living turret can.
        return !this.isPortable() && this.isAlive();
    }

    @Override
    public void push(Entity entity) {
        if (this.isPortable()) {
            return;
        }
        super.push(entity);
    }

    @Override
    public void push(double x, double y, double z) {
        if (this.isPortable()) {
            return;
        }
        super.push(x, y, z);
    }

    @Override
    protected void pushEntities() {
        if (!this.isPortable()) {
            super.pushEntities();
            return;
        }
        if (!this.isAlive()) {
            return;
        }
        // While portable, push overlapping pushable living entities except the owner.
        UUID ownerId = this.getOwnerUUID();
        Predicate<Entity> pushable = EntitySelector.pushableBy(this);
        this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox(),
                entity -> !entity.getUUID().equals(ownerId) && pushable.test(entity))
                .forEach(this::doPush);
    }

    @Override
    public void knockback(double strength, double x, double z) {
        if (this.isPortable()) {
            return;
        }
        super.knockback(strength, x, z);
    }

    @Override
    public void move(MoverType type, Vec3 pos) {
        // A portable turret ignores every move request, including its own travel.
        if (this.isPortable()) {
            return;
        }
        super.move(type, pos);
    }

    @Override
    public boolean isPushedByFluid() {
        return !this.isPortable() && super.isPushedByFluid();
    }

    // Portable turrets ignore pistons and are never removed for distance.
    @Override
    public PushReaction getPistonPushReaction() {
        return this.isPortable() ? PushReaction.IGNORE
                : super.getPistonPushReaction();
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return !this.isPortable() && super.removeWhenFarAway(distanceToClosestPlayer);
    }

    // -------------------- Entity attributes --------------------

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 30.0D)
                .add(Attributes.FOLLOW_RANGE, 25.0D)
                .add(Attributes.ATTACK_DAMAGE, 0.35D)
                // Small downward gravity keeps the platform settled on terrain.
                .add(Attributes.GRAVITY, TURRET_GRAVITY)
                // Full knockback resistance.
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D);
    }
}
