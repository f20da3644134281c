/*
 * Decides which players' turrets may shoot down incoming projectiles, and how much each hit
 * weakens them. The attributes event fills PLAYER_PARAMS for players wearing a qualifying item,
 * and every other entry point returns false or null for an owner with no entry there. Turret
 * targeting picks projectiles with acquirePriorityProjectileTarget and rechecks them with
 * isStillValidPriorityProjectile. tryInterceptOnBulletPath turns a bullet's path into a hit, which
 * applyInterceptHit records in INTERCEPTED_PROJECTILES by entity id. That shared state then
 * shrinks arrow base damage at once, cuts other projectiles' damage in the damage event, and
 * cancels explosions of fully reduced projectiles.
 */
package com.valtenex.valtenex.core.entity.construct.turret;

import com.valtenex.valtenex.config.Config;
import com.valtenex.valtenex.core.TickScheduler;
import com.valtenex.valtenex.core.defs.DefsManager;
import com.valtenex.valtenex.core.defs.MechanicValueDefs;
import com.valtenex.valtenex.core.entity.construct.AbstractConstructEntity;
import com.valtenex.valtenex.core.entity.construct.HostileTargetManager;
import com.valtenex.valtenex.core.entity.construct.drone.DroneBullet;
import com.valtenex.valtenex.core.shield.DisableSystem;
import com.valtenex.valtenex.core.shield.type.ReflectShieldType;
import com.valtenex.valtenex.event.PlayerAttributesCalculatedEvent;
import com.valtenex.valtenex.network.packet.ProjectileScalePayload;
import com.valtenex.valtenex.storage.PlayerStoreUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.DragonFireball;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.entity.projectile.LlamaSpit;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ShulkerBullet;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.entity.projectile.windcharge.AbstractWindCharge;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * 防空炮弹道拦截。
 *
 * <ul>
 *     <li>炮塔子弹的扫描段与敌方投射物 AABB 相交时判定拦截，并移除该子弹；</li>
 *     <li>未被彻底摧毁时，逐步缩放投射物渲染尺寸并削弱弹体基础伤害与直接命中伤害；</li>
 *     <li>为开启防空模块的玩家的炮塔按距离优先选取来袭投射物作为目标。</li>
 * </ul>
 */
@EventBusSubscriber(modid = "valtenex")
public final class TurretCounterArtilleryManager {

    /**
     * Name of the special mechanic set that turns the feature on for an item, and the set under
     * which resolveValue looks up the four tuning keys below.
     */
    public static final String MECHANIC_SET = "turret_counter_artillery_items";
    /**
     * Tuning keys passed to resolveValue; onAttributesCalculated clamps each resolved value to a
     * floor before storing it.
     */
    public static final String KEY_INTERCEPT_EFFICIENCY = "intercept_efficiency";
    public static final String KEY_FALLBACK_PROJECTILE_DAMAGE = "fallback_projectile_damage";
    public static final String KEY_INTERCEPT_HITBOX_INFLATE = "intercept_hitbox_inflate";
    public static final String KEY_INTERCEPT_PRIORITY_RANGE = "intercept_priority_range";

    /** 被拦截投射物的渲染最小比例。 */
    private static final float MIN_RENDER_SCALE = 0.35f;

    /**
     * 拦截效率：每次命中对目标投射物累积的削减量为子弹伤害乘以该系数。
     */
    public static final double DEFAULT_INTERCEPT_EFFICIENCY = 3.0d;
    /** 无法得知投射物伤害时使用的预估伤害。 */
    public static final double DEFAULT_FALLBACK_PROJECTILE_DAMAGE = 2.0d;
    /**
     * Extra margin added to each projectile's bounding box for the exact hit test; the broad
     * search box adds a further 0.35 on top.
     */
    public static final double DEFAULT_INTERCEPT_HITBOX_INFLATE = 0.45d;
    /**
     * Preferred targeting radius; both targeting methods cap it by the turret's attackRange, so
     * the smaller of the two applies.
     */
    public static final double DEFAULT_INTERCEPT_PRIORITY_RANGE = 16.0d;

