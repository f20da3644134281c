/*
 * Carries a simulated explosion's centre and radius to the client. There
 * SimulatedExplosionFXRenderer draws the flash once the centre has been unpacked into x, y and z
 * on the client main thread.
 */
package com.valtenex.valtenex.network.packet;

import com.valtenex.valtenex.client.explosion.SimulatedExplosionFXRenderer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server to client: a simulated explosion's centre and radius, drawn as the explosion flash.
 */
public record SimulatedExplosionPayload(Vec3 center, float radius) implements CustomPacketPayload {
    public static final Type<SimulatedExplosionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("valtenex", "simulated_explosion"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SimulatedExplosionPayload> STREAM_CODEC =
            StreamCodec.ofMember(SimulatedExplosionPayload::write, SimulatedExplosionPayload::read);

    /**
     * writeVec3 writes the centre as three doubles and the radius follows as a float; read takes
     * them back in the same order.
     */
    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeVec3(center);
        buffer.writeFloat(radius);
    }

    private static SimulatedExplosionPayload read(RegistryFriendlyByteBuf buffer) {
        return new SimulatedExplosionPayload(buffer.readVec3(), buffer.readFloat());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The Vec3 is split into plain coordinates on the main thread, because addEffect takes them
     * one by one.
     */
    public static void handle(SimulatedExplosionPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> SimulatedExplosionFXRenderer.addEffect(
                payload.center().x, payload.center().y, payload.center().z, payload.radius()));
    }
}
