// Stand-in for net.minecraft.world.entity.monster.Zombie (Minecraft 1.21.1), not the game's code: walks to the nearest player in follow range and hits it in reach.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    private int attackCooldown;

    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // The game's zombie also has armour 2 and a reinforcements chance, which are left out
        // here.
        return Monster.createMobAttributes().add(Attributes.FOLLOW_RANGE, 35.0D).add(Attributes.MOVEMENT_SPEED, 0.23D)
                .add(Attributes.ATTACK_DAMAGE, 3.0D);
    }

    @Override
    protected void serverAiStep() {
        double range = getAttributeValue(Attributes.FOLLOW_RANGE);
        LivingEntity target = getTarget();
        if (target == null || !target.isAlive() || target.distanceToSqr(this) > range * range) {
            target = level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(range),
                    p -> p.isAlive() && !p.isSpectator() && !p.isCreative()).stream()
                    .min((a, b) -> Double.compare(a.distanceToSqr(this), b.distanceToSqr(this))).orElse(null);
            setTarget(target);
        }
        if (attackCooldown > 0) attackCooldown--;
        zza = 0.0F;
        if (target != null) {
            lookControl.setLookAt(target);
            setYRot((float) Math.toDegrees(Math.atan2(target.getZ() - getZ(), target.getX() - getX())) - 90.0F);
            yBodyRot = getYRot();
            if (distanceToSqr(target) > 2.0D * 2.0D) {
                zza = 1.0F;
            } else if (attackCooldown == 0) {
                target.hurt(damageSources().mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
                attackCooldown = 20;
            }
        }
        super.serverAiStep();
    }
}
