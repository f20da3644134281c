/*
 * Decides whether a player's shield is handed over to its live constructs. Each query first
 * rescans the player's equipped stacks for an enabled shield_transfer module item, so no state is
 * kept between calls. getProtectedEntities then gathers the live constructs in one level, and
 * shouldProtectPlayer returns true when that list is empty. isEntityProtected checks a single
 * entity id across every construct type.
 */
package com.valtenex.valtenex.core.shield_transfer;

import com.valtenex.valtenex.core.defs.DefsRuntimeIndex;
import com.valtenex.valtenex.core.entity.construct.ConstructManager;
import com.valtenex.valtenex.core.shield.DisableSystem;
import com.valtenex.valtenex.storage.PlayerStoreUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * 护盾转移：装备了 shield_transfer 模块时，玩家的护盾改为保护其存活的构造体。
 * Those entities anchor the shield visuals; with none alive the player protects itself.
 */
public final class ShieldTransferManager {
    public static final String MODULE = "shield_transfer";

    private ShieldTransferManager() {
    }

    /**
     * Returns true at the first stack that is non-empty, is a module item of this module and is
     * not disabled for the player; an empty equipment list gives false.
     */
    public static boolean isShieldTransferEnabled(UUID playerId) {
        for (ItemStack stack : PlayerStoreUtils.getEquippedStacks(playerId)) {
            if (!stack.isEmpty() && DefsRuntimeIndex.current().isModuleItem(MODULE, stack.getItem())
                    && !DisableSystem.isItemDisabled(playerId, stack)) {
                return true;
            }
        }
        return false;
    }

    /** The owner's live constructs in {@code level}, in entity id order; empty while transfer is off. */
    public static List<LivingEntity> getProtectedEntities(UUID owner, Level level) {
        List<LivingEntity> result = new ArrayList<>();
        if (!isShieldTransferEnabled(owner)) {
            return result;
        }
        ConstructManager manager = ConstructManager.getInstance();
        for (String typeId : manager.getAllConstructTypeIds()) {
            for (Entity entity : manager.getActiveConstructEntities(owner, typeId).values()) {
                if (entity instanceof LivingEntity living && living.isAlive() && living.level() == level) {
                    result.add(living);
                }
            }
        }
        // Sorting by entity id keeps the order the same from call to call, whatever order the
        // construct maps iterate in.
        result.sort(Comparator.comparingInt(Entity::getId));
        return result;
    }

    /** The player keeps its own shield unless transfer hands it to live constructs. */
    public static boolean shouldProtectPlayer(ServerPlayer player) {
        // With transfer enabled but every construct dead or in another level, the list is empty
        // and the player shields itself again.
        return getProtectedEntities(player.getUUID(), player.level()).isEmpty();
    }

    public static boolean isEntityProtected(UUID owner, UUID entityId) {
        if (!isShieldTransferEnabled(owner)) {
            return false;
        }
        ConstructManager manager = ConstructManager.getInstance();
        for (String typeId : manager.getAllConstructTypeIds()) {
            // Unlike getProtectedEntities, any live entity found under the id counts here,
            // whatever its level or class.
            Entity entity = manager.getActiveConstructEntities(owner, typeId).get(entityId);
            if (entity != null && entity.isAlive()) {
                return true;
            }
        }
        return false;
    }
}
