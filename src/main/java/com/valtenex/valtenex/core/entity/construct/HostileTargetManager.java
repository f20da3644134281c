package com.valtenex.valtenex.core.entity.construct;

import com.valtenex.valtenex.core.defs.ThreatExclusions;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;

/**
 * 敌对判定：玩家构装体攻击谁。
 */
public final class HostileTargetManager {

    private HostileTargetManager() {}

    /**
     * True for hostile mobs and for mobs targeting the owner; entity types in the
     * {@code threat_excluded_entities} set never count. Callers have already ruled out players.
     */
    public static boolean shouldAttackPlayer(LivingEntity target, Player owner) {
        // Checked first so an excluded type is never attacked, even when it targets the owner.
        if (ThreatExclusions.contains(target.getType())) {
            return false;
        }
        // Compares by identity: only a mob whose current target is this owner counts.
        return target instanceof Enemy || target instanceof Mob mob && mob.getTarget() == owner;
    }
}
