/*
 * Keeps, as one shared singleton, the registered construct types and every player's builds, saved
 * construct records and live construct entities in concurrent maps. startBuildingStorage puts a
 * builder into a per-player slot; each server tick of that player runs tickPlayer, which advances
 * builders that are allowed and under count and stores the finished record. Entities enter the
 * live registry only through registerConstructEntity or login restore. On logout saveAndRemove
 * drops pending builds, writes the records into the player's persistent data and discards the
 * entities; on login restore reads that list back through each type's restorer.
 */
package com.valtenex.valtenex.core.entity.construct;

import com.valtenex.valtenex.core.entity.construct.turret.TurretConstructData;
import com.valtenex.valtenex.core.entity.construct.turret.TurretManager;
import com.valtenex.valtenex.event.PlayerAttributesCalculatedEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.function.ToIntBiFunction;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * 构装体管理器
 *
 * <p>Holds the construct types, each player's build slots (keyed by {@link #storageKey}), the
 * stored {@link ConstructData} and the live construct entities (entity UUID -> entity; dead ones
 * stay until removed from the level). A build advances on the owner's server tick while the type's
 * build condition allows it and the owner has fewer live constructs of that instance than its base
 * count. Constructs follow their owner: on logout their data is saved with the player and the
 * entities are removed; on login the type's restorer brings them back.
 */
@EventBusSubscriber(modid = "valtenex")
public class ConstructManager {

    /**
     * Created eagerly; the static event handlers all work on this one instance.
     */
    private static final ConstructManager INSTANCE = new ConstructManager();
    /** Player persistent data key of the saved constructs. */
    private static final String SAVE_KEY = "valtenex:constructs";

    /**
     * Keyed by ConstructType id.
     */
    private final Map<String, ConstructType> types = new ConcurrentHashMap<>();
    /**
     * A type with no checker here counts as always allowed.
     */
    private final Map<String, Predicate<Player>> buildConditions = new ConcurrentHashMap<>();
    /**
     * Per-type function from player and instance key to the allowed live count; used in place of
     * the type's maxCount only when an instance key is known.
     */
    private final Map<String, ToIntBiFunction<Player, String>> baseCountProviders = new ConcurrentHashMap<>();
    /**
     * Player UUID to storage key to the builder occupying that slot.
     */
    private final Map<UUID, Map<String, ConstructBuilder>> builds = new ConcurrentHashMap<>();
    /**
     * Copy-on-write lists, so loops over a player's records see a snapshot while entries are added
     * or removed.
     */
    private final Map<UUID, List<ConstructData>> storedData = new ConcurrentHashMap<>();
    /**
     * Owner UUID to type id to entity UUID to entity.
     */
    private final Map<UUID, Map<String, Map<UUID, Entity>>> activeEntities = new ConcurrentHashMap<>();
    /**
     * Owners whose live-entity maps are pruned once on their next tick.
     */
    private final Set<UUID> cleanupDirty = ConcurrentHashMap.newKeySet();

    public static ConstructManager getInstance() {
        return INSTANCE;
    }

    // ==================== 类型 ====================

    public void registerConstructType(ConstructType type) {
        types.put(type.getId(), type);
    }

    @Nullable
    public ConstructType getConstructType(String typeId) {
        return types.get(typeId);
    }

    public Iterable<String> getAllConstructTypeIds() {
        // A snapshot copy, so callers cannot change the registry and later registrations do not
        // show up in it.
        return List.copyOf(types.keySet());
    }

    public void registerBuildConditionChecker(String typeId, Predicate<Player> checker) {
        buildConditions.put(typeId, checker);
    }

    public void registerInstanceBaseCountProvider(String typeId, ToIntBiFunction<Player, String> provider) {
        baseCountProviders.put(typeId, provider);
    }

    public boolean isBuildAllowed(Player player, String typeId) {
        Predicate<Player> checker = buildConditions.get(typeId);
        return checker == null || checker.test(player);
    }

    // ==================== 建造 ====================

