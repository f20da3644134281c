/*
 * Carries one owner entity's amplifier links, each a target entity id with a line count. toBytes
 * writes the owner id, then the link count and, for each link, a VarInt target and one byte. read
 * parses the same layout and rejects counts outside the limits. handle passes the links to
 * AmplifierRenderer on the network work queue.
 */
package com.valtenex.valtenex.network.packet;

import com.valtenex.valtenex.client.shield.type.AmplifierRenderer;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record AmplifierLinksMessage(int ownerId, List<Link> links) {
    public record Link(int targetId, int lines) {}

    public static final int MAX_TARGETS = 6;

    public static final int MAX_LINES = 4;

    public AmplifierLinksMessage {
        // Copies the list so later changes by the caller do not reach the message; List.copyOf
        // also rejects a null list or null elements.
        links = List.copyOf(links);
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeVarInt(ownerId);
        buf.writeCollection(links, (dst, link) -> {
            dst.writeVarInt(link.targetId());
            dst.writeByte(link.lines());
        });
    }

    public static AmplifierLinksMessage read(FriendlyByteBuf buf) {
        int owner = buf.readVarInt();
        int count = buf.readVarInt();
        // Checked before the list is allocated; for example, a count of 7 is rejected before any
        // link is read.
        if (count < 0 || count > MAX_TARGETS) {
            throw new DecoderException("Invalid amplifier link count: " + count);
        }
        List<Link> links = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            int targetId = buf.readVarInt();
            // Read as unsigned so bytes from 128 to 255 stay positive and fail the range check;
            // line counts of 0 or 5 are also rejected.
            int lines = buf.readUnsignedByte();
            if (lines < 1 || lines > MAX_LINES) {
                throw new DecoderException("Invalid amplifier line count: " + lines);
            }
            links.add(new Link(targetId, lines));
        }
        return new AmplifierLinksMessage(owner, links);
    }

    public void handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        // DistExecutor runs the renderer update only on the client, and each record Link is
        // converted into the payload's own Link type.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> AmplifierRenderer.update(new AmplifierLinksPayload(ownerId, links.stream().map(l -> new AmplifierLinksPayload.Link(l.targetId(), l.lines())).toList()))));
        ctx.setPacketHandled(true);
    }
}
