package com.valtenex.valtenex.core.attack_mode.charged_attack;

import com.valtenex.valtenex.core.entity.construct.AbstractConstructEntity;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 蓄力挥砍：准星目标、剑类判定、按蓄力放大的环身横扫，以及沿视线对非生物目标的射线伤害。
 * Damage is the player's attack damage times (1 + charge).
 */
public final class ChargedAttackSweepHandler {
    public static final double SWEEP_BASE_RADIUS = 2.0D;
    /**
     * The sweep radius is 2 + 2 * charge: 2 blocks uncharged, 3 at half charge and 4 at full
     * charge.
     */
    public static final double SWEEP_RADIUS_PER_CHARGE = 2.0D;
    /** Hitboxes are widened by this much for the crosshair ray. */
    private static final double PICK_INFLATE = 0.3D;

    private ChargedAttackSweepHandler() {
    }

    /** The nearest entity the crosshair points at within reach; only living ones unless {@code includeNonLiving}. */
    @Nullable
    public static Entity findTargetInCrosshair(ServerPlayer player, boolean includeNonLiving) {
        Entity best = null;
        double bestDist = Double.MAX_VALUE;
        for (Entity entity : alongRay(player)) {
            if (entity instanceof LivingEntity || includeNonLiving) {
                // This is a squared distance to the player's position, so the closest candidate on
                // the ray wins.
                double dist = entity.distanceToSqr(player);
                if (dist < bestDist) {
                    best = entity;
                    bestDist = dist;
                }
            }
        }
        return best;
    }

    public static boolean isSwordItem(ItemStack stack) {
        return stack.getItem() instanceof SwordItem;
    }

    /** Hits every living entity within the charge-scaled radius, except the player and its own constructs. */
    public static void executeChargedSweepAttack(ServerPlayer player, double charge) {
        double radius = SWEEP_BASE_RADIUS + SWEEP_RADIUS_PER_CHARGE * charge;
        float damage = damage(player, charge);
        DamageSource source = player.damageSources().playerAttack(player);
        List<LivingEntity> targets = player.level().getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(radius),
                e -> e != player && e.isAlive() && e.distanceToSqr(player) <= radius * radius
                        && !(e instanceof AbstractConstructEntity c && player.getUUID().equals(c.getOwnerUUID())));
        for (LivingEntity target : targets) {
            target.hurt(source, damage);
        }
    }

    /** Non-living entities on the look ray within reach (meteors, vehicles...) take the charged damage. */
    public static void damageNonLivingTargetsAlongRaycast(ServerPlayer player, double charge) {
        float damage = damage(player, charge);
        DamageSource source = player.damageSources().playerAttack(player);
        for (Entity entity : alongRay(player)) {
            if (!(entity instanceof LivingEntity)) {
                entity.hurt(source, damage);
            }
        }
    }

    private static float damage(ServerPlayer player, double charge) {
        // Damage is attack damage times (1 + charge), so 6 attack damage at full charge deals 12.
        return (float) (player.getAttributeValue(Attributes.ATTACK_DAMAGE) * (1.0D + charge));
    }

    /** Pickable entities (living ones alive) whose widened box the look ray within reach crosses. */
    private static List<Entity> alongRay(ServerPlayer player) {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(player.entityInteractionRange()));
        // The search box spans eye to ray end, widened by 1, and excludes the player. Each
        // candidate is then tested against its own widened box.
        return player.level().getEntities(player, new AABB(eye, end).inflate(1.0D), entity -> {
            // Living entities count only while alive, and non-living ones only when pickable.
            if (entity instanceof LivingEntity living ? !living.isAlive() : !entity.isPickable()) {
                return false;
            }
            AABB box = entity.getBoundingBox().inflate(PICK_INFLATE);
            // contains(eye) keeps an entity whose widened box already encloses the eye, where clip
            // finds no entry point.
            return box.clip(eye, end).isPresent() || box.contains(eye);
        });
    }
}