    /** One build slot per type and instance, e.g. "turret#valtenex:turret_module". */
    public static String storageKey(String typeId, String instanceKey) {
        // tickPlayer recovers the instance key by stripping the "typeId#" prefix, so slot keys
        // must be built here for that recovery to work.
        return typeId + "#" + instanceKey;
    }

    public boolean isBuildingStorage(Player player, String storageKey) {
        Map<String, ConstructBuilder> slots = builds.get(player.getUUID());
        return slots != null && slots.containsKey(storageKey);
    }

    public void startBuildingStorage(Player player, ConstructBuilder builder, String storageKey) {
        // putIfAbsent ignores a second start on an occupied slot, so the running builder keeps its
        // progress.
        builds.computeIfAbsent(player.getUUID(), k -> new ConcurrentHashMap<>()).putIfAbsent(storageKey, builder);
    }

    public void cancelBuildingStorage(ServerPlayer player, String storageKey) {
        Map<String, ConstructBuilder> slots = builds.get(player.getUUID());
        if (slots != null) {
            slots.remove(storageKey);
        }
    }

    public void cancelBuilding(Player player, String typeId) {
        Map<String, ConstructBuilder> slots = builds.get(player.getUUID());
        if (slots != null) {
            // Clears every slot whose builder has this type, whatever its instance key.
            slots.values().removeIf(builder -> builder.getConstructType().getId().equals(typeId));
        }
    }

    private void tickPlayer(ServerPlayer player) {
        UUID playerUUID = player.getUUID();
        // remove returns true only when the owner was marked, so each mark causes one pruning
        // pass.
        if (cleanupDirty.remove(playerUUID)) {
            for (Map<UUID, Entity> entities : activeEntities.getOrDefault(playerUUID, Map.of()).values()) {
                entities.values().removeIf(entity -> entity.isRemoved() || !entity.isAlive());
            }
        }
        // Turret builds are advanced by TurretManager in addition to the slots handled below.
        if (isBuildAllowed(player, "turret")) {
            TurretManager.getInstance().tickBuilds(player);
        }
        Map<String, ConstructBuilder> slots = builds.get(playerUUID);
        if (slots == null) {
            return;
        }
        for (Map.Entry<String, ConstructBuilder> slot : slots.entrySet()) {
            ConstructBuilder builder = slot.getValue();
            String typeId = builder.getConstructType().getId();
            String prefix = typeId + "#";
            // With type "turret" and key "turret#abc" the instance key is "abc"; a key without the
            // prefix gives null, so the whole type is counted and the type's maxCount applies.
            String instanceKey = slot.getKey().startsWith(prefix) ? slot.getKey().substring(prefix.length()) : null;
            // The timer stands still while building is not allowed or the instance is at its count.
            if (!isBuildAllowed(player, typeId)
                    || countLiveConstructs(playerUUID, typeId, instanceKey) >= getBaseCount(player, builder.getConstructType(), instanceKey)) {
                continue;
            }
            // tick counts before testing, so with a build time of 40 the 40th allowed tick
            // finishes; a build time of 0 or 1 finishes on the first.
            ConstructData data = builder.tick();
            // Checked again instead of relying on data, because tick also returns null when
            // nothing was spawned; such a slot is still freed and no record is stored.
            if (builder.isFinished()) {
                // Two-argument remove frees the slot only if this builder still holds it;
                // ConcurrentHashMap iteration tolerates removal during the loop.
                slots.remove(slot.getKey(), builder);
                if (data != null) {
                    addConstructData(playerUUID, data);
                }
            }
        }
    }

    private int getBaseCount(Player player, ConstructType type, @Nullable String instanceKey) {
        ToIntBiFunction<Player, String> provider = baseCountProviders.get(type.getId());
        // E.g. with no provider registered, or a null instance key, a type built with default
        // settings allows 1 live construct.
        return provider != null && instanceKey != null ? provider.applyAsInt(player, instanceKey) : type.getMaxCount();
    }

