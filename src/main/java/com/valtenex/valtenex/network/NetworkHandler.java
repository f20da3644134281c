/*
 * Registers the mod's payloads under one protocol version and gives server code its ways to send
 * them: straight to one player, to every player in a level, or around an anchor entity so that its
 * watchers and the shield owner both receive it. Shield HUD state is assembled here from
 * ShieldManager and ShieldTransferManager, while shield visual changes are handed to
 * ShieldVisualSync to go out later. Break bursts draw their id from one shared atomic counter. The
 * level-wide and anchor paths filter each recipient through send, which checks that the client's
 * connection has the payload's channel.
 */
package com.valtenex.valtenex.network;

import com.valtenex.valtenex.core.shield.ShieldManager;
import com.valtenex.valtenex.core.shield.type.AmplificationShieldType;
import com.valtenex.valtenex.core.shield_transfer.ShieldTransferManager;
import com.valtenex.valtenex.network.packet.AmplifierLinksPayload;
import com.valtenex.valtenex.network.packet.ArchitectSelfDestructPayload;
import com.valtenex.valtenex.network.packet.ChargedAttackSyncPayload;
import com.valtenex.valtenex.network.packet.DroneBeamPayload;
import com.valtenex.valtenex.network.packet.ProjectileScalePayload;
import com.valtenex.valtenex.network.packet.ShieldBreakBurstPayload;
import com.valtenex.valtenex.network.packet.ShieldDecalsPayload;
import com.valtenex.valtenex.network.packet.ShieldRingPayload;
import com.valtenex.valtenex.network.packet.SimulatedExplosionPayload;
import com.valtenex.valtenex.network.packet.SiphonInfallPayload;
import com.valtenex.valtenex.network.packet.SyncShieldPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * 网络门面：注册所有 payload，并提供服务端发送入口。
 * Clients without a payload's channel are skipped when broadcasting to watchers.
 */
public final class NetworkHandler {
    /**
     * Version string given to the payload registrar; every payload below is registered under it,
     * so changing it changes them all at once.
     */
    public static final String PROTOCOL_VERSION = "1";
    /** Shield type names of the aura and siphon items, with their radius keys' code defaults below. */
    private static final String AURA = "aura";
    private static final String SIPHON = "siphon";

    /** Starts at 0 and is pre-incremented: ids are positive, and 0 stays "untracked" on the client. */
    private static final AtomicInteger SHIELD_BURST_ID = new AtomicInteger();

    private NetworkHandler() {
    }

    /** Mod-bus listener, added by the core.network module. */
    public static void register(RegisterPayloadHandlersEvent event) {
        // All payloads share the one registrar obtained for PROTOCOL_VERSION; each call pairs a
        // payload type with its codec and its handler.
        PayloadRegistrar registrar = event.registrar(PROTOCOL_VERSION);
        registrar.playToClient(SyncShieldPayload.TYPE, SyncShieldPayload.STREAM_CODEC, SyncShieldPayload::handle);
        registrar.playToClient(ShieldDecalsPayload.TYPE, ShieldDecalsPayload.STREAM_CODEC, ShieldDecalsPayload::handle);
        registrar.playToClient(AmplifierLinksPayload.TYPE, AmplifierLinksPayload.STREAM_CODEC, AmplifierLinksPayload::handle);
        registrar.playToClient(ShieldRingPayload.TYPE, ShieldRingPayload.STREAM_CODEC, ShieldRingPayload::handle);
        registrar.playToClient(ShieldBreakBurstPayload.TYPE, ShieldBreakBurstPayload.STREAM_CODEC, ShieldBreakBurstPayload::handle);
        registrar.playToClient(SiphonInfallPayload.TYPE, SiphonInfallPayload.STREAM_CODEC, SiphonInfallPayload::handle);
        registrar.playToClient(ProjectileScalePayload.TYPE, ProjectileScalePayload.STREAM_CODEC, ProjectileScalePayload::handle);
        registrar.playToClient(SimulatedExplosionPayload.TYPE, SimulatedExplosionPayload.STREAM_CODEC, SimulatedExplosionPayload::handle);
        registrar.playToClient(ChargedAttackSyncPayload.TYPE, ChargedAttackSyncPayload.STREAM_CODEC, ChargedAttackSyncPayload::handle);
        registrar.playToClient(DroneBeamPayload.TYPE, DroneBeamPayload.STREAM_CODEC, DroneBeamPayload::handle);
        // The only server-bound payload: clients send the self-destruct request and its handler
        // runs on the server, unlike the ten client-bound ones above.
        registrar.playToServer(ArchitectSelfDestructPayload.TYPE, ArchitectSelfDestructPayload.STREAM_CODEC, ArchitectSelfDestructPayload::handle);
    }

    /**
     * Atomic increment keeps ids distinct even across threads; the first call returns 1 and the
     * second returns 2, so a caller never gets 0.
     */
    public static int nextShieldBurstId() {
        return SHIELD_BURST_ID.incrementAndGet();
    }

    /** The shield's only way into ShieldVisualSync; sent on the tick's flush. */
    public static void markShieldDirty(ServerPlayer player, double current, double max) {
        ShieldVisualSync.markDirty(player, current, max);
    }

