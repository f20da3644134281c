package com.valtenex.valtenex.core.attribute;

import com.valtenex.valtenex.event.PlayerAttributesCalculatedEvent;
import com.valtenex.valtenex.event.PlayerLightPointStoreChangedEvent;
import com.valtenex.valtenex.storage.PlayerStoreUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * 动态属性管理器
 *
 * <p>Per-player runtime attribute values keyed by namespace and attribute id; they may be set for
 * offline players. A player is recalculated at the end of the server tick in which a value changed,
 * the equipped items changed or the player joined (no equipment seen yet); recalculating posts
 * {@link PlayerAttributesCalculatedEvent} on the game bus. Setting an unchanged value does not mark
 * the player, so listeners that set values during the event settle after one more pass.
 */
@EventBusSubscriber(modid = "valtenex")
public final class AttributeManager {

    /** Key: player UUID; value: "namespace:attributeId" -> value. */
    private static final Map<UUID, Map<String, Double>> DYNAMIC_ATTRIBUTES = new ConcurrentHashMap<>();
    /**
     * Holds players whose values changed since their last recalculation; the set is drained at the
     * end of every server tick.
     */
    private static final Set<UUID> DIRTY_PLAYERS = ConcurrentHashMap.newKeySet();
    /**
     * Holds each online player's item list from the previous tick. A missing entry counts as a
     * change.
     */
    private static final Map<UUID, List<Item>> LAST_EQUIPPED = new ConcurrentHashMap<>();

    private AttributeManager() {}

    public static void setDynamicAttribute(UUID playerUUID, String namespace, String attributeId, double value) {
        Double previous = DYNAMIC_ATTRIBUTES.computeIfAbsent(playerUUID, k -> new ConcurrentHashMap<>())
                .put(namespace + ":" + attributeId, value);
        // previous is unboxed and compared by value, so putting the same number again does not
        // mark the player. This lets listeners that set values during the event settle.
        if (previous == null || previous != value) {
            markDirty(playerUUID);
        }
    }

    public static void removeDynamicAttribute(UUID playerUUID, String namespace, String attributeId) {
        Map<String, Double> values = DYNAMIC_ATTRIBUTES.get(playerUUID);
        // Removing a key that is absent does not mark the player.
        if (values != null && values.remove(namespace + ":" + attributeId) != null) {
            markDirty(playerUUID);
        }
    }

    /**
     * Sum of the player's dynamic values whose attribute id (namespace left out) starts with
     * {@code prefix} and ends with {@code suffix}.
     */
    public static double sumDynamicAttributes(UUID playerUUID, String prefix, String suffix) {
        Map<String, Double> values = DYNAMIC_ATTRIBUTES.get(playerUUID);
        if (values == null) {
            return 0.0D;
        }
        double sum = 0.0D;
        for (Map.Entry<String, Double> entry : values.entrySet()) {
            // The namespace is cut at the first colon; any later colons stay part of the id.
            String id = entry.getKey().substring(entry.getKey().indexOf(':') + 1);
            if (id.startsWith(prefix) && id.endsWith(suffix)) {
                sum += entry.getValue();
            }
        }
        return sum;
    }

    public static void markDirty(UUID playerUUID) {
        DIRTY_PLAYERS.add(playerUUID);
    }

    /** Posts the calculated event now, with the player when online. */
    public static void recalculate(UUID playerUUID) {
        // The player is removed before posting, so a listener that changes a value during the
        // event marks them again for the next tick.
        DIRTY_PLAYERS.remove(playerUUID);
        ServerPlayer player = PlayerStoreUtils.getOnlinePlayer(playerUUID);
        // player is null when the UUID is not online.
        NeoForge.EVENT_BUS.post(new PlayerAttributesCalculatedEvent(playerUUID, player));
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            List<Item> equipped = new ArrayList<>();
            for (ItemStack stack : PlayerStoreUtils.getEquippedStacks(player.getUUID())) {
                equipped.add(stack.getItem());
            }
            // put returns the previous list, or null on first sight, so a player's first tick
            // always marks them. List.equals compares in order, so reordered equipment also counts
            // as a change.
            if (!equipped.equals(LAST_EQUIPPED.put(player.getUUID(), equipped))) {
                markDirty(player.getUUID());
            }
        }
        // A copy is iterated because recalculate removes entries and listeners may add them back.
        // Re-added players wait for the next tick.
        for (UUID playerUUID : List.copyOf(DIRTY_PLAYERS)) {
            recalculate(playerUUID);
        }
    }

    /** The light point level scales level-based bonuses. */
    @SubscribeEvent
    public static void onLightPointStoreChanged(PlayerLightPointStoreChangedEvent event) {
        markDirty(event.getPlayerUUID());
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Forgetting the equipment makes the next login count as a change.
        LAST_EQUIPPED.remove(event.getEntity().getUUID());
    }
}