    /** Live constructs of a type, of one instance when the key is given. */
    public int countLiveConstructs(UUID ownerUUID, String typeId, @Nullable String instanceKey) {
        int count = 0;
        for (Entity entity : getActiveConstructEntities(ownerUUID, typeId).values()) {
            // Without a key any alive entity of the type counts; with a key only
            // AbstractConstructEntity instances with an equal instance key count.
            if (entity.isAlive() && !entity.isRemoved() && (instanceKey == null
                    || entity instanceof AbstractConstructEntity construct && instanceKey.equals(construct.getInstanceKey()))) {
                count++;
            }
        }
        return count;
    }

    // ==================== 活跃实体 ====================

    public void registerConstructEntity(UUID ownerUUID, String typeId, Entity entity) {
        // Inner maps are created on first use; registering the same entity UUID again replaces the
        // earlier entry.
        activeEntities.computeIfAbsent(ownerUUID, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(typeId, k -> new ConcurrentHashMap<>())
                .put(entity.getUUID(), entity);
    }

    public void unregisterConstructEntity(UUID ownerUUID, String typeId, UUID entityUUID) {
        Map<UUID, Entity> entities = activeEntities.getOrDefault(ownerUUID, Map.of()).get(typeId);
        if (entities != null) {
            entities.remove(entityUUID);
        }
    }

    /** Never null; may hold dead entities until they leave the level. */
    public Map<UUID, Entity> getActiveConstructEntities(UUID ownerUUID, String typeId) {
        Map<UUID, Entity> entities = activeEntities.getOrDefault(ownerUUID, Map.of()).get(typeId);
        // Returns the registry's own inner map when present, so removals by callers change the
        // registry; otherwise an immutable empty map.
        return entities != null ? entities : Map.of();
    }

    public void markCleanupDirty(UUID ownerUUID) {
        cleanupDirty.add(ownerUUID);
    }

    // ==================== 存档数据 ====================

    public void addConstructData(UUID ownerUUID, ConstructData data) {
        // No duplicate check: a second record with the same entity UUID is appended, and
        // findConstructData returns the first.
        storedData.computeIfAbsent(ownerUUID, k -> new CopyOnWriteArrayList<>()).add(data);
    }

    @Nullable
    public ConstructData findConstructData(UUID ownerUUID, UUID entityUUID) {
        for (ConstructData data : storedData.getOrDefault(ownerUUID, List.of())) {
            // equals is called on the argument, so records holding a null UUID do not throw; the
            // argument itself must be non-null.
            if (entityUUID.equals(data.getEntityUUID())) {
                return data;
            }
        }
        return null;
    }

    public void removeConstructData(UUID ownerUUID, UUID entityUUID) {
        List<ConstructData> list = storedData.get(ownerUUID);
        if (list != null) {
            list.removeIf(data -> entityUUID.equals(data.getEntityUUID()));
        }
    }

    /**
     * Matches the record's construct id against the type id, so records and types share one id
     * space; returns a new list each call.
     */
    public List<ConstructData> getPlayerConstructsByType(Player player, String typeId) {
        List<ConstructData> result = new ArrayList<>();
        for (ConstructData data : storedData.getOrDefault(player.getUUID(), List.of())) {
            if (data.getConstructId().equals(typeId)) {
                result.add(data);
            }
        }
        return result;
    }

    /** Drops the stored data of a type and discards its live entities. */
    public void removeConstructsByType(Player player, String typeId) {
        removeConstructs(player.getUUID(), typeId, null);
    }

    /** Drops the stored data of one instance and discards its live entities. */
    public void removeConstructsByInstance(ServerPlayer player, String typeId, String instanceKey) {
        removeConstructs(player.getUUID(), typeId, instanceKey);
    }

    private void removeConstructs(UUID ownerUUID, String typeId, @Nullable String instanceKey) {
        List<ConstructData> list = storedData.get(ownerUUID);
        if (list != null) {
            // A null key matches every record of the type; records with no instance key never
            // match a given key.
            list.removeIf(data -> data.getConstructId().equals(typeId)
                    && (instanceKey == null || instanceKey.equals(data.getInstanceKey())));
        }
        Map<UUID, Entity> entities = getActiveConstructEntities(ownerUUID, typeId);
        // Loops over a copy of the values while removing entries from the live map.
        for (Entity entity : List.copyOf(entities.values())) {
            if (instanceKey == null || entity instanceof AbstractConstructEntity construct
                    && instanceKey.equals(construct.getInstanceKey())) {
                // Unregisters before discarding, so the entity leaves the registry even if discard
                // has side effects elsewhere.
                entities.remove(entity.getUUID());
                entity.discard();
            }
        }
    }

    // ==================== 事件 ====================

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Only server-side players are handled; client ticks do nothing here.
        if (event.getEntity() instanceof ServerPlayer player) {
            INSTANCE.tickPlayer(player);
        }
    }

