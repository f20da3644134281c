/*
 * Carries, from one sending side to the receiving client, the list of entities that an amplifier
 * owner is linked to, with a line count for each link. The codec writes the owner id and then each
 * link as a target id plus one byte; decoding rejects any link count above MAX_TARGETS and any
 * line count outside 1 to MAX_LINES. The handler passes the decoded payload to AmplifierRenderer
 * on the main thread.
 */
package com.valtenex.valtenex.network.packet;

import com.valtenex.valtenex.client.shield.type.AmplifierRenderer;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record AmplifierLinksPayload(int ownerId, List<Link> links) implements CustomPacketPayload {
    public static final int MAX_TARGETS = 6;
    public static final int MAX_LINES = 4;

    public static final Type<AmplifierLinksPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("valtenex", "amplifier_links"));
    public static final StreamCodec<RegistryFriendlyByteBuf, AmplifierLinksPayload> STREAM_CODEC =
            StreamCodec.ofMember(AmplifierLinksPayload::write, AmplifierLinksPayload::read);

    public AmplifierLinksPayload {
        // List.copyOf makes the links immutable, so later changes to the caller's list cannot
        // alter a payload that has already been built, and it throws on a null list or a null
        // link.
        links = List.copyOf(links);
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(ownerId);
        // writeCollection writes the size as a VarInt and then each link, so two links go out as
        // 2, then target and lines for the first, then for the second.
        buf.writeCollection(links, (b, link) -> {
            b.writeVarInt(link.targetId());
            // Only the low eight bits of lines are written, and read takes them back as an
            // unsigned byte in the range 0 to 255.
            b.writeByte(link.lines());
        });
    }

    private static AmplifierLinksPayload read(RegistryFriendlyByteBuf buf) {
        int ownerId = buf.readVarInt();
        int count = buf.readVarInt();
        // The count is checked before the list is allocated, so a bad length can't make the reader
        // size a large list; 0 is accepted and gives an empty link list.
        if (count < 0 || count > MAX_TARGETS) {
            throw new DecoderException("Invalid amplifier link count: " + count);
        }

        List<Link> links = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            int targetId = buf.readVarInt();
            int lines = buf.readUnsignedByte();
            if (lines < 1 || lines > MAX_LINES) {
                throw new DecoderException("Invalid amplifier line count: " + lines);
            }
            links.add(new Link(targetId, lines));
        }
        return new AmplifierLinksPayload(ownerId, links);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(AmplifierLinksPayload msg, IPayloadContext context) {
        // enqueueWork moves the renderer update off the network thread onto the main thread.
        context.enqueueWork(() -> AmplifierRenderer.update(msg));
    }

    public record Link(int targetId, int lines) {
    }
}