    /**
     * Owner UUID to clamped tuning values; an entry exists only while the owner has a qualifying
     * item, so its presence is the on/off switch.
     */
    private static final Map<UUID, CounterArtilleryParams> PLAYER_PARAMS = new ConcurrentHashMap<>();
    /**
     * Interception state keyed by entity id; entries go when the projectile is destroyed, leaves
     * the level, has its damage fully cancelled, or sits untouched for over 15 s.
     */
    private static final Map<Integer, ProjectileInterceptState> INTERCEPTED_PROJECTILES = new ConcurrentHashMap<>();
    /**
     * Per-class result of the reflective damage lookup; Optional.empty is cached as well, so a
     * class with no usable member is searched only once.
     */
    private static final Map<Class<?>, Optional<DamageAccessor>> REFLECTION_CACHE = new ConcurrentHashMap<>();

    private record CounterArtilleryParams(
            double efficiency,
            double fallbackDamage,
            double hitboxInflate,
            double priorityRange
    ) {}

    /**
     * Mutable per-projectile record shared by applyInterceptHit, the damage handler and the
     * explosion handler.
     */
    private static final class ProjectileInterceptState {
        /**
         * Damage estimate taken on the first hit only; every later ratio is measured against it.
         */
        final float initialDamage;
        /**
         * Arrow base damage captured on the first hit, so each rescale starts from the original
         * value and does not compound.
         */
        final double originalArrowBaseDamage;
        /**
         * True for arrows; their reduction goes through setBaseDamage, so the damage handler skips
         * them to avoid cutting twice.
         */
        final boolean arrowBaseDamageManaged;
        float accumulatedReduction;
        /**
         * Latest remaining fraction; the damage handler multiplies by it and the explosion handler
         * cancels at 0.01 or below.
         */
        float remainingRatio = 1.0f;
        /**
         * Last scale sent to clients, used to skip packets for changes of 0.01 or less.
         */
        float lastSentRenderScale = 1.0f;
        int hitCount = 0;
        /**
         * Refreshed on each hit; the scheduled cleanup drops the entry after 15 s without one.
         */
        long lastTouchMillis;

        ProjectileInterceptState(
                float initialDamage,
                double originalArrowBaseDamage,
                boolean arrowBaseDamageManaged
        ) {
            this.initialDamage = initialDamage;
            this.originalArrowBaseDamage = originalArrowBaseDamage;
            this.arrowBaseDamageManaged = arrowBaseDamageManaged;
            this.lastTouchMillis = System.currentTimeMillis();
        }
    }

    @FunctionalInterface
    private interface DamageAccessor {
        /**
         * Declared to throw Exception so reflective invoke or get failures reach the catch in
         * readDamageViaReflection.
         */
        double read(Projectile projectile) throws Exception;
    }

    private TurretCounterArtilleryManager() {}

    static {
        // Scheduled cleanup with interval 100: an entry last touched at 10_000 ms is removed once
        // the clock passes 25_000 ms.
        TickScheduler.register("turret_counter_artillery_cleanup", 100, () -> {
            long now = System.currentTimeMillis();
            INTERCEPTED_PROJECTILES.entrySet().removeIf(e ->
                    now - e.getValue().lastTouchMillis > 15_000L);
        });
    }