    /** Runs last, after the variant and module listeners have set the owner's values. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onAttributesCalculated(PlayerAttributesCalculatedEvent event) {
        // Refreshes every alive construct of the player across all types.
        for (Map<UUID, Entity> entities : INSTANCE.activeEntities.getOrDefault(event.getPlayerUUID(), Map.of()).values()) {
            for (Entity entity : entities.values()) {
                if (entity instanceof AbstractConstructEntity construct && construct.isAlive()) {
                    construct.refreshConstructAttributes();
                }
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            INSTANCE.saveAndRemove(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            INSTANCE.restore(player);
        }
    }

    private void saveAndRemove(ServerPlayer player) {
        UUID playerUUID = player.getUUID();
        // Pending builds are dropped, not saved, so their progress is lost on logout.
        builds.remove(playerUUID);
        // Detached from the registry first; the detached map is still used below to find each
        // record's entity and then to discard them.
        Map<String, Map<UUID, Entity>> live = activeEntities.remove(playerUUID);
        ListTag saved = new ListTag();
        for (ConstructData data : storedData.getOrDefault(playerUUID, List.of())) {
            // The record's construct id serves as the type key when looking up its live entity.
            Entity entity = live != null && live.containsKey(data.getConstructId())
                    ? live.get(data.getConstructId()).get(data.getEntityUUID()) : null;
            if (entity instanceof AbstractConstructEntity construct && construct.isAlive()) {
                // An alive entity writes its current state into the record; records whose entity
                // is missing or dead are saved as last stored.
                construct.populateConstructData(data);
            }
            saved.add(data.saveToNBT());
        }
        storedData.remove(playerUUID);
        // Replaces any earlier list under the key; a player with no records gets an empty list.
        player.getPersistentData().put(SAVE_KEY, saved);
        if (live != null) {
            for (Map<UUID, Entity> entities : live.values()) {
                entities.values().forEach(Entity::discard);
            }
        }
    }

    private void restore(ServerPlayer player) {
        CompoundTag persistent = player.getPersistentData();
        // Nothing is restored when no logout ever wrote the key.
        if (!persistent.contains(SAVE_KEY)) {
            return;
        }
        ListTag saved = persistent.getList(SAVE_KEY, Tag.TAG_COMPOUND);
        // Removed once read, so the same list is not restored again unless a later logout writes
        // it.
        persistent.remove(SAVE_KEY);
        for (int i = 0; i < saved.size(); i++) {
            CompoundTag tag = saved.getCompound(i);
            // Records with the id "turret" load as TurretConstructData, every other id as the base
            // class.
            ConstructData data = "turret".equals(tag.getString("constructId"))
                    ? TurretConstructData.loadFromNBT(tag) : ConstructData.loadFromNBT(tag);
            ConstructType type = types.get(data.getConstructId());
            IEntityRestorer restorer = type != null ? type.getEntityRestorer() : null;
            // An unknown type or a type without a restorer yields null here.
            Entity entity = restorer != null ? restorer.restore(player, data, player.serverLevel()) : null;
            // Data that no restorer brings back is dropped.
            if (entity != null) {
                // type is non-null whenever entity is, since an entity needs a restorer and a
                // restorer needs a type.
                addConstructData(player.getUUID(), data);
                registerConstructEntity(player.getUUID(), type.getId(), entity);
            }
        }
    }
}
