package com.valtenex.valtenex.core.defs;

import com.valtenex.valtenex.storage.PlayerStoreUtils;
import com.valtenex.valtenex.valtenex;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;

/**
 * Loads the definitions from the data file {@code data/valtenex/defs.json} with the server's data
 * (at start and on every reload, as a reload listener), publishes them as one {@link DefsSnapshot},
 * then rebuilds {@link DefsRuntimeIndex} and {@link ThreatExclusions}.
 *
 * <p>Mechanic values resolve per item, then to the set default of {@link MechanicValueDefs}, then
 * to the caller's fallback.
 */
@EventBusSubscriber(modid = "valtenex")
public final class DefsManager {

    public static final ResourceLocation DEFS_FILE = ResourceLocation.fromNamespaceAndPath("valtenex", "defs.json");

    /**
     * The snapshot is replaced whole on each load and is volatile. Readers see the old or the new
     * definitions, never a mix. Methods needing consistent reads copy it to a local first.
     */
    private static volatile DefsSnapshot snapshot = DefsSnapshot.EMPTY;

    public record ParamValue(double value) {
    }

    public record AttributeEntry(String attributeId, double value) {
    }

    public record ModuleTreeDef(String category, List<List<String>> tiers) {
    }

    public record TooltipRuleDef(String itemId, String translationKey) {
    }

    /** A special mechanic item: its mechanic sets and its values per set and key. */
    public record ItemDefinition(Set<String> mechanicSets, Map<String, Map<String, ParamValue>> values) {
    }

    private DefsManager() {
    }