    @SubscribeEvent
    public static void onAttributesCalculated(PlayerAttributesCalculatedEvent event) {
        UUID playerUUID = event.getPlayerUUID();
        // Falls back to the current server when the event has no player; if both are null, only
        // the Config item check can enable the feature and resolveValue receives a null server.
        MinecraftServer server = event.getPlayer() != null
                ? event.getPlayer().getServer()
                : ServerLifecycleHooks.getCurrentServer();

        boolean enabled = false;
        // The first equipped, non-empty, not-disabled stack that passes either item check enables
        // the feature; later stacks are not examined.
        for (ItemStack stack : PlayerStoreUtils.getEquippedStacks(playerUUID)) {
            if (stack.isEmpty()) continue;
            if (DisableSystem.isItemDisabled(playerUUID, stack)) continue;
            Item item = stack.getItem();
            String itemId = BuiltInRegistries.ITEM.getKey(item).toString();
            if (Config.isTurretCounterArtilleryModuleItem(item)
                    || (server != null && DefsManager.getEffectiveSpecialMechanicSets(server, itemId)
                    .contains(MECHANIC_SET))) {
                enabled = true;
                break;
            }
        }

        if (enabled) {
            // Floors stop bad definitions from breaking interception: a resolved efficiency of 0
            // becomes 0.05, and a priority range of 2 becomes 4.
            double efficiency = Math.max(0.05d, resolveValue(server, playerUUID, KEY_INTERCEPT_EFFICIENCY, DEFAULT_INTERCEPT_EFFICIENCY));
            double fallbackDamage = Math.max(0.5d, resolveValue(server, playerUUID, KEY_FALLBACK_PROJECTILE_DAMAGE, DEFAULT_FALLBACK_PROJECTILE_DAMAGE));
            double hitboxInflate = Math.max(0.15d, resolveValue(server, playerUUID, KEY_INTERCEPT_HITBOX_INFLATE, DEFAULT_INTERCEPT_HITBOX_INFLATE));
            double priorityRange = Math.max(4.0d, resolveValue(server, playerUUID, KEY_INTERCEPT_PRIORITY_RANGE, DEFAULT_INTERCEPT_PRIORITY_RANGE));
            // The whole record is replaced on each recalculation, so callers always see one
            // consistent set of values.
            PLAYER_PARAMS.put(playerUUID, new CounterArtilleryParams(efficiency, fallbackDamage, hitboxInflate, priorityRange));
        } else {
            // Removing the entry switches off interception and targeting for every turret this
            // player owns.
            PLAYER_PARAMS.remove(playerUUID);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        PLAYER_PARAMS.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        // Only server-side removals clear state, so a client copy leaving the level does not drop
        // the server's record.
        if (!event.getLevel().isClientSide()) {
            INTERCEPTED_PROJECTILES.remove(event.getEntity().getId());
        }
    }

    public static boolean hasCounterArtillery(@Nullable UUID playerUUID) {
        return playerUUID != null && PLAYER_PARAMS.containsKey(playerUUID);
    }

    /**
     * 判断某投射物是否为炮塔弹道拦截候选目标。
     * <p>已被防空拦截过的投射物仍为候选。</p>
     */
    public static boolean isInterceptableEnemyProjectile(
            Projectile projectile,
            TurretConstructEntity turret,
            @Nullable Player ownerPlayer
    ) {
        if (projectile == null || !projectile.isAlive() || projectile.isRemoved()) {
            return false;
        }
        // Drone bullets and turret missiles are excluded, so turrets never aim at their own kind
        // of ammunition.
        if (projectile instanceof DroneBullet
                || projectile instanceof TurretMissileEntity) {
            return false;
        }
        if (ReflectShieldType.isReflectedProjectileEntity(projectile)) {
            return false;
        }

        // Arrows stuck in the ground are excluded; they are no longer incoming.
        if (projectile instanceof AbstractArrow arrow && arrow.onGround()) {
            return false;
        }
        // A projectile older than 5 ticks moving under 0.01 blocks per tick (speed squared below
        // 1e-4) is treated as stationary; newly spawned ones still pass.
        if (projectile.getDeltaMovement().lengthSqr() < 1.0E-4 && projectile.tickCount > 5) {
            return false;
        }

        Entity shooter = projectile.getOwner();
        if (shooter == turret) {
            return false;
        }

        // With a player owner, the owner's own shots and shots from the owner's constructs are
        // excluded; a living shooter counts only if HostileTargetManager says it should attack the
        // owner, and any other shooter counts.
        if (ownerPlayer != null) {
            if (shooter == ownerPlayer) {
                return false;
            }
            if (shooter instanceof AbstractConstructEntity construct
                    && ownerPlayer.getUUID().equals(construct.getOwnerUUID())) {
                return false;
            }
            if (shooter instanceof LivingEntity livingShooter) {
                return HostileTargetManager.shouldAttackPlayer(livingShooter, ownerPlayer);
            }
            return true;
        }

        // Without a player owner, only projectiles with no shooter or a non-player shooter count.
        return shooter == null || !(shooter instanceof Player);
    }

    /**
     * 用子弹扫描段与投射物 AABB 检测，命中后对投射物应用拦截并移除子弹。
     */
    public static boolean tryInterceptOnBulletPath(
            DroneBullet bullet,
            Vec3 currentPos,
            Vec3 nextPos
    ) {
        Entity shooter = bullet.getOwner();
        // Only bullets fired by a turret can intercept, and only when that turret's owner has
        // parameters.
        if (!(shooter instanceof TurretConstructEntity turret)) {
            return false;
        }

        UUID ownerUUID = turret.getOwnerUUID();
        CounterArtilleryParams params = ownerUUID != null ? PLAYER_PARAMS.get(ownerUUID) : null;
        if (params == null) {
            return false;
        }

        Player ownerPlayer = turret.getOwner() instanceof Player p ? p : null;
        double inflate = params.hitboxInflate();
        // Broad phase: the box spanning the bullet's step, widened by inflate plus 0.35 (0.8 with
        // the default inflate), only gathers candidates; the exact test is below.
        AABB sweepBox = new AABB(currentPos, nextPos).inflate(inflate + 0.35);

        List<Projectile> candidates = bullet.level().getEntitiesOfClass(
                Projectile.class,
                sweepBox,
                proj -> isInterceptableEnemyProjectile(proj, turret, ownerPlayer)
        );
        if (candidates.isEmpty()) {
            return false;
        }

        Projectile closest = null;
        Vec3 closestHitPos = null;
        double closestDistSqr = Double.MAX_VALUE;

        for (Projectile proj : candidates) {
            AABB box = proj.getBoundingBox().inflate(inflate);
            // A bullet starting inside the inflated box hits at currentPos at distance 0;
            // otherwise the segment is clipped against the box.
            Optional<Vec3> clip = box.contains(currentPos)
                    ? Optional.of(currentPos)
                    : box.clip(currentPos, nextPos);
            if (clip.isPresent()) {
                double hitDistSqr = currentPos.distanceToSqr(clip.get());
                // The hit nearest the start of the step wins, so one bullet affects at most one
                // projectile.
                if (hitDistSqr < closestDistSqr) {
                    closestDistSqr = hitDistSqr;
                    closest = proj;
                    closestHitPos = clip.get();
                }
            }
        }

        if (closest == null) {
            return false;
        }

        applyInterceptHit(closest, bullet.getDamage(), params, closestHitPos);
        // The bullet is consumed by the hit; returning true tells the caller not to continue its
        // own movement or impact handling.
        bullet.discard();
        return true;
    }

    /**
     * 选点阶段二次校验：目标仍可拦截、在优先拦截距离内且朝主人或炮塔飞来（或已靠近主人）时返回 true。
     */
    public static boolean isStillValidPriorityProjectile(
            @Nullable Projectile proj,
            TurretConstructEntity turret,
            LivingEntity owner,
            Vec3 pivot,
            float attackRange
    ) {
        if (proj == null) {
            return false;
        }
        UUID ownerUUID = turret.getOwnerUUID();
        CounterArtilleryParams params = ownerUUID != null ? PLAYER_PARAMS.get(ownerUUID) : null;
        if (params == null) {
            return false;
        }

        Player ownerPlayer = owner instanceof Player p ? p : null;
        if (!isInterceptableEnemyProjectile(proj, turret, ownerPlayer)) {
            return false;
        }

        // Uses the same capped range and pitch test as acquirePriorityProjectileTarget, so a
        // target stays valid under the rules that selected it.
        double priorityRange = Math.min(attackRange, params.priorityRange());
        Vec3 pos = proj.position();
        if (pivot.distanceToSqr(pos) > priorityRange * priorityRange
                || !TurretAimMath.isWithinPitchLimit(pivot, pos)) {
            return false;
        }

        Vec3 ownerCenter = owner.position().add(0, owner.getBbHeight() * 0.5, 0);
        Vec3 vel = proj.getDeltaMovement();
        // A positive dot product means the velocity has a component toward that point, even when
        // the projectile will miss it.
        boolean approachingOwner = vel.dot(ownerCenter.subtract(pos)) > 0;
        boolean approachingTurret = vel.dot(pivot.subtract(pos)) > 0;
        // Within 6 blocks of the owner's centre (36 is 6 squared), a projectile stays valid even
        // while moving away.
        return approachingOwner || approachingTurret || ownerCenter.distanceToSqr(pos) <= 36.0d;
    }

    /**
     * 在攻击范围内为防空炮寻找最值得消耗弹药的来袭投射物。
     */
    @Nullable
    public static Projectile acquirePriorityProjectileTarget(
            TurretConstructEntity turret,
            LivingEntity owner,
            Vec3 pivot,
            float attackRange
    ) {
        UUID ownerUUID = turret.getOwnerUUID();
        CounterArtilleryParams params = ownerUUID != null ? PLAYER_PARAMS.get(ownerUUID) : null;
        if (params == null) {
            return null;
        }

        double priorityRange = Math.min(attackRange, params.priorityRange());
        Player ownerPlayer = owner instanceof Player p ? p : null;
        // Cube search box; the loop below narrows it to a sphere of priorityRange around the
        // pivot.
        AABB searchBox = new AABB(
                pivot.x - priorityRange,
                pivot.y - priorityRange,
                pivot.z - priorityRange,
                pivot.x + priorityRange,
                pivot.y + priorityRange,
                pivot.z + priorityRange
        );

        List<Projectile> candidates = turret.level().getEntitiesOfClass(
                Projectile.class,
                searchBox,
                proj -> isInterceptableEnemyProjectile(proj, turret, ownerPlayer)
        );
        if (candidates.isEmpty()) {
            return null;
        }

        Projectile best = null;
        double bestScore = Double.MAX_VALUE;
        Vec3 ownerCenter = owner.position().add(0, owner.getBbHeight() * 0.5, 0);

        for (Projectile proj : candidates) {
            Vec3 pos = proj.position();
            double distToTurretSqr = pivot.distanceToSqr(pos);
            if (distToTurretSqr > priorityRange * priorityRange) {
                continue;
            }
            if (!TurretAimMath.isWithinPitchLimit(pivot, pos)) {
                continue;
            }

            Vec3 vel = proj.getDeltaMovement();
            boolean approachingOwner = vel.dot(ownerCenter.subtract(pos)) > 0;
            boolean approachingTurret = vel.dot(pivot.subtract(pos)) > 0;
            double distToOwner = ownerCenter.distanceTo(pos);
            // Skips projectiles heading toward neither the owner nor the turret unless they are
            // within 6 blocks of the owner.
            if (!approachingOwner && !approachingTurret && distToOwner > 6.0d) {
                continue;
            }

            // Lower score is better: nearest distance to owner or turret, cut to 65% when heading
            // at the owner. A projectile 10 blocks away approaching the owner scores 6.5 and beats
            // one 8 away approaching only the turret.
            double score = Math.min(distToOwner, Math.sqrt(distToTurretSqr));
            if (approachingOwner) {
                score *= 0.65d;
            }
            if (score < bestScore) {
                bestScore = score;
                best = proj;
            }
        }

        return best;
    }

    /**
     * 对弹体应用一次拦截：按 {@code bulletDamage * intercept_efficiency} 累积削减，
     * 渲染逐步缩小；判定为摧毁时才真正 discard。
     */
    private static void applyInterceptHit(
            Projectile targetProj,
            float bulletDamage,
            CounterArtilleryParams params,
            Vec3 hitPos
    ) {
        // Reduction per hit, floored at 0.05: bullet damage 2 with efficiency 3 adds 6.
        float reduction = (float) Math.max(0.05d, bulletDamage * params.efficiency());

        // State and its damage snapshots are created only on the first hit of this projectile;
        // later hits reuse them.
        ProjectileInterceptState state = INTERCEPTED_PROJECTILES.computeIfAbsent(
                targetProj.getId(),
                id -> {
                    float initialDamage = resolveProjectileInitialDamage(targetProj, (float) params.fallbackDamage());
                    if (targetProj instanceof AbstractArrow arrow) {
                        return new ProjectileInterceptState(
                                initialDamage,
                                arrow.getBaseDamage(),
                                true
                        );
                    }
                    return new ProjectileInterceptState(initialDamage, 0.0d, false);
                }
        );

        state.accumulatedReduction += reduction;
        state.hitCount++;
        state.lastTouchMillis = System.currentTimeMillis();

        // TurretAimMath decides, from the initial damage, total reduction and the 0.35 minimum
        // scale, whether the projectile is destroyed, its remaining ratio and its render scale.
        TurretAimMath.InterceptOutcome outcome = TurretAimMath.computeCounterArtilleryIntercept(
                state.initialDamage,
                state.accumulatedReduction,
                MIN_RENDER_SCALE
        );
        state.remainingRatio = outcome.remainingRatio();

        Level level = targetProj.level();
        if (outcome.destroyed()) {
            // State is removed before discard, so no later damage or explosion handling finds it.
            INTERCEPTED_PROJECTILES.remove(targetProj.getId());
            targetProj.discard();
            if (level instanceof ServerLevel serverLevel) {
                serverLevel.sendParticles(
                        ParticleTypes.CRIT,
                        hitPos.x, hitPos.y, hitPos.z,
                        8, 0.15, 0.15, 0.15, 0.12);
                serverLevel.sendParticles(
                        ParticleTypes.POOF,
                        hitPos.x, hitPos.y, hitPos.z,
                        3, 0.08, 0.08, 0.08, 0.03);
                serverLevel.playSound(null, hitPos.x, hitPos.y, hitPos.z,
                        SoundEvents.SHIELD_BLOCK, SoundSource.NEUTRAL, 0.35f, 1.65f);
            }
            return;
        }

        // Rescales from the saved original, e.g. original 2.0 with ratio 0.5 gives 1.0, however
        // many hits came before.
        if (state.arrowBaseDamageManaged && targetProj instanceof AbstractArrow arrow) {
            arrow.setBaseDamage(Math.max(0.0d, state.originalArrowBaseDamage * outcome.remainingRatio()));
        }

        // Clients tracking the projectile get a new scale only when it moves by more than 0.01,
        // which limits packets during rapid hits.
        if (Math.abs(outcome.renderScale() - state.lastSentRenderScale) > 0.01f) {
            state.lastSentRenderScale = outcome.renderScale();
            PacketDistributor.sendToPlayersTrackingEntity(
                    targetProj,
                    new ProjectileScalePayload(targetProj.getId(), outcome.renderScale()));
        }

        if (level instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(
                    ParticleTypes.ELECTRIC_SPARK,
                    hitPos.x, hitPos.y, hitPos.z,
                    4, 0.08, 0.08, 0.08, 0.06);
        }
    }

    /** 读取投射物基础伤害/预估命中伤害，供按比例衰减复用。 */
    private static float resolveProjectileInitialDamage(Projectile projectile, float fallback) {
        // Arrows get an expected hit damage from base damage, current speed and crit flag rather
        // than their raw base damage.
        if (projectile instanceof AbstractArrow arrow) {
            return TurretAimMath.computeArrowExpectedDamage(
                    arrow.getBaseDamage(),
                    arrow.getDeltaMovement().length(),
                    arrow.isCritArrow());
        }
        // Fixed estimates for these vanilla projectile types.
        if (projectile instanceof WitherSkull) {
            return 8.0f;
        }
        if (projectile instanceof LargeFireball) {
            return 6.0f;
        }
        if (projectile instanceof SmallFireball) {
            return 5.0f;
        }
        if (projectile instanceof ShulkerBullet) {
            return 4.0f;
        }
        if (projectile instanceof LlamaSpit) {
            return 1.0f;
        }
        // These types use the configured fallback directly and skip reflection.
        if (projectile instanceof DragonFireball
                || projectile instanceof AbstractWindCharge
                || projectile instanceof ThrownPotion) {
            return fallback;
        }

        // Any other type tries reflection; a result of 0.05 or less falls back.
        float reflected = readDamageViaReflection(projectile);
        if (reflected > 0.05f) {
            return reflected;
        }
        return fallback;
    }

    private static float readDamageViaReflection(Projectile projectile) {
        Class<?> cls = projectile.getClass();
        // Looked up once per projectile class through REFLECTION_CACHE.
        Optional<DamageAccessor> accessor = REFLECTION_CACHE.computeIfAbsent(cls, TurretCounterArtilleryManager::findDamageAccessor);
        if (accessor.isEmpty()) {
            return -1f;
        }

        double value;
        try {
            value = accessor.get().read(projectile);
            // Rejects non-finite values and anything outside (0.05, 100000) with -1, which the
            // caller treats as no value.
            if (!Double.isFinite(value) || value <= 0.05d || value >= 100000.0d) {
                return -1f;
            }
        } catch (Throwable ignored) {
            return -1f;
        }

        return (float) value;
    }

    private static Optional<DamageAccessor> findDamageAccessor(Class<?> cls) {
        // Tried in order via getMethod, so only public no-argument methods, including inherited
        // ones, are found.
        String[] methodNames = {"getDamage", "getBaseDamage", "getAttackDamage", "damage"};
        for (String name : methodNames) {
            try {
                Method m = cls.getMethod(name);
                Class<?> ret = m.getReturnType();
                // Non-numeric return types are skipped and the next name is tried.
                if (ret != float.class && ret != double.class && ret != int.class && !Number.class.isAssignableFrom(ret)) {
                    continue;
                }
                m.setAccessible(true);
                // invoke boxes primitive returns, so the cast to Number covers float, double, int
                // and Number types alike.
                return Optional.of(p -> ((Number) m.invoke(p)).doubleValue());
            } catch (NoSuchMethodException ignored) {
                // try next
            } catch (Throwable ignored) {
                // try next
            }
        }

        String[] fieldNames = {"damage", "baseDamage", "attackDamage", "projectileDamage", "dmg"};
        // Fields of any visibility are searched from the concrete class upward, stopping before
        // Entity; each class is checked for all five names before moving to its superclass.
        for (Class<?> cur = cls; cur != null && cur != Entity.class && cur != Object.class; cur = cur.getSuperclass()) {
            for (String name : fieldNames) {
                try {
                    Field f = cur.getDeclaredField(name);
                    Class<?> type = f.getType();
                    if (type != float.class && type != double.class && type != int.class && !Number.class.isAssignableFrom(type)) {
                        continue;
                    }
                    f.setAccessible(true);
                    return Optional.of(p -> ((Number) f.get(p)).doubleValue());
                } catch (NoSuchFieldException ignored) {
                    // try next
                } catch (Throwable ignored) {
                    // try next
                }
            }
        }

        // Empty is cached, so readDamageViaReflection returns -1 for this class from then on
        // without searching again.
        return Optional.empty();
    }

    /**
     * 对被拦截过的非箭矢投射物按累计削减降低直接命中伤害；削减殆尽时取消事件并移除弹体。
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingIncomingDamageHighest(LivingIncomingDamageEvent event) {
        Entity direct = event.getSource().getDirectEntity();
        ProjectileInterceptState state = direct != null
                ? INTERCEPTED_PROJECTILES.get(direct.getId())
                : null;
        // Arrows are skipped because their base damage was already scaled in applyInterceptHit.
        if (state == null || state.arrowBaseDamageManaged) {
            return;
        }

        float originalDamage = event.getAmount();
        if (originalDamage <= 0.0f) {
            return;
        }

        // The stricter of two cuts applies. Original 10 with total reduction 3 and ratio 0.4 gives
        // min(7, 4) = 4; original 5 with the same state gives min(2, 2) = 2.
        float bySub = Math.max(0.0f, originalDamage - state.accumulatedReduction);
        float byRatio = originalDamage * state.remainingRatio;
        float finalDamage = Math.min(bySub, byRatio);
        // At 0.01 or less the hit is cancelled, the projectile is discarded if still alive, and
        // its state is dropped.
        if (finalDamage <= 0.01f) {
            event.setCanceled(true);
            if (direct.isAlive()) {
                direct.discard();
            }
            INTERCEPTED_PROJECTILES.remove(direct.getId());
        } else {
            event.setAmount(finalDamage);
        }
    }

    /**
     * 爆炸事件：若投射物已彻底拦截则整段取消，防止 intercepted 弹体爆炸。
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onExplosionStart(ExplosionEvent.Start event) {
        Entity direct = event.getExplosion().getDirectSourceEntity();
        if (direct != null) {
            ProjectileInterceptState state = INTERCEPTED_PROJECTILES.get(direct.getId());
            // Cancels only explosions whose direct source still has a state with ratio 0.01 or
            // less; partly reduced projectiles still explode.
            if (state != null && state.remainingRatio <= 0.01f) {
                event.setCanceled(true);
            }
        }
    }

    private static double resolveValue(
            @Nullable MinecraftServer server,
            UUID playerUUID,
            String key,
            double fallback
    ) {
        // The hard-coded fallback is used only when MechanicValueDefs has no default for the key;
        // DefsManager then resolves the player's value over that default.
        return DefsManager.resolveMechanicValue(
                server,
                playerUUID,
                MECHANIC_SET,
                key,
                MechanicValueDefs.defaultValueOf(MECHANIC_SET, key, fallback)
        );
    }
}
