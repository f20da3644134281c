/*
 * Sends shield state to clients at most once per player per server tick. markDirty queues each
 * player's latest current and max shield. flush, at the end of the tick, sends the HUD payload to
 * that player and then publishes decal and amplifier-link visuals to players watching the entities
 * the shield protects. Paired maps index those visuals by owner and by anchor entity, so unchanged
 * payloads are not resent and players who start tracking an anchor get its current state. Leave,
 * dimension-change and stop events keep the paired maps consistent.
 */
package com.valtenex.valtenex.network;

import com.valtenex.valtenex.core.shield.ShieldManager;
import com.valtenex.valtenex.core.shield.type.AmplificationShieldType;
import com.valtenex.valtenex.core.shield_transfer.ShieldTransferManager;
import com.valtenex.valtenex.network.packet.AmplifierLinksPayload;
import com.valtenex.valtenex.network.packet.ShieldDecalsPayload;
import com.valtenex.valtenex.network.packet.SyncShieldPayload;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "valtenex")
public final class ShieldVisualSync {
    /**
     * Holds only the newest values per player, so repeated marks within a tick collapse into one
     * sync.
     */
    private static Map<ServerPlayer, Pool> pending = new HashMap<>();
    private static Map<ServerPlayer, Pool> sending = new HashMap<>();
    /**
     * BY_OWNER lists the anchors that carry each owner's decals, and BY_ANCHOR is its inverse,
     * holding the last decal message per owner on each anchor; publish, remove and leave update
     * both together.
     */
    private static final Map<ServerPlayer, Set<Entity>> BY_OWNER = new HashMap<>();
    private static final Map<Entity, Map<ServerPlayer, ShieldDecalsPayload>> BY_ANCHOR = new HashMap<>();
    /**
     * Links are cached per owner and anchor, but BY_ANCHOR keeps a single message per anchor, the
     * one most recently sent there.
     */
    private static final Map<ServerPlayer, Map<Entity, AmplifierLinksPayload>> AMPLIFIER_LINKS_BY_OWNER = new HashMap<>();
    private static final Map<Entity, AmplifierLinksPayload> AMPLIFIER_LINKS_BY_ANCHOR = new HashMap<>();

    private ShieldVisualSync() {
    }

    static void markDirty(ServerPlayer player, double current, double max) {
        pending.put(player, new Pool(current, max));
    }

