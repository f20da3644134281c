/*
 * Gives an owned floating drone its server-side behaviour. Each tick runs the inherited tick
 * first, then stops on the client. Every 20 ticks it checks its manager registration, which may
 * remove it. On the same ticks, if the owner is a Player, it picks the nearest valid target and
 * passes a mid-height-to-mid-height aim vector and its ATTACK_DAMAGE to DroneBeamManager. The
 * commander flag lives only in this object and in the save tag under "commander".
 */
package com.valtenex.valtenex.core.entity.construct.drone;

import com.valtenex.valtenex.core.entity.construct.AbstractConstructEntity;
import com.valtenex.valtenex.core.entity.construct.ConstructData;
import com.valtenex.valtenex.core.entity.construct.HostileTargetManager;

import java.util.Comparator;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * 无人机构装体：主人拥有的浮空无人机，每 {@link #FIRE_INTERVAL_TICKS} 向射程内最近的敌对目标
 * 发射光束（{@link DroneBeamManager#fireBeam}）；指挥官无人机的光束附加易伤。
 */
public class DroneConstructEntity extends AbstractConstructEntity {
    public static final String TYPE_ID = "drone";
    /**
     * Equal to the registration-check period, so both run on the same ticks and the check always
     * comes first.
     */
    public static final int FIRE_INTERVAL_TICKS = 20;

    /**
     * Starts false; only the setter and readTypeSpecificSaveData change it.
     */
    private boolean commander;

    public DroneConstructEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Turns off gravity so the drone holds its height instead of falling.
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.ATTACK_DAMAGE, 1.0D);
    }

    public boolean isCommanderDrone() {
        return this.commander;
    }

    public void setCommanderDrone(boolean commander) {
        this.commander = commander;
    }

    @Override
    public void tick() {
        super.tick();
        // Targeting and firing happen only on the server, and the pattern binding supplies the
        // ServerLevel that fireBeam needs.
        if (!(this.level() instanceof ServerLevel level)) {
            return;
        }
        if (this.tickCount % 20 == 0) {
            this.checkManagerRegistration();
            // checkManagerRegistration can discard the drone, so a removed drone must not go on to
            // fire this tick.
            if (this.isRemoved()) {
                return;
            }
        }
        // Fires on ticks 0, 20, 40 and so on; a drone whose owner is missing or not a Player never
        // fires.
        if (this.tickCount % FIRE_INTERVAL_TICKS == 0 && this.getOwner() instanceof Player owner) {
            LivingEntity target = this.findTarget(owner);
            if (target != null) {
                Vec3 start = this.position().add(0.0D, this.getBbHeight() / 2.0D, 0.0D);
                // The aim is left unnormalised. For example, a drone at y 64 with height 0.6
                // starts at 64.3, and a target at y 64 with height 1.95 is aimed at 64.975, giving
                // an aim y of 0.675.
                Vec3 aim = target.position().add(0.0D, target.getBbHeight() / 2.0D, 0.0D).subtract(start);
                DroneBeamManager.fireBeam(level, this, start, aim,
                        (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE), owner.getUUID());
            }
        }
    }

    /** The nearest hostile in beam range; never a player or one of the owner's constructs. */
    @Nullable
    private LivingEntity findTarget(Player owner) {
        double range = DroneBeamManager.BEAM_LENGTH;
        // The box is inflated by the full range, so its corners reach beyond a sphere of that
        // radius. The squared-distance test trims the result to the sphere. An empty result gives
        // null.
        return this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(range),
                        e -> e.isAlive() && !(e instanceof Player) && !this.isOwnConstruct(e, owner.getUUID())
                                && this.distanceToSqr(e) <= range * range
                                && HostileTargetManager.shouldAttackPlayer(e, owner))
                .stream()
                .min(Comparator.comparingDouble(this::distanceToSqr))
                .orElse(null);
    }

    @Override
    public String getConstructTypeId() {
        return TYPE_ID;
    }

    @Override
    protected ConstructData createConstructDataForRegistration(ServerPlayer ownerPlayer) {
        // Registers with base max health rather than current health.
        return new ConstructData(TYPE_ID, this.getUUID(), this.getBaseMaxHealth());
    }

    @Override
    protected void addTypeSpecificSaveData(CompoundTag tag) {
        tag.putBoolean("commander", this.commander);
    }

    @Override
    protected void readTypeSpecificSaveData(CompoundTag tag) {
        // A tag without the key reads as false, so older saves load as non-commander drones.
        this.commander = tag.getBoolean("commander");
    }
}
