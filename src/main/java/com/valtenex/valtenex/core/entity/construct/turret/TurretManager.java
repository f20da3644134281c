/*
 * Tracks, per player, which equipped items act as turret modules, and drives ConstructManager to
 * build one turret instance per such item. Each attribute recalculation rebuilds the item set from
 * equipment, toggles the player's build eligibility and removes instances for items no longer
 * equipped. Losing every module destroys all of the player's turrets. The eligibility set and item
 * map reach ConstructManager through the checker and quota provider registered in the constructor.
 * tickBuilds starts a TurretInstanceBuilder for each item without a build in progress. Logout
 * drops both entries.
 */
package com.valtenex.valtenex.core.entity.construct.turret;

import com.valtenex.valtenex.config.Config;
import com.valtenex.valtenex.core.defs.DefsManager;
import com.valtenex.valtenex.core.entity.construct.ConstructData;
import com.valtenex.valtenex.core.entity.construct.ConstructManager;
import com.valtenex.valtenex.core.entity.construct.ConstructType;
import com.valtenex.valtenex.core.shield.DisableSystem;
import com.valtenex.valtenex.event.PlayerAttributesCalculatedEvent;
import com.valtenex.valtenex.storage.PlayerStoreUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * 炮台数据管理器
 * 
 * 采用“建造资格层”和“实例层”模型：
 * 1. 基础资格邮箱（PLAYER_CAN_BUILD_TURRET）：控制玩家 Tick 中是否调用建造流水线。
 * 2. 实例映射（PLAYER_TURRET_INSTANCE_ITEMS）：控制多个炮台物品各自独立建造。
 * 3. 并发处理：同一个玩家可同时构建多个不同物品来源的实例。
 */
@EventBusSubscriber(modid = "valtenex")
public class TurretManager {

    /**
     * Created during class initialisation, so the registrations in the constructor run as soon as
     * this class is loaded.
     */
    private static final TurretManager INSTANCE = new TurretManager();

    /**
     * 基础建造资格邮箱：只有装备了炮台饰品的玩家才会被纳入此集合，
     * 允许 ConstructManager 在其 Tick 中被调用。
     */
    private static final Set<UUID> PLAYER_CAN_BUILD_TURRET = ConcurrentHashMap.newKeySet();

    /**
     * 实例详细映射：记录玩家当前激活的具体炮台物品 ID。
     * Key: 玩家 UUID, Value: 激活的炮台物品 ID 集合。
     */
    private static final Map<UUID, Set<String>> PLAYER_TURRET_INSTANCE_ITEMS = new ConcurrentHashMap<>();

    /**
     * The lambdas read the static set only when ConstructManager invokes them, so creating
     * INSTANCE before that field is initialised does not capture null. The quota for an instance
     * key is the base_count of the item with that id, looked up with the current server.
     */
    private TurretManager() {
        // 注册基础邮箱检查器：仅决定是否允许该玩家执行“建造”逻辑
        ConstructManager.getInstance().registerBuildConditionChecker("turret",
            player -> PLAYER_CAN_BUILD_TURRET.contains(player.getUUID()));
        // 注册实例基础数量提供者：让每个物品独立占有指定的炮台配额
        ConstructManager.getInstance().registerInstanceBaseCountProvider("turret",
            (player, instanceKey) -> TurretInstanceParams.getBaseCount(ServerLifecycleHooks.getCurrentServer(), instanceKey));
    }

    public static TurretManager getInstance() {
        return INSTANCE;
    }

    /**
     * 建造流水线入口
     * 遍历玩家装备的所有炮台模块，确保每个模块都有对应的建造进度。
     */
    public void tickBuilds(Player player) {
        // Reads the snapshot stored by onAttributesCalculated. That set is only ever replaced,
        // never modified after being stored.
        Set<String> instanceItems = PLAYER_TURRET_INSTANCE_ITEMS.get(player.getUUID());
        if (instanceItems == null || instanceItems.isEmpty()) {
            return;
        }

        // Nothing starts if no construct type is registered under "turret".
        ConstructType type = ConstructManager.getInstance().getConstructType("turret");
        if (type == null) return;
        ConstructManager constructManager = ConstructManager.getInstance();
        
        for (String instanceKey : instanceItems) {
            // Each item id gets its own storage key, so different module items build side by side.
            // Thanks to the isBuildingStorage check, one item never has two builds at once.
            String storageKey = ConstructManager.storageKey("turret", instanceKey);
            // 检查是否已经在建了，如果没有，开启新的建造任务
            if (constructManager.isBuildingStorage(player, storageKey)) {
                continue;
            }

            // 启动针对特定物品实例的 Builder
            constructManager.startBuildingStorage(player, new TurretInstanceBuilder(player, type, instanceKey), storageKey);
        }
    }

    public boolean canBuildTurretInternal(Player player) {
        return PLAYER_CAN_BUILD_TURRET.contains(player.getUUID());
    }