    /**
     * Lowest priority lets other post-tick handlers mark players dirty before this flush in the
     * same tick.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void flush(ServerTickEvent.Post event) {
        if (pending.isEmpty()) {
            return;
        }
        // Swap buffers so updates marked while sending land in a fresh map.
        Map<ServerPlayer, Pool> spare = sending;
        sending = pending;
        pending = spare;
        for (Map.Entry<ServerPlayer, Pool> entry : sending.entrySet()) {
            ServerPlayer owner = entry.getKey();
            // A removed player's entry is skipped and then discarded by the clear below.
            if (owner.isRemoved()) {
                continue;
            }
            Pool pool = entry.getValue();
            SyncShieldPayload hud = NetworkHandler.buildShieldSyncMessage(owner, pool.current, pool.max);
            PacketDistributor.sendToPlayer(owner, hud);
            // Decals are built from the same payload the owner just received, so the visuals match
            // the HUD.
            publish(owner, hud);
        }
        sending.clear();
    }

    private static void publish(ServerPlayer owner, SyncShieldPayload hud) {
        // An empty or negative shield yields no visuals; otherwise only states with aura damage, a
        // siphon radius or amplification progress produce one.
        List<ShieldDecalsPayload.Visual> visuals = hud.currentShield() <= 0.0
                ? List.of()
                : hud.shieldStates().stream()
                .filter(s -> s.auraDamaging || s.siphonRadius > 0.0 || s.amplificationProgress > 0.0)
                .map(ShieldDecalsPayload.Visual::from)
                .toList();
        Set<Entity> next = new HashSet<>();
        if (!visuals.isEmpty()) {
            // With no protected entity IDs, the owner becomes its own anchor only if
            // ShieldTransferManager says the player should be protected.
            if (hud.protectedEntityIds().length == 0
                    && ShieldTransferManager.shouldProtectPlayer(owner)) {
                next.add(owner);
            }
            for (int id : hud.protectedEntityIds()) {
                // IDs that do not resolve in the owner's current level are dropped.
                Entity anchor = owner.serverLevel().getEntity(id);
                if (anchor != null) {
                    next.add(anchor);
                }
            }
        }
        // Links are published before the early return so that an owner whose visuals just vanished
        // still has its stale links cleared.
        publishAmplifierLinks(owner, visuals, next);
        // With nothing to show and nothing shown before, there is no state to diff.
        if (visuals.isEmpty() && !BY_OWNER.containsKey(owner)) {
            return;
        }

        Set<Entity> previous = BY_OWNER.getOrDefault(owner, Set.of());
        // Anchors that dropped out since the last publish are sent an empty decal message through
        // remove.
        for (Entity anchor : previous) {
            if (!next.contains(anchor)) {
                remove(owner, anchor);
            }
        }
        if (next.isEmpty()) {
            BY_OWNER.remove(owner);
        } else {
            BY_OWNER.put(owner, next);
        }
        for (Entity anchor : next) {
            Map<ServerPlayer, ShieldDecalsPayload> sources = BY_ANCHOR.computeIfAbsent(anchor, unused -> new HashMap<>());
            ShieldDecalsPayload cached = sources.get(owner);
            // Identical visuals on this anchor need no resend.
            if (cached != null && cached.visuals().equals(visuals)) {
                continue;
            }
            ShieldDecalsPayload msg = new ShieldDecalsPayload(owner.getUUID(), anchor.getId(), visuals);
            sources.put(owner, msg);
            broadcast(owner, anchor, msg);
        }
    }

    private static void publishAmplifierLinks(
            ServerPlayer owner,
            List<ShieldDecalsPayload.Visual> visuals,
            Set<Entity> anchors
    ) {
        // Only visuals with positive progress contribute item IDs to the link lookup.
        List<String> items = visuals.stream()
                .filter(visual -> visual.progress() > 0.0F)
                .map(ShieldDecalsPayload.Visual::itemId)
                .toList();
        Map<Entity, AmplifierLinksPayload> previousByAnchor = AMPLIFIER_LINKS_BY_OWNER.get(owner);
        if (previousByAnchor != null) {
            Iterator<Map.Entry<Entity, AmplifierLinksPayload>> it = previousByAnchor.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Entity, AmplifierLinksPayload> entry = it.next();
                Entity oldAnchor = entry.getKey();
                // If no items remain, every cached link is dropped; otherwise only anchors that
                // are no longer protected are dropped.
                if (items.isEmpty() || !anchors.contains(oldAnchor)) {
                    it.remove();
                    // The two-argument remove clears the anchor entry only if it still holds this
                    // owner's message; only then is the clear sent, so another owner's links stay.
                    if (AMPLIFIER_LINKS_BY_ANCHOR.remove(oldAnchor, entry.getValue()) && !oldAnchor.isRemoved()) {
                        broadcastAmplifierLinks(oldAnchor, new AmplifierLinksPayload(oldAnchor.getId(), List.of()));
                    }
                }
            }
            if (previousByAnchor.isEmpty()) {
                AMPLIFIER_LINKS_BY_OWNER.remove(owner);
                previousByAnchor = null;
            }
        }
        // With no items or no anchors, nothing new can be shown after the cleanup above.
        if (items.isEmpty() || anchors.isEmpty()) {
            return;
        }
        for (Entity anchor : anchors) {
            List<AmplifierLinksPayload.Link> links = AmplificationShieldType.getVisualLinks(
                    owner,
                    anchor.getId(),
                    items
            );
            AmplifierLinksPayload previous = previousByAnchor != null ? previousByAnchor.get(anchor) : null;
            // With no earlier message, an empty link list needs no packet; with an earlier
            // message, only a changed list does.
            if (previous == null
                    ? links.isEmpty()
                    : previous.links().equals(links)) {
                continue;
            }
            AmplifierLinksPayload message = new AmplifierLinksPayload(anchor.getId(), links);
            if (links.isEmpty()) {
                if (previousByAnchor != null) {
                    previousByAnchor.remove(anchor);
                    if (previousByAnchor.isEmpty()) {
                        AMPLIFIER_LINKS_BY_OWNER.remove(owner);
                        previousByAnchor = null;
                    }
                }
                // Another owner's links now shown on this anchor are not cleared.
                if (previous != null && !AMPLIFIER_LINKS_BY_ANCHOR.remove(anchor, previous)) {
                    continue;
                }
            } else {
                // The owner's map is created lazily, so an owner with no live links never has an
                // entry.
                if (previousByAnchor == null) {
                    previousByAnchor = new HashMap<>();
                    AMPLIFIER_LINKS_BY_OWNER.put(owner, previousByAnchor);
                }
                previousByAnchor.put(anchor, message);
                // This overwrites any message already shown on the anchor, so late trackers
                // receive the newest owner's links.
                AMPLIFIER_LINKS_BY_ANCHOR.put(anchor, message);
            }
            broadcastAmplifierLinks(anchor, message);
        }
    }

    private static void broadcastAmplifierLinks(Entity anchor, AmplifierLinksPayload message) {
        // Anchors outside a server level are skipped here, whereas the decal broadcast casts the
        // level directly.
        if (!(anchor.level() instanceof ServerLevel level)) {
            return;
        }
        for (ServerPlayer viewer : level.getChunkSource().chunkMap.getPlayersWatching(anchor)) {
            sendAmplifierLinks(viewer, message);
        }
        // An anchor that is a player also gets the message itself, in addition to the players
        // watching it.
        if (anchor instanceof ServerPlayer self) {
            sendAmplifierLinks(self, message);
        }
    }

    private static void sendAmplifierLinks(ServerPlayer viewer, AmplifierLinksPayload message) {
        // Clients without this payload channel are skipped.
        if (viewer.connection.hasChannel(AmplifierLinksPayload.TYPE)) {
            PacketDistributor.sendToPlayer(viewer, message);
        }
    }

    private static void remove(ServerPlayer owner, Entity anchor) {
        Map<ServerPlayer, ShieldDecalsPayload> sources = BY_ANCHOR.get(anchor);
        // If this owner had no cached decal on the anchor, no clear is sent.
        if (sources == null || sources.remove(owner) == null) {
            return;
        }
        if (sources.isEmpty()) {
            BY_ANCHOR.remove(anchor);
        }
        // Anchors already removed get no clear packet.
        if (!anchor.isRemoved()) {
            broadcast(owner, anchor, new ShieldDecalsPayload(owner.getUUID(), anchor.getId(), List.of()));
        }
    }

    private static void broadcast(ServerPlayer owner, Entity anchor, ShieldDecalsPayload msg) {
        ServerLevel level = (ServerLevel) anchor.level();
        for (ServerPlayer viewer : level.getChunkSource().chunkMap.getPlayersWatching(anchor)) {
            send(viewer, owner, msg);
        }
        if (anchor instanceof ServerPlayer self) {
            send(self, owner, msg);
        }
    }

    private static void send(ServerPlayer viewer, ServerPlayer owner, ShieldDecalsPayload msg) {
        // The owner is skipped because it receives its shield states through the HUD payload sent
        // in flush.
        if (viewer != owner && viewer.connection.hasChannel(ShieldDecalsPayload.TYPE)) {
            PacketDistributor.sendToPlayer(viewer, msg);
        }
    }

    @SubscribeEvent
    public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            UUID id = player.getUUID();
            markDirty(player, ShieldManager.getCurrentShield(id), ShieldManager.getMaxShield(id));
        }
    }

    @SubscribeEvent
    public static void startTracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer viewer)) {
            return;
        }
        // A new watcher receives each owner's cached decals and the links currently shown on the
        // target.
        Map<ServerPlayer, ShieldDecalsPayload> sources = BY_ANCHOR.get(event.getTarget());
        if (sources != null) {
            sources.forEach((owner, msg) -> send(viewer, owner, msg));
        }
        AmplifierLinksPayload links = AMPLIFIER_LINKS_BY_ANCHOR.get(event.getTarget());
        if (links != null) {
            sendAmplifierLinks(viewer, links);
        }
    }

    @SubscribeEvent
    public static void leave(EntityLeaveLevelEvent event) {
        if (event.getLevel().isClientSide()) {
            return;
        }
        Entity entity = event.getEntity();
        // When an owner leaves, its queued update is dropped and its links and decals are cleared
        // from every anchor. The two-argument remove keeps another owner's links in place.
        if (entity instanceof ServerPlayer owner) {
            pending.remove(owner);
            Map<Entity, AmplifierLinksPayload> ownedLinks = AMPLIFIER_LINKS_BY_OWNER.remove(owner);
            if (ownedLinks != null) {
                for (Map.Entry<Entity, AmplifierLinksPayload> entry : ownedLinks.entrySet()) {
                    Entity anchor = entry.getKey();
                    if (AMPLIFIER_LINKS_BY_ANCHOR.remove(anchor, entry.getValue()) && !anchor.isRemoved()) {
                        broadcastAmplifierLinks(anchor, new AmplifierLinksPayload(anchor.getId(), List.of()));
                    }
                }
            }
            Set<Entity> anchors = BY_OWNER.remove(owner);
            if (anchors != null) {
                for (Entity anchor : anchors) {
                    remove(owner, anchor);
                }
            }
        }
        // When an anchor leaves, its link entry is purged from every owner's map, and owners left
        // with no entries are removed. No clear is broadcast for the departing entity.
        if (AMPLIFIER_LINKS_BY_ANCHOR.remove(entity) != null) {
            Iterator<Map<Entity, AmplifierLinksPayload>> it = AMPLIFIER_LINKS_BY_OWNER.values().iterator();
            while (it.hasNext()) {
                Map<Entity, AmplifierLinksPayload> map = it.next();
                map.remove(entity);
                if (map.isEmpty()) {
                    it.remove();
                }
            }
        }
        // The anchor's decal cache is dropped, and each affected owner loses that anchor, as does
        // BY_OWNER once the owner's set is empty.
        Map<ServerPlayer, ShieldDecalsPayload> sources = BY_ANCHOR.remove(entity);
        if (sources != null) {
            for (ServerPlayer owner : sources.keySet()) {
                Set<Entity> anchors = BY_OWNER.get(owner);
                if (anchors != null && anchors.remove(entity) && anchors.isEmpty()) {
                    BY_OWNER.remove(owner);
                }
            }
        }
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        pending.clear();
        sending.clear();
        BY_OWNER.clear();
        BY_ANCHOR.clear();
        AMPLIFIER_LINKS_BY_OWNER.clear();
        AMPLIFIER_LINKS_BY_ANCHOR.clear();
    }

    /**
     * Carries the latest shield values queued for one player until the next flush.
     */
    private record Pool(double current, double max) {
    }
}
