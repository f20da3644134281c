/*
 * Carries one shield break around an entity: the entity's network id, a centre point, an impact
 * direction, the break's id and a random seed. They are serialised field by field and passed to
 * ShieldParticleRenderManager.spawnBreakBurst on the client main thread. NetworkHandler sends it
 * to the entity's watchers plus the shield owner.
 */
package com.valtenex.valtenex.network.packet;

import com.valtenex.valtenex.client.effect.particle.ShieldParticleRenderManager;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * S→C: a shield broke around an entity. The client throws the 19 break shards from the centre,
 * aimed along the impact direction; every centre of one break shares burstId and seed.
 */
public record ShieldBreakBurstPayload(int entityId, double cx, double cy, double cz,
                                      double dx, double dy, double dz, int burstId, int seed)
        implements CustomPacketPayload {
    public static final Type<ShieldBreakBurstPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("valtenex", "shield_break_burst"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ShieldBreakBurstPayload> STREAM_CODEC =
            StreamCodec.ofMember(ShieldBreakBurstPayload::write, ShieldBreakBurstPayload::read);

    /**
     * Nine fields in declaration order, with coordinates as doubles and ids and seed as VarInts. A
     * negative seed always takes five bytes as a VarInt.
     */
    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(entityId);
        buf.writeDouble(cx);
        buf.writeDouble(cy);
        buf.writeDouble(cz);
        buf.writeDouble(dx);
        buf.writeDouble(dy);
        buf.writeDouble(dz);
        buf.writeVarInt(burstId);
        buf.writeVarInt(seed);
    }

    private static ShieldBreakBurstPayload read(RegistryFriendlyByteBuf buf) {
        return new ShieldBreakBurstPayload(buf.readVarInt(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readVarInt(), buf.readVarInt());
    }

    @Override
    public Type<ShieldBreakBurstPayload> type() {
        return TYPE;
    }

    /**
     * burstId and seed are passed through unchanged, so every centre of one break reaches the
     * renderer with the same pair.
     */
    public static void handle(ShieldBreakBurstPayload msg, IPayloadContext context) {
        context.enqueueWork(() -> ShieldParticleRenderManager.getInstance().spawnBreakBurst(msg.entityId,
                msg.cx, msg.cy, msg.cz, msg.dx, msg.dy, msg.dz, msg.burstId, msg.seed));
    }
}
