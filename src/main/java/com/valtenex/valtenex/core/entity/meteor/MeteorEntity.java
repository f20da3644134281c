/*
 * Simulates a falling meteor whose size variant sets its health, radii, knockback resistance and
 * the child sizes it breaks into. On the server each tick applies gravity and drag, turns the
 * rotation toward the velocity, and then either explodes on any block contact (crater, area
 * damage, debris, child meteors) or rams the nearest overlapping entity and takes the same damage
 * itself. The client side only draws the fiery trail, the burning shell and a ring of particles.
 * Health, shape seed and fragment flag live in synced entity data and are saved to NBT. The dead
 * flag makes impact and death run their split logic only once. A static per-dimension map counts
 * the meteors loaded on the server and is kept in step by the add and remove hooks.
 */
package com.valtenex.valtenex.core.entity.meteor;

import com.valtenex.valtenex.core.damage.ModDamageTypes;
import com.valtenex.valtenex.core.projectile.MultipartHitScan;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class MeteorEntity extends Entity {
    /**
     * Subtracted from vertical speed before the 0.98 drag, so falling speed approaches (0.08 ×
     * 0.98) / 0.02 = 3.92 blocks per tick.
     */
    private static final double GRAVITY = 0.08D;
    /**
     * After a ram, entity collisions are skipped for this many ticks, so one contact is not
     * applied on every tick of the overlap.
     */
    private static final int COLLISION_COOLDOWN_TICKS = 10;
    private static final int HURT_COOLDOWN_TICKS = 5;
    /**
     * Fraction of the gap to the velocity direction closed each tick, so the visible spin lags
     * behind sharp turns.
     */
    private static final float ROTATION_LERP = 0.03F;
    /**
     * Multiplies every particle base count, including the server's crit burst in hurt. See
     * particleCount.
     */
    private static final double PARTICLE_MULTIPLIER = 1.6D;
    /**
     * Number of meteors currently counted per dimension, shared by all instances and only written
     * on the server side. A dimension's entry is dropped when its count would fall to zero.
     */
    private static final Map<ResourceKey<Level>, Integer> ACTIVE_COUNTS = new ConcurrentHashMap<>();
    /**
     * Block states picked at random for the slab shards thrown by spawnRockDebris.
     */
    private static final BlockState[] SMALL_DEBRIS = new BlockState[]{
        Blocks.COBBLESTONE_SLAB.defaultBlockState(),
        Blocks.STONE_SLAB.defaultBlockState(),
        Blocks.DEEPSLATE_TILE_SLAB.defaultBlockState(),
        Blocks.COBBLED_DEEPSLATE_SLAB.defaultBlockState()
    };

    /**
     * Synced, so clients read the same health the server clamps in setHealth.
     */
    private static final EntityDataAccessor<Float> DATA_HEALTH = SynchedEntityData.defineId(MeteorEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Random at construction and replaced from NBT on load. Split children get a seed derived from
     * their parent's in spawnSplit.
     */
    private static final EntityDataAccessor<Long> DATA_SEED = SynchedEntityData.defineId(MeteorEntity.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Boolean> DATA_FRAGMENT = SynchedEntityData.defineId(MeteorEntity.class, EntityDataSerializers.BOOLEAN);

    private final MeteorSize size;
    /**
     * Set by the first of impactOnBlocks or die; both return early once it is true, so the crater
     * and the split happen only once.
     */
    private boolean dead;
    private int collisionCooldown;
    private int hurtCooldown;
    /**
     * Guards the shared counter so that each instance adds itself at most once and subtracts only
     * what it added.
     */
    private boolean countedActive;

    /**
     * Health starts at the size's maximum. The synced slots already exist here because
     * defineSynchedData runs inside the superclass constructor.
     */
    public MeteorEntity(EntityType<? extends MeteorEntity> type, Level level, MeteorSize size) {
        super(type, level);
        this.size = size;
        this.entityData.set(DATA_HEALTH, size.maxHealth());
        this.entityData.set(DATA_SEED, this.random.nextLong());
    }

    @Override
    public void onAddedToLevel() {
        super.onAddedToLevel();
        // Only the server counts. The flag stops a second add-to-level call from counting the same
        // meteor twice.
        if (!this.level().isClientSide && !this.countedActive) {
            this.countedActive = true;
            ACTIVE_COUNTS.merge(this.level().dimension(), 1, Integer::sum);
        }
    }

    @Override
    public void onRemovedFromLevel() {
        if (this.countedActive) {
            this.countedActive = false;
            if (!this.level().isClientSide) {
                // Returning null from computeIfPresent removes the key. A count of 1 therefore
                // drops the dimension's entry instead of storing 0, and getActiveCount falls back
                // to 0.
                ACTIVE_COUNTS.computeIfPresent(this.level().dimension(), (key, value) -> value <= 1 ? null : value - 1);
            }
        }
        super.onRemovedFromLevel();
    }

    public static int getActiveCount(ServerLevel level) {
        return ACTIVE_COUNTS.getOrDefault(level.dimension(), 0);
    }

    /**
     * Wipes every dimension's count at once, whatever the meteors still loaded.
     */
    public static void clearActiveCounts() {
        ACTIVE_COUNTS.clear();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Placeholder defaults only. The constructor and readAdditionalSaveData overwrite health
        // and seed.
        builder.define(DATA_HEALTH, 0.0F);
        builder.define(DATA_SEED, 0L);
        builder.define(DATA_FRAGMENT, false);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // A missing or non-positive stored health restores full health, so a saved meteor never
        // loads at 0. A missing Seed keeps the random seed from the constructor, and a missing
        // Fragment reads as false.
        float loadedHealth = tag.contains("Health") ? tag.getFloat("Health") : this.size.maxHealth();
        this.setHealth(loadedHealth <= 0.0F ? this.size.maxHealth() : loadedHealth);
        if (tag.contains("Seed")) {
            this.entityData.set(DATA_SEED, tag.getLong("Seed"));
        }
        this.entityData.set(DATA_FRAGMENT, tag.getBoolean("Fragment"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", this.getHealth());
        tag.putLong("Seed", this.getShapeSeed());
        tag.putBoolean("Fragment", this.isFragment());
    }

    @Override
    public void tick() {
        super.tick();
        // The client only renders effects. Movement, collisions and damage all run in serverTick.
        if (this.level().isClientSide) {
            this.clientTick();
        } else {
            this.serverTick();
        }
    }

    private void clientTick() {
        Vec3 motion = this.getDeltaMovement();
        // A nearly still meteor is treated as falling straight down so that normalize below never
        // works on a zero vector.
        if (motion.lengthSqr() < 1.0E-4D) {
            motion = new Vec3(0.0D, -1.0D, 0.0D);
        }

        Vec3 forward = motion.normalize();
        Vec3 back = forward.scale(-1.0D);
        Vec3 center = this.visualCenter();
        double radius = this.size.radius();

        // Counts grow with radius through integer division. For radius 10, smoke is 1 + 2 = 3, and
        // particleCount turns that into (int)(3 × 1.6) = 4.
        int smokeCount = particleCount(1 + (int)(radius / 5.0D));
        for (int i = 0; i < smokeCount; i++) {
            Vec3 pos = this.smokePosition(center, back, radius);
            // Only the first smoke puff of each tick is the longer-lived campfire kind. The rest
            // are white smoke.
            SimpleParticleType smoke = i == 0
                ? ParticleTypes.CAMPFIRE_COSY_SMOKE
                : ParticleTypes.WHITE_SMOKE;
            this.level().addParticle(
                smoke,
                pos.x, pos.y, pos.z,
                -motion.x * 0.025D + this.random.nextDouble() * 0.025D,
                0.02D + this.random.nextDouble() * 0.025D,
                -motion.z * 0.025D + this.random.nextDouble() * 0.025D
            );
        }

        // Every fourth tick a tall signal-smoke column starts farther back (1.9 radii) than the
        // ordinary smoke.
        if (this.tickCount % 4 == 0) {
            Vec3 pos = this.smokePosition(center, back, radius, 1.9D);
            this.level().addParticle(ParticleTypes.CAMPFIRE_SIGNAL_SMOKE, pos.x, pos.y, pos.z, 0.0D, 0.03D, 0.0D);
        }

        int flameCount = particleCount(1 + (int)(radius / 4.0D));
        for (int i = 0; i < flameCount; i++) {
            Vec3 pos = this.trailPosition(center, back, radius, 0.55D);
            this.level().addParticle(
                ParticleTypes.FLAME,
                pos.x, pos.y, pos.z,
                -motion.x * 0.07D + this.random.nextDouble() * 0.04D,
                0.008D + this.random.nextDouble() * 0.03D,
                -motion.z * 0.07D + this.random.nextDouble() * 0.04D
            );
        }

        int emberCount = particleCount(3 + (int)(radius / 2.0D));
        // Ember dust grows with the meteor: radius 10 gives 0.7 + 0.5 = 1.2. The green channel is
        // randomized per particle in the range 0.35–0.7, which shifts embers between red-orange
        // and yellow.
        float emberSize = 0.7F + (float)radius * 0.05F;
        for (int i = 0; i < emberCount; i++) {
            Vec3 pos = this.trailPosition(center, back, radius, 0.45D);
            float emberGreen = 0.35F + this.random.nextFloat() * 0.35F;
            this.level().addParticle(
                new DustParticleOptions(new Vector3f(1.0F, emberGreen, 0.05F), emberSize),
                pos.x, pos.y, pos.z,
                -motion.x * 0.05D + this.random.nextDouble() * 0.035D,
                0.015D + this.random.nextDouble() * 0.03D,
                -motion.z * 0.05D + this.random.nextDouble() * 0.035D
            );
        }

        int ashCount = particleCount(1 + (int)(radius / 8.0D));
        for (int i = 0; i < ashCount; i++) {
            Vec3 pos = this.trailPosition(center, back, radius, 0.9D);
            this.level().addParticle(
                this.random.nextBoolean() ? ParticleTypes.ASH : ParticleTypes.WHITE_ASH,
                pos.x, pos.y, pos.z,
                (this.random.nextDouble() - 0.5D) * 0.04D,
                -0.005D,
                (this.random.nextDouble() - 0.5D) * 0.04D
            );
        }

        // The shell groups spawn on spheres of 0.9 to 0.98 radii and drift outward and slightly
        // backward, outlining the burning body.
        int shellCount = particleCount(4 + (int)(radius / 2.0D));
        float shellSize = 1.0F + (float)radius * 0.05F;
        for (int i = 0; i < shellCount; i++) {
            Vec3 pos = this.randomShellPoint(center, radius * 0.9D);
            Vec3 outward = pos.subtract(center).normalize();
            this.level().addParticle(
                i % 3 == 0 ? ParticleTypes.FLAME : ParticleTypes.SMALL_FLAME,
                pos.x, pos.y, pos.z,
                outward.x * 0.035D + back.x * 0.03D,
                outward.y * 0.035D + back.y * 0.03D + 0.01D,
                outward.z * 0.035D + back.z * 0.03D
            );
        }

        int haloCount = particleCount(2 + (int)(radius / 3.0D));
        for (int i = 0; i < haloCount; i++) {
            Vec3 pos = this.randomShellPoint(center, radius * 0.98D);
            Vec3 outward = pos.subtract(center).normalize();
            this.level().addParticle(
                new DustParticleOptions(new Vector3f(1.0F, 0.55F, 0.08F), shellSize),
                pos.x, pos.y, pos.z,
                outward.x * 0.02D + back.x * 0.02D,
                outward.y * 0.02D + back.y * 0.02D,
                outward.z * 0.02D + back.z * 0.02D
            );
        }

        int shellLavaCount = particleCount(3 + (int)(radius / 2.0D));
        for (int i = 0; i < shellLavaCount; i++) {
            Vec3 pos = this.randomShellPoint(center, radius * 0.96D);
            Vec3 outward = pos.subtract(center).normalize();
            this.level().addParticle(
                ParticleTypes.LAVA,
                pos.x, pos.y, pos.z,
                outward.x * 0.03D + back.x * 0.02D,
                outward.y * 0.03D + back.y * 0.02D,
                outward.z * 0.03D + back.z * 0.02D
            );
        }

        int shellSparkCount = particleCount(2 + (int)(radius / 3.0D));
        for (int i = 0; i < shellSparkCount; i++) {
            Vec3 pos = this.randomShellPoint(center, radius * 0.9D);
            Vec3 outward = pos.subtract(center).normalize();
            this.level().addParticle(
                this.random.nextBoolean() ? ParticleTypes.FIREWORK : ParticleTypes.ELECTRIC_SPARK,
                pos.x, pos.y, pos.z,
                outward.x * 0.1D + back.x * 0.05D,
                outward.y * 0.1D + back.y * 0.05D,
                outward.z * 0.1D + back.z * 0.05D
            );
        }

        // Leading point 0.72 radii ahead of the centre, where the ring, lava drips and firework
        // sparks gather.
        Vec3 lead = center.add(forward.scale(radius * 0.72D));
        int ringCount = particleCount(4 + (int)(radius / 2.0D));
        // Builds two axes perpendicular to the flight direction. Crossing with world-up fails when
        // flying straight up or down, including the client's default (0, -1, 0) motion, so the x
        // axis is used instead.
        Vec3 arbitrary = forward.cross(new Vec3(0.0D, 1.0D, 0.0D));
        if (arbitrary.lengthSqr() < 1.0E-4D) {
            arbitrary = new Vec3(1.0D, 0.0D, 0.0D);
        }
        arbitrary = arbitrary.normalize();
        // The cross product of forward and a unit vector perpendicular to it is already unit
        // length. Normalizing again only removes rounding error.
        Vec3 side = forward.cross(arbitrary).normalize();
        for (int i = 0; i < ringCount; i++) {
            // Angles are spaced evenly around the ring, with up to 0.25 rad of jitter so the ring
            // flickers instead of showing fixed spokes.
            double angle = Math.PI * 2.0D * i / ringCount + this.random.nextDouble() * 0.25D;
            // The ring has radius 0.55 radii in the plane perpendicular to forward. Each
            // particle's velocity is mostly along its own offset, so the ring expands outward.
            Vec3 swirl = arbitrary.scale(Math.cos(angle) * radius * 0.55D)
                .add(side.scale(Math.sin(angle) * radius * 0.55D));
            Vec3 pos = lead.add(swirl);
            this.level().addParticle(
                i % 2 == 0 ? ParticleTypes.FLAME : ParticleTypes.SMALL_FLAME,
                pos.x, pos.y, pos.z,
                swirl.x * 0.12D + forward.x * 0.02D,
                swirl.y * 0.12D + forward.y * 0.02D,
                swirl.z * 0.12D + forward.z * 0.02D
            );
            // Every third ring point also spits lava, and every fourth drops falling lava from
            // slightly above it.
            if (i % 3 == 0) {
                this.level().addParticle(
                    ParticleTypes.LAVA,
                    pos.x, pos.y, pos.z,
                    swirl.x * 0.08D,
                    swirl.y * 0.08D,
                    swirl.z * 0.08D
                );
            }
            if (i % 4 == 0) {
                this.level().addParticle(
                    ParticleTypes.FALLING_LAVA,
                    pos.x, pos.y + radius * 0.15D, pos.z,
                    0.0D, -0.1D, 0.0D
                );
            }
        }

        this.level().addParticle(
            ParticleTypes.FIREWORK,
            lead.x + (this.random.nextDouble() - 0.5D) * radius * 0.5D,
            lead.y + (this.random.nextDouble() - 0.5D) * radius * 0.3D,
            lead.z + (this.random.nextDouble() - 0.5D) * radius * 0.5D,
            -motion.x * 0.08D, -motion.y * 0.04D, -motion.z * 0.08D
        );

        // Every third tick a lava pop and a lava drip come from the leading point.
        if (this.tickCount % 3 == 0) {
            this.level().addParticle(
                ParticleTypes.LAVA,
                lead.x, lead.y, lead.z,
                (this.random.nextDouble() - 0.5D) * 0.06D,
                -0.08D,
                (this.random.nextDouble() - 0.5D) * 0.06D
            );
            this.level().addParticle(
                ParticleTypes.FALLING_LAVA,
                lead.x, lead.y + radius * 0.25D, lead.z,
                0.0D, -0.12D, 0.0D
            );
        }
    }

    private static int particleCount(int base) {
        // Scales the base by the multiplier, truncates, and never returns less than 1: base 1
        // gives (int)1.6 = 1, and base 4 gives 6.
        return Math.max(1, (int)(base * PARTICLE_MULTIPLIER));
    }

    /**
     * Picks a uniform random point on a sphere's surface. The height v is uniform in [-1, 1] and s
     * is the radius of the ring at that height. The max(0, …) keeps sqrt away from a tiny negative
     * rounding result.
     */
    private Vec3 randomShellPoint(Vec3 center, double radius) {
        double u = this.random.nextDouble() * Math.PI * 2.0D;
        double v = this.random.nextDouble() * 2.0D - 1.0D;
        double s = Math.sqrt(Math.max(0.0D, 1.0D - v * v));
        return new Vec3(
            center.x + Math.cos(u) * s * radius,
            center.y + v * radius,
            center.z + Math.sin(u) * s * radius
        );
    }

    private Vec3 smokePosition(Vec3 center, Vec3 back, double radius) {
        return smokePosition(center, back, radius, 1.0D);
    }

    private Vec3 smokePosition(Vec3 center, Vec3 back, double radius, double longitude) {
        // Smoke sits 1 to 1.8 radii behind the centre (scaled by longitude), with up to ±0.15
        // radii of sideways jitter. For radius 4 that is 4 to 7.2 blocks back.
        double distance = radius * (longitude + this.random.nextDouble() * 0.8D);
        double side = radius * 0.3D;
        return new Vec3(
            center.x + (this.random.nextDouble() - 0.5D) * side + back.x * distance,
            center.y + (this.random.nextDouble() - 0.5D) * side + back.y * distance,
            center.z + (this.random.nextDouble() - 0.5D) * side + back.z * distance
        );
    }

    private Vec3 trailPosition(Vec3 center, Vec3 back, double radius, double longitude) {
        double side = radius * 0.55D;
        // Trail particles start longitude × radius behind the centre and are pushed up to 0.7
        // radii farther back, with ±0.275 radii of sideways jitter.
        double distance = radius * longitude + this.random.nextDouble() * radius * 0.7D;
        return new Vec3(
            center.x + (this.random.nextDouble() - 0.5D) * side + back.x * distance,
            center.y + (this.random.nextDouble() - 0.5D) * side + back.y * distance,
            center.z + (this.random.nextDouble() - 0.5D) * side + back.z * distance
        );
    }

    private void serverTick() {
        // Both cooldowns count down before the no-gravity early return, so they still expire while
        // the meteor is held still.
        if (this.collisionCooldown > 0) {
            this.collisionCooldown--;
        }
        if (this.hurtCooldown > 0) {
            this.hurtCooldown--;
        }

        // With no gravity the meteor is frozen in place and skips movement, discard checks and all
        // collision handling.
        if (this.isNoGravity()) {
            this.setDeltaMovement(Vec3.ZERO);
            return;
        }

        Vec3 vel = this.getDeltaMovement();
        // Horizontal speed is capped at 1 block per tick on each axis before the small drag.
        // Vertical speed has no cap. For example, vy = 0 becomes (0 - 0.08) × 0.98 = -0.0784.
        double x = Mth.clamp(vel.x, -1.0D, 1.0D) * 0.999D;
        double y = (vel.y - GRAVITY) * 0.98D;
        double z = Mth.clamp(vel.z, -1.0D, 1.0D) * 0.999D;
        Vec3 intendedVel = new Vec3(x, y, z);
        // The velocity is stored before move so that rotation follows the intended direction and
        // impactOnBlocks gets it even if move clips some components to zero.
        this.setDeltaMovement(intendedVel);
        this.updateRotationFromVelocity();
        this.move(MoverType.SELF, intendedVel);

        // Meteors that fall 16 blocks below the world's minimum build height are removed with no
        // impact.
        if (this.getY() < this.level().getMinBuildHeight() - 16.0D) {
            this.discard();
            return;
        }

        // Every 200 ticks a meteor with no player within 512 blocks is removed without splitting.
        // The squared distance is compared with 262,144.
        if (this.tickCount % 200 == 0 && this.level() instanceof ServerLevel serverLevel) {
            boolean nearPlayer = false;
            for (ServerPlayer player : serverLevel.players()) {
                if (player.distanceToSqr(this) < 512.0D * 512.0D) {
                    nearPlayer = true;
                    break;
                }
            }
            if (!nearPlayer) {
                this.discard();
                return;
            }
        }

        // Any block contact, or still overlapping blocks after the move, counts as ground impact.
        // Entity ramming is checked only on ticks with no such contact.
        if (this.horizontalCollision || this.verticalCollision || this.onGround() || !this.level().noCollision(this)) {
            this.impactOnBlocks(intendedVel);
            return;
        }

        this.checkEntityCollisions();
    }

    private void updateRotationFromVelocity() {
        Vec3 motion = this.getDeltaMovement();
        // The horizontal length and full length of the velocity are used for pitch. A near-zero
        // velocity keeps the current rotation.
        double horizontal = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
        double length = Math.sqrt(horizontal * horizontal + motion.y * motion.y);
        if (length < 1.0E-4D) {
            return;
        }

        // Converts radians to degrees. Yaw comes from atan2(-x, z), and pitch is the negative
        // arcsine of the vertical fraction, so a falling meteor pitches positive.
        float targetYaw = (float)(Math.atan2(-motion.x, motion.z) * 57.29577951308232D);
        float targetPitch = (float)(-Math.asin(Mth.clamp(motion.y / length, -1.0D, 1.0D)) * 57.29577951308232D);
        // rotLerp interpolates yaw along the shorter way around the circle. Pitch uses plain lerp
        // because it never wraps.
        this.setYRot(Mth.rotLerp(ROTATION_LERP, this.getYRot(), targetYaw));
        this.setXRot(Mth.lerp(ROTATION_LERP, this.getXRot(), targetPitch));
    }

    private void impactOnBlocks(Vec3 vel) {
        // Impact and death share the dead flag, so whichever runs first stops the other from
        // cratering or splitting again.
        if (this.dead) {
            return;
        }
        Vec3 pos = this.position();
        this.dead = true;

        if (this.level() instanceof ServerLevel serverLevel) {
            double impactRadius = this.size.breakRadius();
            // The crater is an ellipsoid half as deep as it is wide. It is centred on the entity
            // position, which is the bottom of the meteor, not visualCenter.
            double depth = impactRadius * 0.5D;
            serverLevel.playSound(null, pos.x, pos.y, pos.z, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.BLOCKS, 4.0F, 0.55F + this.random.nextFloat() * 0.15F);
            // The crater is broken before damage and splitting, so the area and free-spot checks
            // that follow see the cleared space.
            MeteorCrater.breakEllipsoid(serverLevel, pos, impactRadius, depth, impactRadius);
            this.damageEntitiesInImpact(serverLevel, pos, impactRadius, vel);
            this.spawnSplit(serverLevel, pos);
            this.discard();
        } else {
            this.discard();
        }
    }

    private void damageEntitiesInImpact(ServerLevel serverLevel, Vec3 center, double radius, Vec3 vel) {
        // The cube box only limits the search. The part filter keeps only hitboxes whose centres
        // lie inside the sphere of the given radius, and spectating players are excluded.
        AABB box = new AABB(center, center).inflate(radius);
        DamageSource source = ModDamageTypes.getMeteorImpactDamageSource(serverLevel, this);
        double radiusSqr = radius * radius;
        List<MultipartHitScan.Hit> hits = MultipartHitScan.collectInRegion(
            serverLevel,
            box,
            center,
            entity -> !(entity instanceof Player player && player.isSpectator()),
            part -> part.getCenter().distanceToSqr(center) <= radiusSqr,
            false
        );
        for (MultipartHitScan.Hit hit : hits) {
            LivingEntity other = hit.target();
            Entity part = hit.hitbox();
            Vec3 targetPos = part.getBoundingBox().getCenter();

            // Damage uses the speed of the meteor relative to the target. For maxHealth 40 and
            // relative speed 2: (3 + 6) × 1.2 = 10.8.
            double relativeSpeed = vel.subtract(other.getDeltaMovement()).length();
            float damage = (3.0F + this.getMaxHealth() * 0.15F) * (float)(1.0D + relativeSpeed * 0.1D);
            // Damage goes to the struck hitbox, while the knockback below goes to the entity that
            // owns it.
            part.hurt(source, damage);

            Vec3 push = targetPos.subtract(center);
            // A target exactly at the centre gets a random horizontal direction so that normalize
            // has a non-zero vector to work on.
            if (push.lengthSqr() < 1.0E-6D) {
                push = new Vec3(this.random.nextDouble() - 0.5D, 0.0D, this.random.nextDouble() - 0.5D);
            }
            push = push.normalize();
            // Knockback is 0.35 + 0.15 × speed, capped at 2 from a relative speed of 13 upward.
            // The vertical push is always a fixed 0.1.
            double impulse = Math.min(2.0D, 0.35D + relativeSpeed * 0.15D);
            other.push(push.x * impulse, 0.1D, push.z * impulse);
            // Marks the velocity change so the server sends it to clients.
            other.hurtMarked = true;
        }
    }

    private void checkEntityCollisions() {
        if (this.dead || this.collisionCooldown > 0) {
            return;
        }

        AABB box = this.getBoundingBox();
        // Gathers every hitbox that intersects the meteor's current bounding box, skipping
        // spectating players.
        List<MultipartHitScan.Hit> hits = MultipartHitScan.collectInRegion(
            this.level(),
            box,
            this.position(),
            entity -> !(entity instanceof Player player && player.isSpectator()),
            box::intersects,
            false,
            2.0D
        );

        if (hits.isEmpty()) {
            return;
        }

        // Only the hit closest to the meteor's position is handled each tick. Any others wait
        // until the collision cooldown runs out.
        hits.sort(Comparator.comparingDouble(hit -> hit.position().distanceToSqr(this.position())));
        MultipartHitScan.Hit first = hits.get(0);
        this.handleEntityCollision(first.hitbox(), first.target());
    }

    private void handleEntityCollision(Entity other, LivingEntity owner) {
        double relativeSpeed = this.getDeltaMovement().subtract(owner.getDeltaMovement()).length();
        // Uses the same damage formula as the ground impact, but with the meteor's live velocity.
        float damage = (3.0F + this.getMaxHealth() * 0.15F) * (float)(1.0D + relativeSpeed * 0.1D);
        DamageSource source = ModDamageTypes.getMeteorImpactDamageSource(this.level(), this);
        other.hurt(source, damage);
        this.applySeparation(owner, relativeSpeed);
        // The meteor takes the same damage it deals. hurt still applies its own cooldown and
        // immunities. If this damage kills it, die splits it.
        if (!this.dead) {
            this.hurt(source, damage);
        }
        // Set after the hurt call, so the 10-tick pause applies whether or not the meteor
        // survived.
        this.collisionCooldown = COLLISION_COOLDOWN_TICKS;
    }

    private void applySeparation(LivingEntity owner, double relativeSpeed) {
        // The push points from the rammed entity toward the meteor. A zero offset gets a random
        // horizontal direction instead.
        Vec3 push = this.getBoundingBox().getCenter().subtract(owner.getBoundingBox().getCenter());
        if (push.lengthSqr() < 1.0E-6D) {
            push = new Vec3(this.random.nextDouble() - 0.5D, 0.0D, this.random.nextDouble() - 0.5D);
        }
        push = push.normalize();
        double strength = Math.min(2.0D, 0.35D + relativeSpeed * 0.15D);
        // The meteor is deflected only in proportion to (1 - knockbackResistance). For resistance
        // 0.75 and strength 0.65, it gains 0.1625 along the push and 0.025 upward.
        double selfFactor = 1.0D - this.size.knockbackResistance();
        if (selfFactor > 0.0D) {
            this.setDeltaMovement(this.getDeltaMovement().add(push.scale(strength).add(0.0D, 0.1D, 0.0D).scale(selfFactor)));
        }
        // The rammed entity is thrown the opposite way horizontally at full strength, plus a fixed
        // 0.1 upward.
        owner.push(-push.x * strength, 0.1D, -push.z * strength);
        owner.hurtMarked = true;
    }

    @Override
    public void push(double x, double y, double z) {
        // Knockback from any source is scaled by (1 - resistance). A resistance of 1 or more
        // ignores it completely.
        double factor = 1.0D - this.size.knockbackResistance();
        if (factor <= 0.0D) {
            return;
        }
        super.push(x * factor, y * factor, z * factor);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Damage is ignored on the client, after death or removal, and for zero or negative
        // amounts.
        if (this.level().isClientSide || this.dead || this.isRemoved() || amount <= 0.0F) {
            return false;
        }
        // Fire, fall and drowning damage never harm a meteor.
        if (source.is(DamageTypeTags.IS_FIRE) || source.is(DamageTypeTags.IS_FALL) || source.is(DamageTypeTags.IS_DROWNING)) {
            return false;
        }
        // A 5-tick window ignores repeat hits unless the damage type bypasses cooldowns. Each
        // accepted hit restarts the window.
        if (this.hurtCooldown > 0 && !source.is(DamageTypeTags.BYPASSES_COOLDOWN)) {
            return false;
        }
        this.hurtCooldown = HURT_COOLDOWN_TICKS;
        // setHealth clamps at 0, so overkill does not go negative.
        this.setHealth(this.getHealth() - amount);
        if (this.level() instanceof ServerLevel serverLevel) {
            Vec3 center = this.getBoundingBox().getCenter();
            serverLevel.playSound(null, center.x, center.y, center.z, SoundEvents.DEEPSLATE_HIT,
                SoundSource.BLOCKS, 1.0F, 0.6F + this.random.nextFloat() * 0.2F);
            // Crit sparks scale with size: radius 4 gives (int)((6 + 4) × 1.6) = 16, spread over
            // 0.4 radii on each axis.
            int sparks = particleCount(6 + (int)this.size.radius());
            serverLevel.sendParticles(ParticleTypes.CRIT, center.x, center.y, center.z,
                sparks, this.size.radius() * 0.4D, this.size.radius() * 0.4D, this.size.radius() * 0.4D, 0.08D);
        }

        // Reaching 0 health triggers a split through die, not the plain removal used by the
        // distance and void checks.
        if (this.getHealth() <= 0.0F) {
            this.die(source);
        }
        return true;
    }

    @Override
    public void kill() {
        // A server-side kill on a live meteor goes through die, so it still shatters. The client
        // side and already-dead meteors fall back to the default kill.
        if (!this.level().isClientSide && !this.dead) {
            this.die(this.damageSources().genericKill());
        } else {
            super.kill();
        }
    }

    private void die(DamageSource source) {
        if (this.dead) {
            return;
        }
        this.dead = true;

        if (this.level() instanceof ServerLevel serverLevel) {
            // Unlike ground impact, death splits around visualCenter, the middle of the body, not
            // its base.
            Vec3 center = this.visualCenter();
            serverLevel.playSound(null, center.x, center.y, center.z, SoundEvents.STONE_BREAK,
                SoundSource.BLOCKS, 2.0F, 0.55F + this.random.nextFloat() * 0.2F);
            this.spawnSplit(serverLevel, center);
        }

        this.discard();
    }

    private void spawnSplit(ServerLevel serverLevel, Vec3 center) {
        // Rock debris and extra impact blocks are thrown at every split. The small loose debris is
        // added only when the size has no child sizes.
        this.spawnRockDebris(serverLevel, center);
        this.spawnExtraImpactBlocks(serverLevel, center);

        MeteorSize[] splits = this.size.splits();
        if (splits.length == 0) {
            this.spawnDebris(serverLevel, center);
            return;
        }

        long baseSeed = this.getShapeSeed();
        int index = 0;
        for (MeteorSize childSize : splits) {
            Vec3 spawnPos = this.findFreeSpot(serverLevel, center, childSize);
            MeteorEntity child = MeteorEntities.create(childSize, serverLevel);
            // spawnPos is the child's intended visual centre. Subtracting hitboxRadius sets the
            // entity position to its base, which matches visualCenter.
            child.setPos(spawnPos.x, spawnPos.y - childSize.hitboxRadius(), spawnPos.z);
            // Each child's seed is the parent's seed plus its 1-based index times a fixed
            // constant, so siblings do not start with the parent's own seed.
            child.entityData.set(DATA_SEED, baseSeed + (long)(++index) * -7046029254386353131L);
            child.setFragment(true);

            // The horizontal direction is picked from a square. A near-zero pick falls back to +x
            // so that normalize has a non-zero vector.
            Vec3 horizontal = new Vec3(this.random.nextDouble() * 2.0D - 1.0D, 0.0D, this.random.nextDouble() * 2.0D - 1.0D);
            if (horizontal.lengthSqr() < 1.0E-6D) {
                horizontal = new Vec3(1.0D, 0.0D, 0.0D);
            }
            // Larger parents throw their children faster. For parent radius 4, the factor is 1.48,
            // so horizontal speed is 0.148–0.326 before the final ×3.
            double sizeFactor = 1.0D + this.size.radius() * 0.12D;
            double horizontalSpeed = (0.1D + this.random.nextDouble() * 0.12D) * sizeFactor;
            Vec3 horizontalVelocity = horizontal.normalize().scale(horizontalSpeed);
            Vec3 splitVelocity = horizontalVelocity
                .add(0.0D, 0.09D + this.random.nextDouble() * 0.07D, 0.0D)
                .add(this.getDeltaMovement().scale(0.35D));
            // The sum (sideways throw, 0.09–0.16 upward, and 35% of the parent's velocity) is
            // tripled.
            child.setDeltaMovement(splitVelocity.scale(3.0D));
            // Adding the child to the level runs onAddedToLevel, which counts it in the
            // per-dimension total.
            serverLevel.addFreshEntity(child);
        }
    }

    private void spawnExtraImpactBlocks(ServerLevel serverLevel, Vec3 center) {
        // Small meteors throw no extra impact blocks.
        if (this.size == MeteorSize.SMALL) {
            return;
        }
        double baseRadius = this.size.radius();
        // For radius 4 this attempts (int)(4 × 3) = 12 blocks on a ring of 1.4 to 4.4 blocks. The
        // y offset runs from -0.4 to +0.6 times 0.9 radii, so more blocks start above the centre
        // than below it.
        int blocks = (int)(baseRadius * 3.0D);
        for (int i = 0; i < blocks; i++) {
            double angle = this.random.nextDouble() * Math.PI * 2.0D;
            double ringRadius = baseRadius * (0.35D + this.random.nextDouble() * 0.75D);
            double x = center.x + Math.cos(angle) * ringRadius;
            double y = center.y + (this.random.nextDouble() - 0.4D) * baseRadius * 0.9D;
            double z = center.z + Math.sin(angle) * ringRadius;
            // The state is drawn before the spared check, so skipped positions still use up random
            // draws.
            BlockState state = MeteorPalette.random(this.random);
            if (isSpared(serverLevel, BlockPos.containing(x, y, z))) {
                continue;
            }
            FallingBlockEntity debris = FallingBlockEntity.fall(serverLevel, BlockPos.containing(x, y, z), state);
            // Outward and upward launch speeds both grow with radius, so bigger meteors scatter
            // blocks farther.
            double outward = 0.12D + this.random.nextDouble() * 0.18D + baseRadius * 0.025D;
            double upward = 0.18D + this.random.nextDouble() * 0.25D + baseRadius * 0.02D;
            debris.setDeltaMovement(Math.cos(angle) * outward, upward, Math.sin(angle) * outward);
            debris.hurtMarked = true;
        }
    }

    private void spawnRockDebris(ServerLevel serverLevel, Vec3 center) {
        double radius = this.size.radius();
        // For radius 4 this attempts 5 + 3 = 8 full blocks and 3 + 2 = 5 slabs. Each is skipped
        // where its spawn block is not air.
        int full = 5 + (int)(radius * 0.9D);
        for (int i = 0; i < full; i++) {
            double angle = this.random.nextDouble() * Math.PI * 2.0D;
            double distance = radius * (0.25D + this.random.nextDouble() * 0.65D);
            double x = center.x + Math.cos(angle) * distance;
            double y = center.y + (this.random.nextDouble() - 0.45D) * radius * 0.9D;
            double z = center.z + Math.sin(angle) * distance;
            if (isSpared(serverLevel, BlockPos.containing(x, y, z))) {
                continue;
            }
            FallingBlockEntity debris = FallingBlockEntity.fall(serverLevel, BlockPos.containing(x, y, z), MeteorPalette.random(this.random));
            debris.setDeltaMovement(Math.cos(angle) * (0.1D + this.random.nextDouble() * 0.15D),
                0.08D + this.random.nextDouble() * 0.18D,
                Math.sin(angle) * (0.1D + this.random.nextDouble() * 0.15D));
            debris.hurtMarked = true;
        }

        int slabs = 3 + (int)(radius * 0.7D);
        for (int i = 0; i < slabs; i++) {
            double angle = this.random.nextDouble() * Math.PI * 2.0D;
            double distance = radius * (0.2D + this.random.nextDouble() * 0.7D);
            double x = center.x + Math.cos(angle) * distance;
            double y = center.y + (this.random.nextDouble() - 0.45D) * radius * 0.9D;
            double z = center.z + Math.sin(angle) * distance;
            BlockState state = SMALL_DEBRIS[this.random.nextInt(SMALL_DEBRIS.length)];
            if (isSpared(serverLevel, BlockPos.containing(x, y, z))) {
                continue;
            }
            FallingBlockEntity debris = FallingBlockEntity.fall(serverLevel, BlockPos.containing(x, y, z), state);
            debris.setDeltaMovement(Math.cos(angle) * (0.12D + this.random.nextDouble() * 0.18D),
                0.1D + this.random.nextDouble() * 0.2D,
                Math.sin(angle) * (0.12D + this.random.nextDouble() * 0.18D));
            debris.hurtMarked = true;
        }
    }

    private void spawnDebris(ServerLevel serverLevel, Vec3 center) {
        // Adds 3 to 6 loose blocks within 0.7 radii horizontally and ±0.5 radii vertically. Their
        // launch speeds are much lower than the other debris.
        int count = 3 + this.random.nextInt(4);
        double spread = this.size.radius() * 0.7D;
        for (int i = 0; i < count; i++) {
            double angle = this.random.nextDouble() * Math.PI * 2.0D;
            double distance = this.random.nextDouble() * spread;
            double x = center.x + Math.cos(angle) * distance;
            double z = center.z + Math.sin(angle) * distance;
            double y = center.y + (this.random.nextDouble() - 0.5D) * this.size.radius();
            BlockState state = MeteorPalette.random(this.random);
            if (isSpared(serverLevel, BlockPos.containing(x, y, z))) {
                continue;
            }
            FallingBlockEntity falling = FallingBlockEntity.fall(serverLevel, BlockPos.containing(x, y, z), state);
            falling.setDeltaMovement((this.random.nextDouble() - 0.5D) * 0.08D,
                0.02D,
                (this.random.nextDouble() - 0.5D) * 0.08D);
            falling.hurtMarked = true;
        }
    }

    /**
     * Debris replaces the block at its spawn point, so that point is skipped where it holds any
     * block: terrain or builds outside the crater, and the blocks MeteorCrater.breakBlock spares.
     */
    private static boolean isSpared(ServerLevel level, BlockPos pos) {
        return !level.getBlockState(pos).isAir();
    }

    private Vec3 findFreeSpot(ServerLevel serverLevel, Vec3 near, MeteorSize childSize) {
        double radius = childSize.radius();
        // Up to 12 random tries are made around the impact point. Each try is about 0.4 child
        // radii out, plus up to 0.15 parent radii, with ±0.125 parent radii of vertical jitter.
        for (int i = 0; i < 12; i++) {
            double angle = this.random.nextDouble() * Math.PI * 2.0D;
            double distance = radius * 0.4D + this.random.nextDouble() * this.size.radius() * 0.15D;
            double x = near.x + Math.cos(angle) * distance;
            double z = near.z + Math.sin(angle) * distance;
            double y = near.y + (this.random.nextDouble() - 0.5D) * this.size.radius() * 0.25D;
            double bottomY = y - radius;
            // Rejects spots whose base would be within 2 blocks of the world's minimum build
            // height.
            if (bottomY < serverLevel.getMinBuildHeight() + 2.0D) {
                continue;
            }

            // Tests a box that is one child radius wide on each side and two radii tall, resting
            // on bottomY.
            AABB spawnBox = new AABB(x - radius, bottomY, z - radius, x + radius, bottomY + radius * 2.0D, z + radius);
            if (serverLevel.noCollision(spawnBox)) {
                return new Vec3(x, y, z);
            }
        }
        // If all tries fail, the point half a child radius above the impact is returned without
        // any collision check.
        return near.add(0.0D, radius * 0.5D, 0.0D);
    }

    private Vec3 visualCenter() {
        // The entity position is the base of the meteor. The visual centre sits hitboxRadius above
        // it, and the particles, death split and culling box use this centre.
        return new Vec3(this.getX(), this.getY() + this.size.hitboxRadius(), this.getZ());
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // The render range is 64 blocks per block of diameter, compared as a square. For diameter
        // 8, the meteor renders out to 512 blocks.
        double range = 64.0D * this.size.diameter();
        return distance < range * range;
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        Vec3 center = this.visualCenter();
        double radius = this.size.radius();
        return new AABB(center.x - radius, center.y - radius, center.z - radius,
            center.x + radius, center.y + radius, center.z + radius);
    }

    public MeteorSize getSize() {
        return this.size;
    }

    public float getMaxHealth() {
        return this.size.maxHealth();
    }

    public float getHealth() {
        return this.entityData.get(DATA_HEALTH);
    }

    private void setHealth(float health) {
        // Health always stays between 0 and the size's maximum.
        this.entityData.set(DATA_HEALTH, Mth.clamp(health, 0.0F, this.getMaxHealth()));
    }

    public long getShapeSeed() {
        return this.entityData.get(DATA_SEED);
    }

    public boolean isFragment() {
        return this.entityData.get(DATA_FRAGMENT);
    }

    public void setFragment(boolean fragment) {
        this.entityData.set(DATA_FRAGMENT, fragment);
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public boolean isAttackable() {
        return true;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean canBeCollidedWith() {
        return false;
    }

    @Override
    public boolean canBeHitByProjectile() {
        return true;
    }
}
