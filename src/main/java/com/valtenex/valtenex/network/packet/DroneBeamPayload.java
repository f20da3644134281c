/*
 * Describes one drone beam by its start point, direction, length, lifetime and commander flag. The
 * fields are serialised in declaration order and replayed into DroneBeamVisualManager on the
 * client's main thread. NetworkHandler builds one of these and sends it to every player in a
 * level.
 */
package com.valtenex.valtenex.network.packet;

import com.valtenex.valtenex.client.effect.dronebeam.DroneBeamVisualManager;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** S→C: a drone beam to draw; the fields are those of {@code DroneBeamVisualManager.addBeam}, one for one. */
public record DroneBeamPayload(double startX, double startY, double startZ, double dirX, double dirY, double dirZ,
                               float length, int durationTicks, boolean isCommander) implements CustomPacketPayload {
    public static final Type<DroneBeamPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("valtenex", "drone_beam"));
    public static final StreamCodec<RegistryFriendlyByteBuf, DroneBeamPayload> STREAM_CODEC =
            StreamCodec.ofMember(DroneBeamPayload::write, DroneBeamPayload::read);

    /**
     * Field order here is the wire format. read pulls the same nine values in the same order, so
     * reordering only one side shifts every field after the change.
     */
    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeDouble(startX);
        buf.writeDouble(startY);
        buf.writeDouble(startZ);
        buf.writeDouble(dirX);
        buf.writeDouble(dirY);
        buf.writeDouble(dirZ);
        buf.writeFloat(length);
        // Duration is written as a VarInt, so a lifetime up to 127 ticks, such as 20, takes one
        // byte instead of four.
        buf.writeVarInt(durationTicks);
        buf.writeBoolean(isCommander);
    }

    private static DroneBeamPayload read(RegistryFriendlyByteBuf buf) {
        return new DroneBeamPayload(buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readFloat(), buf.readVarInt(), buf.readBoolean());
    }

    @Override
    public Type<DroneBeamPayload> type() {
        return TYPE;
    }

    /**
     * The beam is added on the client main thread through enqueueWork, with each field passed
     * straight through.
     */
    public static void handle(DroneBeamPayload msg, IPayloadContext context) {
        context.enqueueWork(() -> DroneBeamVisualManager.addBeam(msg.startX, msg.startY, msg.startZ,
                msg.dirX, msg.dirY, msg.dirZ, msg.length, msg.durationTicks, msg.isCommander));
    }
}
