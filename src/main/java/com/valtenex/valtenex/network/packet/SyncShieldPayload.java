/*
 * Carries the owner's shield pool, one state per shield item and the protected entity ids from
 * NetworkHandler.buildShieldSyncMessage to the client. One main-thread task then updates the HUD
 * bar, the local aura and siphon data, the siphon's protected-entity list and the amplifier data.
 * The item states are mutable classes because their radii are filled in after construction, both
 * when the server builds them and when the client decodes them.
 */
package com.valtenex.valtenex.network.packet;

import com.valtenex.valtenex.client.shield.ShieldHudRenderer;
import com.valtenex.valtenex.client.shield.type.AmplifierClientData;
import com.valtenex.valtenex.client.shield.type.AuraClientData;
import com.valtenex.valtenex.client.shield.type.SiphonClientData;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The owner's shield HUD sync: the pool, one state per equipped shield item, and the ids of the
 * entities the shield protects (empty when the player itself is the anchor).
 */
public record SyncShieldPayload(double currentShield, double maxShield, List<ItemShieldState> shieldStates,
                                int[] protectedEntityIds) implements CustomPacketPayload {
    public static final Type<SyncShieldPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("valtenex", "sync_shield"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncShieldPayload> STREAM_CODEC =
            StreamCodec.ofMember(SyncShieldPayload::write, SyncShieldPayload::read);

    /**
     * Each state becomes seven values: the four constructor fields, then the three radii. read
     * must take them in the same order.
     */
    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeDouble(currentShield);
        buf.writeDouble(maxShield);
        buf.writeCollection(shieldStates, (b, s) -> {
            b.writeUtf(s.itemId);
            b.writeBoolean(s.auraDamaging);
            b.writeVarInt(s.siphonStacks);
            b.writeDouble(s.amplificationProgress);
            b.writeDouble(s.auraRadius);
            b.writeDouble(s.siphonRadius);
            b.writeDouble(s.amplificationRadius);
        });
        // The length goes first so read can size the array before reading any id; an empty array
        // writes just a single 0.
        buf.writeVarInt(protectedEntityIds.length);
        for (int id : protectedEntityIds) {
            buf.writeVarInt(id);
        }
    }

    private static SyncShieldPayload read(RegistryFriendlyByteBuf buf) {
        double current = buf.readDouble();
        double max = buf.readDouble();
        // readList first reads the element count that writeCollection wrote, then runs this reader
        // once per state.
        List<ItemShieldState> states = buf.readList(b -> {
            // Java evaluates arguments left to right, so the constructor gets item id, aura flag,
            // siphon stacks and progress in wire order.
            ItemShieldState state = new ItemShieldState(b.readUtf(), b.readBoolean(), b.readVarInt(), b.readDouble());
            state.auraRadius = b.readDouble();
            state.siphonRadius = b.readDouble();
            state.amplificationRadius = b.readDouble();
            return state;
        });
        // The array is sized from the count written by write, and the loop then fills it one id at
        // a time.
        int[] ids = new int[buf.readVarInt()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = buf.readVarInt();
        }
        return new SyncShieldPayload(current, max, states, ids);
    }

    @Override
    public Type<SyncShieldPayload> type() {
        return TYPE;
    }

    public static void handle(SyncShieldPayload msg, IPayloadContext context) {
        // The local player's own shield: HUD bar, local aura/siphon fields and amplifier boards.
        context.enqueueWork(() -> {
            // All five updates share one queued task, so main-thread client code sees them applied
            // together.
            ShieldHudRenderer.getInstance().update(msg.currentShield(), msg.maxShield());
            AuraClientData.LOCAL.update(msg.shieldStates());
            SiphonClientData.LOCAL.update(msg.shieldStates());
            SiphonClientData.setProtectedEntityIds(msg.protectedEntityIds());
            AmplifierClientData.update(msg.shieldStates());
        });
    }

    /** One equipped shield item's visible state; radii are 0 for the types the item lacks. */
    public static final class ItemShieldState {
        public String itemId;
        public boolean auraDamaging;
        /**
         * buildShieldSyncMessage sets this to 0 for every state it builds.
         */
        public int siphonStacks;
        /** The amplifier's charge, 0 to 1. */
        public double amplificationProgress;
        public double auraRadius;
        public double siphonRadius;
        public double amplificationRadius;

        /**
         * Takes the four values that come first on the wire. The radii stay 0.0 until the caller
         * assigns them.
         */
        public ItemShieldState(String itemId, boolean auraDamaging, int siphonStacks, double amplificationProgress) {
            this.itemId = itemId;
            this.auraDamaging = auraDamaging;
            this.siphonStacks = siphonStacks;
            this.amplificationProgress = amplificationProgress;
        }
    }
}
