package com.valtenex.valtenex.core.explosion;

import com.valtenex.valtenex.core.projectile.MultipartHitScan;
import com.valtenex.valtenex.network.packet.SimulatedExplosionPayload;
import com.valtenex.valtenex.valtenex;

import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 模拟爆炸：只伤害实体、不破坏方块的爆炸。
 *
 * <p>Every living entity that {@code canHit} accepts, other than the owner, with a hitbox centre
 * within the radius takes the damage scaled by distance: full at the centre, falling linearly to
 * {@code edgeDamageRatio} at the edge. With knockback on, targets are pushed away from the centre
 * by the same falloff. Players within {@link #FX_RANGE} blocks are sent the flash.
 */
public final class SimulatedExplosion {

    /**
     * Compared squared against each player's position: 96 blocks from the centre.
     */
    private static final double FX_RANGE = 96.0D;

    private SimulatedExplosion() {}

    /** Returns the number of entities damaged. */
    public static int execute(Level level, Vec3 center, double radius, float damage, DamageSource source,
                              Predicate<Entity> canHit, boolean knockback, @Nullable Player owner,
                              double edgeDamageRatio, String tag) {
        // On the client nothing happens and 0 is returned.
        if (!(level instanceof ServerLevel serverLevel)) {
            return 0;
        }
        double radiusSqr = radius * radius;
        // The box only narrows the search. The hitbox-centre test makes the area a sphere.
        List<MultipartHitScan.Hit> hits = MultipartHitScan.collectInRegion(
                serverLevel,
                new AABB(center, center).inflate(radius),
                center,
                entity -> entity != owner && canHit.test(entity),
                box -> box.getCenter().distanceToSqr(center) <= radiusSqr,
                false);
        for (MultipartHitScan.Hit hit : hits) {
            LivingEntity target = hit.target();
            Vec3 offset = hit.hitbox().getBoundingBox().getCenter().subtract(center);
            // 1 at the centre down to edgeDamageRatio at the radius.
            double falloff = 1.0D - Math.min(1.0D, offset.length() / radius) * (1.0D - edgeDamageRatio);
            // radius must be positive; at zero the distance ratio is not a number. Example: radius
            // 4, edge ratio 0.25, distance 2 gives 1 - 0.5 * 0.75 = 0.625, so damage 10 deals
            // 6.25.
            hit.hitbox().hurt(source, (float) (damage * falloff));
            // An offset under about 0.001 blocks has no usable direction, so a target at the
            // centre is not pushed.
            if (knockback && offset.lengthSqr() > 1.0E-6D) {
                Vec3 push = offset.normalize().scale(0.6D * falloff);
                // A horizontal push of 0.6 times the falloff, with half the vertical share plus a
                // 0.1 lift.
                target.push(push.x, 0.1D + push.y * 0.5D, push.z);
                // Makes the velocity change reach the client.
                target.hurtMarked = true;
            }
        }
        // A null player means nobody is excluded from hearing it.
        serverLevel.playSound(null, center.x, center.y, center.z, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.NEUTRAL, 0.8F, 1.2F);
        SimulatedExplosionPayload flash = new SimulatedExplosionPayload(center, (float) radius);
        for (ServerPlayer player : serverLevel.players()) {
            if (player.position().distanceToSqr(center) <= FX_RANGE * FX_RANGE) {
                PacketDistributor.sendToPlayer(player, flash);
            }
        }
        // tag is used only in this log line.
        valtenex.LOGGER.debug("Simulated explosion {} at {} hit {} entities", tag, center, hits.size());
        // Counts every collected hit, whether or not hurt() applied damage.
        return hits.size();
    }
}
