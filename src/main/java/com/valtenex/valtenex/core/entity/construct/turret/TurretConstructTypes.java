/*
 * Registers the turret construct type with ConstructManager. Its build time, health and count come
 * from MechanicValueDefs under "turret_module_items", falling back to TurretInstanceParams
 * constants. A factory creates TurretConstruct objects without an instance key. A restorer
 * rebuilds turret entities from saved TurretConstructData, placing each at its saved position or
 * in front of the player, and restores health as a fraction of the refreshed maximum.
 */
package com.valtenex.valtenex.core.entity.construct.turret;

import com.valtenex.valtenex.core.defs.MechanicValueDefs;
import com.valtenex.valtenex.core.entity.construct.ConstructCategory;
import com.valtenex.valtenex.core.entity.construct.ConstructData;
import com.valtenex.valtenex.core.entity.construct.ConstructManager;
import com.valtenex.valtenex.core.entity.construct.ConstructType;
import com.valtenex.valtenex.core.entity.construct.IEntityRestorer;
import com.valtenex.valtenex.core.entity.construct.drone.ModEntities;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class TurretConstructTypes {

    public static final String TURRET = "turret";

    public static void register() {
        ConstructManager manager = ConstructManager.getInstance();

        manager.registerConstructType(ConstructType.builder(TURRET)
            .name("炮台")
            .categories(ConstructCategory.createOtherCategories(ConstructCategory.Tier.ADVANCED))
            .tags(Set.of("turret"))
            .buildTime((int) MechanicValueDefs.defaultValueOf("turret_module_items", "build_time", TurretInstanceParams.DEFAULT_BUILD_TIME))
            .maxHealth(MechanicValueDefs.defaultValueOf("turret_module_items", "base_health", TurretInstanceParams.DEFAULT_BASE_HEALTH))
            .maxCount((int) MechanicValueDefs.defaultValueOf("turret_module_items", "base_count", TurretInstanceParams.DEFAULT_BASE_COUNT))
            .constructFactory((player, type) -> createTurretConstruct(player, type, null))
            .entityRestorer(new TurretEntityRestorer())
            .build());
    }

    public static TurretConstruct createTurretConstruct(Player player, @Nullable ConstructType type, @Nullable String instanceKey) {
        // A null type falls back to the same default base health used at registration.
        double maxHealth = type != null ? type.getMaxHealth() : MechanicValueDefs.defaultValueOf("turret_module_items", "base_health", TurretInstanceParams.DEFAULT_BASE_HEALTH);
        return new TurretConstruct(TURRET, player, maxHealth, instanceKey);
    }

    private static class TurretEntityRestorer implements IEntityRestorer {
        @Override
        public net.minecraft.world.entity.Entity restore(net.minecraft.server.level.ServerPlayer player, ConstructData data, ServerLevel level) {
            // Any other data type yields null.
            if (data instanceof TurretConstructData turretData) {
                String instanceKey = turretData.getInstanceKey();
                // Data without an instance key produces no entity.
                if (instanceKey == null) {
                    return null;
                }

                var turretEntity = new TurretConstructEntity(ModEntities.TURRET_CONSTRUCT.get(), level);

                String currentDimension = player.level().dimension().location().toString();
                // The saved position is used only when the saved dimension string equals the
                // player's current one; otherwise the turret is placed 1.2 blocks ahead and 1 up,
                // facing the player's yaw.
                if (turretData.hasPosition() && turretData.getDimension().equals(currentDimension)) {
                    turretEntity.setPos(turretData.getPosX(), turretData.getPosY(), turretData.getPosZ());
                } else {
                    float ownerYaw = player.getYRot();
                    double yawRad = Math.toRadians(ownerYaw);
                    Vec3 forward = new Vec3(-Math.sin(yawRad), 0.0, Math.cos(yawRad));
                    Vec3 spawnPos = player.position().add(forward.scale(1.2)).add(0.0, 1.0, 0.0);
                    turretEntity.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
                    turretEntity.setYRot(ownerYaw);
                    turretEntity.setXRot(0.0f);
                    turretEntity.setYHeadRot(ownerYaw);
                    turretEntity.yBodyRot = ownerYaw;
                    turretEntity.yHeadRot = ownerYaw;
                }

                turretEntity.setOwnerUUID(player.getUUID());
                turretEntity.setInstanceKey(instanceKey);
                boolean hasLiveFlags = TurretVariantManager.hasCachedVariantFlags(player.getUUID());
                int currentFlags = TurretVariantManager.getVariantFlags(player.getUUID());
                // Flags cached live for the player win over the saved flags.
                turretEntity.setVariantFlags(hasLiveFlags ? currentFlags : turretData.getVariantFlags());
                // Attributes are refreshed before health so the ratio applies to the correct
                // maximum.
                turretEntity.refreshConstructAttributes();
                float healthRatio = (float) turretData.getHealthRatio();
                // For example, a saved ratio of 0.5 with a refreshed maximum of 40 gives 20
                // health.
                turretEntity.setHealth(turretEntity.getMaxHealth() * healthRatio);
                level.addFreshEntity(turretEntity);
                // The data now points at the newly spawned entity rather than the old one.
                turretData.setEntityUUID(turretEntity.getUUID());
                return turretEntity;
            }
            return null;
        }
    }
}
