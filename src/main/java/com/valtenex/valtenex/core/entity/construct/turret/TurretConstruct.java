/*
 * Turret construct that, on the server only, places a turret entity just in front of its owner and
 * produces saved data carrying the instance key and the owner's current variant flags. Both
 * createData and spawnEntity look up those flags in TurretVariantManager by the owner's UUID.
 * spawnEntity also records the new entity's UUID and registers the entity with ConstructManager
 * under the owner and construct id.
 */
package com.valtenex.valtenex.core.entity.construct.turret;

import com.valtenex.valtenex.core.entity.construct.AbstractConstruct;
import com.valtenex.valtenex.core.entity.construct.ConstructData;
import com.valtenex.valtenex.core.entity.construct.ConstructManager;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * 炮台构装体
 */
public class TurretConstruct extends AbstractConstruct {
    
    @Nullable
    private final String instanceKey;
    
    public TurretConstruct(String constructId, LivingEntity owner, double maxHealth) {
        // Turrets built this way have no instance key.
        this(constructId, owner, maxHealth, null);
    }
    
    public TurretConstruct(String constructId, LivingEntity owner, double maxHealth, @Nullable String instanceKey) {
        super(constructId, owner, maxHealth);
        this.instanceKey = instanceKey;
    }
    
    @Nullable
    public String getInstanceKey() {
        return instanceKey;
    }
    
    @Override
    public ConstructData createData(UUID entityUUID) {
        TurretConstructData data = new TurretConstructData(constructId, entityUUID, maxHealth);
        data.setInstanceKey(instanceKey);
        // Without an owner the data keeps its default flags of 0.
        if (owner != null) {
            data.setVariantFlags(TurretVariantManager.getVariantFlags(owner.getUUID()));
        }
        return data;
    }

    @Override
    protected void spawnEntity() {
        Level level = owner.level();
        // On the client nothing is spawned and entityUUID stays unchanged.
        if (level.isClientSide) return;

        TurretConstructEntity turret = new TurretConstructEntity(level, owner.getUUID(), this);
        turret.setVariantFlags(TurretVariantManager.getVariantFlags(owner.getUUID()));

        float ownerYaw = owner.getYRot();
        double yawRad = Math.toRadians(ownerYaw);
        // Horizontal facing from yaw: 0 degrees gives (0, 0, 1), 90 degrees gives (-1, 0, 0).
        Vec3 forward = new Vec3(-Math.sin(yawRad), 0.0, Math.cos(yawRad));
        // 1.2 blocks ahead of the owner and 1 block up.
        Vec3 spawnPos = owner.position().add(forward.scale(1.2)).add(0.0, 1.0, 0.0);

        turret.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
        turret.setYRot(ownerYaw);
        turret.setXRot(0.0f);
        turret.setYHeadRot(ownerYaw);
        turret.yBodyRot = ownerYaw;
        turret.yHeadRot = ownerYaw;

        // Attributes are refreshed before health is set, so the turret starts at the maximum that
        // its variant flags give.
        turret.refreshConstructAttributes();
        turret.setHealth(turret.getMaxHealth());

        level.addFreshEntity(turret);
        // The UUID is taken from the spawned entity so the construct can find it later.
        this.entityUUID = turret.getUUID();

        ConstructManager.getInstance().registerConstructEntity(owner.getUUID(), constructId, turret);
    }
}
