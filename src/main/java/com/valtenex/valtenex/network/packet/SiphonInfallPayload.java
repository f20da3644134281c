/*
 * Carries one siphon infall effect from a target to a receiver: the two entity ids, an origin
 * point, the target's feet position and the target's height. The codec writes two VarInts, two
 * Vec3 values and a float, and reads them back in that order. The handler passes these values to
 * SiphonRenderer.addInfall on the main thread.
 */
package com.valtenex.valtenex.network.packet;

import com.valtenex.valtenex.client.shield.type.SiphonRenderer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SiphonInfallPayload(int receiverId, int targetId, Vec3 origin, Vec3 feet, float targetHeight)
        implements CustomPacketPayload {
    public static final Type<SiphonInfallPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("valtenex", "siphon_infall"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SiphonInfallPayload> STREAM_CODEC =
            StreamCodec.ofMember(SiphonInfallPayload::write, SiphonInfallPayload::read);

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeVarInt(receiverId);
        buffer.writeVarInt(targetId);
        buffer.writeVec3(origin);
        buffer.writeVec3(feet);
        buffer.writeFloat(targetHeight);
    }

    /**
     * The arguments are read left to right, matching write, which is the record's own component
     * order.
     */
    private static SiphonInfallPayload read(RegistryFriendlyByteBuf buffer) {
        return new SiphonInfallPayload(
                buffer.readVarInt(), buffer.readVarInt(), buffer.readVec3(),
                buffer.readVec3(), buffer.readFloat());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SiphonInfallPayload payload, IPayloadContext context) {
        // addInfall takes its arguments in a different order from the record, with the positions
        // and height first and the ids last, so they are passed by accessor rather than in record
        // order.
        context.enqueueWork(() -> SiphonRenderer.addInfall(payload.origin(), payload.feet(),
                payload.targetHeight(), payload.receiverId(), payload.targetId()));
    }
}