    /** Loads with the server's data, at start and on every reload, before the tags are updated. */
    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        // The cast makes this a ResourceManagerReloadListener, so load receives the server's
        // resource manager during each reload.
        event.addListener((ResourceManagerReloadListener) DefsManager::load);
    }

    /** A client's tag sync keeps the client-side parts of the index and rebuilds the rest. */
    @SubscribeEvent
    public static void onTagsUpdated(TagsUpdatedEvent event) {
        // Only client tag syncs are handled here; server-side data loads rebuild the index from
        // load.
        if (event.getUpdateCause() == TagsUpdatedEvent.UpdateCause.CLIENT_PACKET_RECEIVED) {
            DefsRuntimeIndex.rebuildClientSync();
        }
    }

    /** Reads the data file from the server's data packs; a failed read keeps the previous definitions. */
    private static void load(ResourceManager manager) {
        DefsSnapshot.Builder builder = new DefsSnapshot.Builder();
        Optional<Resource> resource = manager.getResource(DEFS_FILE);
        // A missing file still publishes an empty snapshot, which clears any earlier definitions.
        if (resource.isEmpty()) {
            valtenex.LOGGER.warn("Defs data {} not found, no definitions loaded", DEFS_FILE);
        } else {
            try (Reader reader = resource.get().openAsReader()) {
                read(JsonParser.parseReader(reader).getAsJsonObject(), builder);
            } catch (Exception e) {
                valtenex.LOGGER.error("Failed to read defs data {}", DEFS_FILE, e);
                return;
            }
        }
        // The snapshot is published before the index and exclusions are rebuilt, so they run with
        // the new definitions visible.
        snapshot = builder.build();
        DefsRuntimeIndex.rebuild();
        ThreatExclusions.reload();
        valtenex.LOGGER.info("Defs loaded: {}", DefsRuntimeIndex.current().counts());
    }

    private static void read(JsonObject root, DefsSnapshot.Builder b) {
        // Each section is optional; a missing one reads as empty.
        for (Map.Entry<String, JsonElement> e : section(root, "item_sets").entrySet()) {
            b.itemSets.put(e.getKey(), new HashSet<>(strings(e.getValue())));
        }
        for (Map.Entry<String, JsonElement> e : section(root, "entity_sets").entrySet()) {
            b.entitySets.put(e.getKey(), new HashSet<>(strings(e.getValue())));
        }
        for (Map.Entry<String, JsonElement> e : section(root, "shield_types").entrySet()) {
            // A value that is not a JSON boolean fails the whole load.
            b.shieldTypes.put(e.getKey(), e.getValue().getAsBoolean());
        }
        for (Map.Entry<String, JsonElement> e : section(root, "item_shield_types").entrySet()) {
            b.itemShieldTypes.put(e.getKey(), strings(e.getValue()));
        }
        for (Map.Entry<String, JsonElement> e : section(root, "special_mechanic_items").entrySet()) {
            JsonObject item = e.getValue().getAsJsonObject();
            Map<String, Map<String, ParamValue>> values = new HashMap<>();
            for (Map.Entry<String, JsonElement> set : section(item, "values").entrySet()) {
                Map<String, ParamValue> params = new HashMap<>();
                for (Map.Entry<String, JsonElement> p : set.getValue().getAsJsonObject().entrySet()) {
                    params.put(p.getKey(), new ParamValue(p.getValue().getAsDouble()));
                }
                values.put(set.getKey(), Map.copyOf(params));
            }
            // mechanic_sets is optional, and values may be empty too.
            List<String> sets = item.has("mechanic_sets") ? strings(item.get("mechanic_sets")) : List.of();
            // Every entry is listed as a special mechanic item even with no sets or values.
            b.specialMechanicItems.add(e.getKey());
            b.itemDefinitions.put(e.getKey(), new ItemDefinition(Set.copyOf(sets), Map.copyOf(values)));
        }
    }

    private static JsonObject section(JsonObject parent, String name) {
        // A key holding something other than an object makes getAsJsonObject throw, which fails
        // the load.
        return parent.has(name) ? parent.getAsJsonObject(name) : new JsonObject();
    }

    private static List<String> strings(JsonElement array) {
        List<String> out = new ArrayList<>();
        // A non-array value throws here. getAsString accepts number and boolean elements as text.
        for (JsonElement element : array.getAsJsonArray()) {
            out.add(element.getAsString());
        }
        return out;
    }

    public static Map<String, Boolean> getShieldTypes() {
        return snapshot.shieldTypes;
    }

    public static Map<String, List<String>> getItemShieldTypes() {
        return snapshot.itemShieldTypes;
    }

    public static Iterable<String> getItemSet(String name) {
        // Unknown set names give an empty set, never null.
        return snapshot.itemSets.getOrDefault(name, Set.of());
    }

    public static Iterable<String> getSpecialMechanicItems() {
        return snapshot.specialMechanicItems;
    }

    public static Collection<String> getEntitySet(String name) {
        return snapshot.entitySets.getOrDefault(name, Set.of());
    }

    /**
     * The mechanic sets that apply to an item in the server's definitions: the sets its special
     * mechanic entry names, plus every item set that lists it.
     */
    public static Set<String> getEffectiveSpecialMechanicSets(MinecraftServer server, String itemId) {
        // The snapshot is read once so the definition and the item sets come from the same load
        // even if a reload swaps it.
        DefsSnapshot s = snapshot;
        Set<String> sets = new HashSet<>();
        ItemDefinition def = s.itemDefinitions.get(itemId);
        if (def != null) {
            sets.addAll(def.mechanicSets());
        }
        for (Map.Entry<String, Set<String>> e : s.itemSets.entrySet()) {
            if (e.getValue().contains(itemId)) {
                sets.add(e.getKey());
            }
        }
        return sets;
    }

    /** Without a server there are no loaded definitions, so only the set default applies. */
    public static double resolveMechanicValueForItem(@Nullable MinecraftServer server, String itemId,
                                                     String set, String key, double fallback) {
        // Without a server, per-item values are skipped even when definitions are loaded.
        ParamValue value = server != null ? itemValue(itemId, set, key) : null;
        // Resolution order is per-item value, then set default, then fallback. A key absent from
        // both returns fallback unchanged.
        return value != null ? value.value() : MechanicValueDefs.defaultValueOf(set, key, fallback);
    }

    /** Client form: reads the definitions held in this process, needs no server. */
    public static double clientResolveMechanicValueForItem(RegistryAccess access, String itemId,
                                                           String set, String key, double fallback) {
        ParamValue value = itemValue(itemId, set, key);
        return value != null ? value.value() : MechanicValueDefs.defaultValueOf(set, key, fallback);
    }

    /** For a player: the value of the first equipped item that defines one, else the set default. */
    public static double resolveMechanicValue(@Nullable MinecraftServer server, UUID playerUUID,
                                              String set, String key, double fallback) {
        if (server != null) {
            // Equipment order decides: the first non-empty stack whose item defines the key wins,
            // and later items are ignored.
            for (ItemStack stack : PlayerStoreUtils.getEquippedStacks(playerUUID)) {
                if (stack.isEmpty()) {
                    continue;
                }
                ParamValue value = itemValue(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(), set, key);
                if (value != null) {
                    return value.value();
                }
            }
        }
        return MechanicValueDefs.defaultValueOf(set, key, fallback);
    }

    @Nullable
    private static ParamValue itemValue(String itemId, String set, String key) {
        ItemDefinition def = snapshot.itemDefinitions.get(itemId);
        // Returns null when the item, the set or the key is not defined.
        return def == null ? null : def.values().getOrDefault(set, Map.of()).get(key);
    }
}