    /**
     * 监听属性计算完成事件
     * 实现：
     * 1. 计算当前装备中哪些饰品是有效的炮台模块。
     * 2. 维护玩家的“建造资格”和“实例集合”。
     * 3. 处理装备移除后的清理逻辑（销毁已建好的实体）。
     */
    @SubscribeEvent
    public static void onAttributesCalculated(PlayerAttributesCalculatedEvent event) {
        UUID playerUUID = event.getPlayerUUID();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Rebuilt from scratch on every event, so it holds only the module items equipped and not
        // disabled right now. Two stacks of the same item collapse into one instance key.
        Set<String> instanceItems = new HashSet<>();

        // 遍历玩家装备
        for (ItemStack stack : PlayerStoreUtils.getEquippedStacks(playerUUID)) {
            // A disabled module is skipped here, so for the diff below it counts as unequipped.
            if (DisableSystem.isItemDisabled(playerUUID, stack)) continue;
            Item item = stack.getItem();
            // An item qualifies either through the config or because its effective special
            // mechanic sets include turret_module_items. The second test needs a running server,
            // so with no server only the config check can match.
            String itemId = BuiltInRegistries.ITEM.getKey(item).toString();
            // 检查是否为炮台模块
            if (Config.isTurretModuleItem(item) || (server != null
                && DefsManager.getEffectiveSpecialMechanicSets(server, itemId)
                .contains(TurretInstanceParams.MECHANIC_SET))) {
                instanceItems.add(itemId);
            }
        }

        boolean hasTurretModule = !instanceItems.isEmpty();
        // Read before the set changes so that both transitions can be detected. Losing eligibility
        // destroys turrets, and gaining it triggers an immediate build pass.
        boolean canBuildBefore = PLAYER_CAN_BUILD_TURRET.contains(playerUUID);

        // 切换基础建造资格状态
        if (hasTurretModule) {
            PLAYER_CAN_BUILD_TURRET.add(playerUUID);
        } else {
            PLAYER_CAN_BUILD_TURRET.remove(playerUUID);
            // 如果身上的模块全掉了，立刻清理所有已建成的炮台
            if (canBuildBefore) {
                // Teardown needs a ServerPlayer. Without one, eligibility is still revoked but no
                // turrets are removed here.
                ServerPlayer serverPlayer = event.getPlayer();
                if (serverPlayer != null) {
                    destroyAllTurrets(serverPlayer);
                }
            }
        }

        // 处理实例列表差异
        Set<String> previousItems = PLAYER_TURRET_INSTANCE_ITEMS.getOrDefault(playerUUID, Collections.emptySet());
        // The diff runs against the previous snapshot before the put below overwrites it. An item
        // that was present before and is absent now has its pending build cancelled and its
        // instances removed, but only when a player object is available.
        ServerPlayer playerForDiff = event.getPlayer();
        // 找出被移除的模块，取消对应的任务并清理实体
        for (String removedItem : previousItems) {
            if (!instanceItems.contains(removedItem) && playerForDiff != null) {
                String storageKey = ConstructManager.storageKey("turret", removedItem);
                ConstructManager.getInstance().cancelBuildingStorage(playerForDiff, storageKey);
                ConstructManager.getInstance().removeConstructsByInstance(playerForDiff, "turret", removedItem);
            }
        }
        // Stored even when empty, so the next event diffs against an empty set and tickBuilds
        // returns early.
        PLAYER_TURRET_INSTANCE_ITEMS.put(playerUUID, instanceItems);

        // 如果刚刚获得资格，立即触发首次建造检查
        if (!canBuildBefore && hasTurretModule) {
            ServerPlayer serverPlayer = event.getPlayer();
            if (serverPlayer != null) {
                // Starts builds right away instead of waiting for the next regular tick.
                getInstance().tickBuilds(serverPlayer);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only in-memory state is dropped; no turrets are destroyed here. On the next
        // recalculation canBuildBefore is false, so a returning player with modules gets an
        // immediate build pass.
        UUID playerUUID = event.getEntity().getUUID();
        PLAYER_CAN_BUILD_TURRET.remove(playerUUID);
        PLAYER_TURRET_INSTANCE_ITEMS.remove(playerUUID);
    }

    /**
     * 销毁指定玩家名下所有类型为 turret 的已建构或建造中实体
     */
    private static void destroyAllTurrets(Player player) {
        // Every pending turret build is cancelled before the stored constructs are read and
        // removed.
        ConstructManager.getInstance().cancelBuilding(player, "turret");
        List<ConstructData> constructDataList = ConstructManager.getInstance().getPlayerConstructsByType(player, "turret");
        Map<UUID, Entity> activeEntities = ConstructManager.getInstance().getActiveConstructEntities(player.getUUID(), "turret");
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();

        // 物理移除场景中的实体
        if (constructDataList != null && !constructDataList.isEmpty() && server != null) {
            for (ConstructData data : constructDataList) {
                UUID entityUUID = data.getEntityUUID();
                if (entityUUID == null || activeEntities.containsKey(entityUUID)) continue;
                for (ServerLevel serverLevel : server.getAllLevels()) {
                    Entity entity = serverLevel.getEntity(entityUUID);
                    if (entity instanceof TurretConstructEntity turret && turret.isAlive()) {
                        turret.remove(Entity.RemovalReason.DISCARDED);
                    }
                }
            }
        }
        // 从存储系统中彻底抹除数据
        ConstructManager.getInstance().removeConstructsByType(player, "turret");
    }
}