    /**
     * The owner's HUD sync: one state per shield item (aura, siphon and amplifier from its shield
     * types; the amplifier's charge is the pool's fill) and the entities its shield protects.
     */
    public static SyncShieldPayload buildShieldSyncMessage(ServerPlayer player, double current, double max) {
        // One state per stack from getShieldStacks, kept in that order; with no stacks the list is
        // empty and the payload still carries the pool values and protected ids.
        List<SyncShieldPayload.ItemShieldState> states = new ArrayList<>();
        for (ItemStack stack : ShieldManager.getShieldStacks(player.getUUID())) {
            Set<String> types = ShieldManager.getShieldTypes(stack);
            String itemId = ShieldManager.itemId(stack);
            boolean amplifier = types.contains(AmplificationShieldType.TYPE_ID);
            // auraDamaging is just whether the item has the aura type, and siphon stacks are sent
            // as 0. The amplifier fill is current over max, so 30 of 120 gives 0.25; when max is 0
            // or below it is 0, which avoids dividing by zero.
            SyncShieldPayload.ItemShieldState state = new SyncShieldPayload.ItemShieldState(itemId,
                    types.contains(AURA), 0, amplifier && max > 0.0D ? current / max : 0.0D);
            // Each radius is read only when the item has that type, with 4.0 for aura and 6.0 for
            // siphon passed as the defaults; an item without the type reports 0.0.
            state.auraRadius = types.contains(AURA)
                    ? ShieldManager.getItemValue(player.getServer(), itemId, "aura_radius", 4.0D) : 0.0D;
            state.siphonRadius = types.contains(SIPHON)
                    ? ShieldManager.getItemValue(player.getServer(), itemId, "siphon_radius", 6.0D) : 0.0D;
            state.amplificationRadius = amplifier ? ShieldManager.getItemValue(player.getServer(), itemId,
                    AmplificationShieldType.KEY_RADIUS, AmplificationShieldType.DEFAULT_RADIUS) : 0.0D;
            states.add(state);
        }
        // Protected entities go out as entity network ids from the player's current level; when
        // nothing is protected this is a zero-length array.
        int[] ids = ShieldTransferManager.getProtectedEntities(player.getUUID(), player.level()).stream()
                .mapToInt(Entity::getId).toArray();
        return new SyncShieldPayload(current, max, states, ids);
    }

    public static void sendShieldBreakBurst(ServerPlayer player, LivingEntity center,
                                            double cx, double cy, double cz,
                                            double dx, double dy, double dz, int burstId, int seed) {
        // The payload carries the centre entity's id together with explicit centre and direction
        // coordinates, and it reaches the same audience as a ring.
        sendAround(player, center, new ShieldBreakBurstPayload(center.getId(), cx, cy, cz, dx, dy, dz, burstId, seed),
                ShieldBreakBurstPayload.TYPE);
    }

    public static void sendShieldRing(ServerPlayer player, LivingEntity center, ShieldRingPayload ring) {
        // Rings reach the anchor's watchers plus the owner, so an owner far from a protected
        // entity still gets that entity's ring.
        sendAround(player, center, ring, ShieldRingPayload.TYPE);
    }

    public static void sendChargedAttackSyncToPlayer(ServerPlayer player, double charge) {
        // Goes only to this player, and unlike the other paths it skips the channel check in send.
        PacketDistributor.sendToPlayer(player, new ChargedAttackSyncPayload(charge));
    }

    /** Every player in the level draws the beam. */
    public static void sendDroneBeamToAll(ServerLevel level, Vec3 start, Vec3 dir, float length,
                                          int lifetimeTicks, boolean commander) {
        // Built once and reused for every viewer.
        DroneBeamPayload msg = new DroneBeamPayload(start.x, start.y, start.z, dir.x, dir.y, dir.z,
                length, lifetimeTicks, commander);
        // Sent by level rather than by tracking, so players in the level who are out of range of
        // the beam also receive it.
        for (ServerPlayer viewer : level.players()) {
            send(viewer, msg, DroneBeamPayload.TYPE);
        }
    }

    /** To the players watching the anchor, and to the owner, who may not be one of them. */
    private static void sendAround(ServerPlayer owner, Entity anchor, CustomPacketPayload msg,
                                   CustomPacketPayload.Type<?> type) {
        // Copied into a new list because entries are added below. The cast assumes the anchor
        // lives in a server level.
        List<ServerPlayer> viewers = new ArrayList<>(
                ((ServerLevel) anchor.level()).getChunkSource().chunkMap.getPlayersWatching(anchor));
        // The watcher list need not include the anchor itself, so a player anchor is added here.
        // Each contains check keeps a player from being listed, and sent the payload, twice.
        if (anchor instanceof ServerPlayer self && !viewers.contains(self)) {
            viewers.add(self);
        }
        // Added last so the owner is reached even when out of range of the anchor, e.g. when
        // shielding a distant entity.
        if (!viewers.contains(owner)) {
            viewers.add(owner);
        }
        for (ServerPlayer viewer : viewers) {
            send(viewer, msg, type);
        }
    }

    private static void send(ServerPlayer viewer, CustomPacketPayload msg, CustomPacketPayload.Type<?> type) {
        // A client without this payload's channel is skipped, and no error is raised.
        if (viewer.connection.hasChannel(type)) {
            PacketDistributor.sendToPlayer(viewer, msg);
        }
    }
}
