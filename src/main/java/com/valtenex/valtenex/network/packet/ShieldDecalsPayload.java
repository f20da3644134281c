/*
 * Sends one owner's shield visuals, tied to an anchor entity id, so that ShieldGroundRenderer can
 * draw them on the client. Each Visual carries an item id, an aura flag, a stack count, a progress
 * value and three radii, written and read field by field in the same order. Visual converts to and
 * from SyncShieldPayload.ItemShieldState, narrowing its numeric fields to float for the wire.
 */
package com.valtenex.valtenex.network.packet;

import com.valtenex.valtenex.client.shield.type.ShieldGroundRenderer;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ShieldDecalsPayload(UUID owner, int anchorId, List<Visual> visuals)
        implements CustomPacketPayload {

    public static final Type<ShieldDecalsPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("valtenex", "shield_decals"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ShieldDecalsPayload> STREAM_CODEC =
            StreamCodec.ofMember(ShieldDecalsPayload::write, ShieldDecalsPayload::read);

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(owner);
        buf.writeVarInt(anchorId);
        // The order of the seven writes here is the wire format and must match the Visual
        // constructor arguments in read; moving one field makes every field after it decode
        // wrongly.
        buf.writeCollection(visuals, (b, v) -> {
            b.writeUtf(v.itemId);
            b.writeBoolean(v.aura);
            b.writeVarInt(v.stacks);
            b.writeFloat(v.progress);
            b.writeFloat(v.auraRadius);
            b.writeFloat(v.siphonRadius);
            b.writeFloat(v.amplifierRadius);
        });
    }

    private static ShieldDecalsPayload read(RegistryFriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so these nested reads take the fields in the
        // same order that write put them.
        return new ShieldDecalsPayload(
                buf.readUUID(),
                buf.readVarInt(),
                buf.readList(b -> new Visual(
                        b.readUtf(), b.readBoolean(), b.readVarInt(), b.readFloat(),
                        b.readFloat(), b.readFloat(), b.readFloat())));
    }

    @Override
    public Type<ShieldDecalsPayload> type() {
        return TYPE;
    }

    public static void handle(ShieldDecalsPayload msg, IPayloadContext context) {
        context.enqueueWork(() -> ShieldGroundRenderer.update(msg));
    }

    public record Visual(String itemId, boolean aura, int stacks, float progress,
                         float auraRadius, float siphonRadius, float amplifierRadius) {

        /**
         * Progress and the three radii are cast to float, so precision is lost on the way to the
         * wire and asItemState cannot restore it.
         */
        public static Visual from(SyncShieldPayload.ItemShieldState state) {
            return new Visual(state.itemId, state.auraDamaging, state.siphonStacks,
                    (float) state.amplificationProgress, (float) state.auraRadius,
                    (float) state.siphonRadius, (float) state.amplificationRadius);
        }

        /**
         * The four-argument constructor takes only the first fields, so the radii are set on the
         * returned state afterwards.
         */
        public SyncShieldPayload.ItemShieldState asItemState() {
            SyncShieldPayload.ItemShieldState state =
                    new SyncShieldPayload.ItemShieldState(itemId, aura, stacks, progress);
            state.auraRadius = auraRadius;
            state.siphonRadius = siphonRadius;
            state.amplificationRadius = amplifierRadius;
            return state;
        }
    }
}
