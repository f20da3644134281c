/*
 * Tracks which players currently have the fuselage mechanic in a concurrent UUID set. Each
 * attribute recalculation adds or removes the player, and logout removes them. The attribute
 * handler scans equipped stacks and matches the mod item, a configured item, or an item whose defs
 * include the mechanic set; a match also marks construct cleanup as dirty. Manual self-destruct
 * reads that set, gathers the player's live constructs in the player's dimension, and hits each
 * with lethal self-damage. A separate mapping ranks construct type ids by priority.
 */
package com.valtenex.valtenex.core.architect_fuselage;

import com.valtenex.valtenex.config.Config;
import com.valtenex.valtenex.core.damage.ModDamageTypes;
import com.valtenex.valtenex.core.defs.DefsManager;
import com.valtenex.valtenex.core.entity.construct.AbstractConstructEntity;
import com.valtenex.valtenex.core.entity.construct.ConstructManager;
import com.valtenex.valtenex.core.shield.DisableSystem;
import com.valtenex.valtenex.event.PlayerAttributesCalculatedEvent;
import com.valtenex.valtenex.items.ModItems;
import com.valtenex.valtenex.storage.PlayerStoreUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * 缔造机身 (Architect's Fuselage) 核心管理器。
 *
 * <p>职责：</p>
 * <ul>
 *   <li>判定玩家是否带有缔造机身特殊机制，缓存 PlayerUUID -> 缔造机身拥有状态。</li>
 *   <li>手动自毁：摧毁玩家当前维度内所有活跃构造体。</li>
 *   <li>提供构造体类型 ID 优先级映射。</li>
 * </ul>
 */
@EventBusSubscriber(modid = "valtenex")
public final class ArchitectFuselageManager {

    /**
     * An item grants the mechanic when its effective special mechanic sets from DefsManager
     * contain this string.
     */
    public static final String MECHANIC_SET = "architect_fuselage_items";

    /** 服务端缓存：当前拥有缔造机身的玩家 */
    private static final Set<UUID> ARCHITECT_PLAYERS = ConcurrentHashMap.newKeySet();

    private ArchitectFuselageManager() {}

    // ==================== 状态查询与设置 ====================

    public static boolean hasArchitectFuselage(UUID playerUUID) {
        // A null UUID returns false before reaching contains, which throws NullPointerException on
        // a ConcurrentHashMap key set.
        return playerUUID != null && ARCHITECT_PLAYERS.contains(playerUUID);
    }

    /** 外部设置玩家的缔造机身拥有状态 */
    public static void setArchitectFuselageActive(UUID playerUUID, boolean active) {
        // This guard is needed because add and remove on this concurrent set also throw on null.
        if (playerUUID == null) return;
        // The next attribute recalculation overwrites whatever is set here, since it adds or
        // removes the player based on equipped items.
        if (active) {
            ARCHITECT_PLAYERS.add(playerUUID);
        } else {
            ARCHITECT_PLAYERS.remove(playerUUID);
        }
    }

    // ==================== 构造体类型优先级映射 ====================

    /**
     * 获取构造体类型优先级（值越高越优先）。
     *
     * <ul>
     *   <li>wingman（僚机） — 400</li>
     *   <li>turret（炮台） — 300</li>
     *   <li>drone（无人机） — 200</li>
     *   <li>swarm（蜂群） — 100</li>
     *   <li>其他 — 50；null — 0</li>
     * </ul>
     *
     * @param constructId 构造体类型标识
     * @return 优先级值
     */
    public static int constructPriority(String constructId) {
        // Null ranks 0, below the 50 given to any unknown id. For example, "turret" maps to 300,
        // so it ranks ahead of "drone" at 200.
        if (constructId == null) return 0;
        return switch (constructId) {
            case "wingman" -> 400;
            case "turret" -> 300;
            case "drone" -> 200;
            case "swarm" -> 100;
            default -> 50;
        };
    }

    // ==================== 属性同步 ====================

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onAttributesCalculated(
            PlayerAttributesCalculatedEvent event) {
        UUID playerUUID = event.getPlayerUUID();
        // Uses the event player's server and falls back to the global current server when the
        // event has no player. The result can still be null, and then only the direct item and
        // config checks can match.
        MinecraftServer server = event.getPlayer() != null
                ? event.getPlayer().getServer()
                : ServerLifecycleHooks.getCurrentServer();
        boolean hasArchitect = false;

        // The loop stops at the first match. Empty stacks and stacks disabled for this player
        // never grant the mechanic.
        for (ItemStack stack : PlayerStoreUtils.getEquippedStacks(playerUUID)) {
            if (stack.isEmpty()) {
                continue;
            }
            if (DisableSystem.isItemDisabled(playerUUID, stack)) {
                continue;
            }

            Item item = stack.getItem();
            // These checks run before the null-server guard, so they still work when no server is
            // available.
            if (item == ModItems.ARCHITECT_FUSELAGE.get()
                    || Config.isArchitectFuselageItem(item)) {
                hasArchitect = true;
                break;
            }
            if (server == null) {
                continue;
            }

            // The registry key in string form is the id passed to the defs lookup.
            String itemId = BuiltInRegistries.ITEM.getKey(item).toString();
            if (DefsManager.getEffectiveSpecialMechanicSets(server, itemId)
                    .contains(MECHANIC_SET)) {
                hasArchitect = true;
                break;
            }
        }

        if (hasArchitect) {
            ARCHITECT_PLAYERS.add(playerUUID);
            // Cleanup is marked dirty on every recalculation that finds the mechanic, not only
            // when the player first gains it.
            ConstructManager.getInstance().markCleanupDirty(playerUUID);
        } else {
            // This branch also covers unequipping the item or having it disabled.
            ARCHITECT_PLAYERS.remove(playerUUID);
        }
    }

    // ==================== 玩家登出清理 ====================

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logout drops the player, so a stale UUID is not left in the set.
        ARCHITECT_PLAYERS.remove(event.getEntity().getUUID());
    }

    // ==================== 手动自毁 ====================

    public static void selfDestructConstruct(AbstractConstructEntity construct) {
        // Dead, removed and client-side constructs are skipped, so damage is only applied on the
        // server.
        if (construct == null || !construct.isAlive() || construct.isRemoved() || construct.level().isClientSide) {
            return;
        }

        // 自毁走统一自伤 damagetype，伤害取致死值。
        construct.invulnerableTime = 0;
        // For max health 20, 20×100 = 2000, which exceeds 1000, so 2000 is used. For max health 5,
        // 500 is raised to 1000.
        float lethalDamage = Math.max(1000.0f, construct.getMaxHealth() * 100.0f);
        construct.hurt(
                ModDamageTypes.getConstructSelfDamageSource(construct.level()),
                lethalDamage
        );
        // Clearing invulnerability ticks again after the hit leaves none from this damage. The
        // earlier reset lets the hit land during any existing window.
        construct.invulnerableTime = 0;
    }

    /**
     * 手动触发自毁：摧毁玩家所在维度内所有活跃构造体。
     *
     * @return 是否成功触发（true 表示有构造体被自毁）
     */
    public static boolean triggerManualSelfDestruct(ServerPlayer player) {
        // Null players and client-side calls return false with no message.
        if (player == null || player.level().isClientSide) {
            return false;
        }

        UUID playerUUID = player.getUUID();
        // Only players in the cached set can trigger this, so it depends on attributes having been
        // calculated first.
        if (!hasArchitectFuselage(playerUUID)) {
            return false;
        }

        ConstructManager cm = ConstructManager.getInstance();
        ResourceKey<Level> playerDim = player.level().dimension();

        // 收集同维度的所有活跃构造体
        List<AbstractConstructEntity> targets = new ArrayList<>();
        // Checks every known type id. Non-construct entities, and constructs that are dead,
        // removed, have no level or are in another dimension, are skipped.
        for (String typeId : cm.getAllConstructTypeIds()) {
            Map<UUID, Entity> entities =
                    cm.getActiveConstructEntities(playerUUID, typeId);
            for (Entity entity : entities.values()) {
                if (!(entity instanceof AbstractConstructEntity construct)) {
                    continue;
                }

                if (construct.isAlive()
                        && !construct.isRemoved()
                        && construct.level() != null
                        && construct.level().dimension().equals(playerDim)) {
                    targets.add(construct);
                }
            }
        }

        // With no targets, a gray action-bar message is shown and the method returns false.
        if (targets.isEmpty()) {
            player.displayClientMessage(
                    Component.literal("缔造机身：当前无可自毁的活跃构造体")
                            .withStyle(ChatFormatting.GRAY), true);
            return false;
        }

        // Counts every target passed to selfDestructConstruct. Because targets is non-empty here,
        // the method returns true.
        int destroyed = 0;
        for (AbstractConstructEntity construct : targets) {
            selfDestructConstruct(construct);
            destroyed++;
        }

        if (destroyed > 0) {
            player.displayClientMessage(
                    Component.literal("缔造机身：已手动自毁当前构造体")
                            .withStyle(ChatFormatting.AQUA), true);
        }

        return destroyed > 0;
    }
}
