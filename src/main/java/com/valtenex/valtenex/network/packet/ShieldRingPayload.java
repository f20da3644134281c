/*
 * Tells the client to spawn a ring of shield particles at an entity, given by a height offset, a
 * direction, a burst id and two layout flags. The handler drops idle rings when they are turned
 * off, then expands the ring through ShieldRingLayout into one ShieldParticlePacket per point and
 * spawns each one. The six fields are written and read in the same fixed order.
 */
package com.valtenex.valtenex.network.packet;

import com.valtenex.valtenex.config.ClientConfig;
import com.valtenex.valtenex.core.shield.ShieldRingLayout;

import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * S→C：在实体处生成护盾粒子环。客户端按 {@link ShieldRingLayout} 展开为多个
 * {@link ShieldParticlePacket} 并逐个生成。
 */
public record ShieldRingPayload(int entityId, double originHeight, Vec3 direction, int burstId,
                                boolean inward, boolean stagger) implements CustomPacketPayload {
    public static final Type<ShieldRingPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("valtenex", "shield_ring"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ShieldRingPayload> STREAM_CODEC =
            StreamCodec.ofMember(ShieldRingPayload::write, ShieldRingPayload::read);

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(entityId);
        buf.writeDouble(originHeight);
        buf.writeVec3(direction);
        buf.writeVarInt(burstId);
        buf.writeBoolean(inward);
        buf.writeBoolean(stagger);
    }

    /**
     * Arguments are evaluated left to right, so the reads take the six fields in the order write
     * put them.
     */
    private static ShieldRingPayload read(RegistryFriendlyByteBuf buf) {
        return new ShieldRingPayload(
                buf.readVarInt(), buf.readDouble(), buf.readVec3(), buf.readVarInt(),
                buf.readBoolean(), buf.readBoolean());
    }

    @Override
    public Type<ShieldRingPayload> type() {
        return TYPE;
    }

    public static void handle(ShieldRingPayload ring, IPayloadContext context) {
        context.enqueueWork(() -> {
            // burstId != 0 的环永远显示，不受待机粒子开关影响
            if (ring.burstId == 0
                    && (!ClientConfig.isLoaded() || !ClientConfig.SHIELD_IDLE_PARTICLE_ENABLED.get())) {
                return;
            }

            ring.forEachParticle(point -> ShieldParticlePacket.spawn(point, ring.direction));
        });
    }

    /**
     * 按环布局遍历每个粒子点，交给 sink 处理。
     */
    public void forEachParticle(Consumer<ShieldParticlePacket> sink) {
        // ShieldRingLayout decides how many points there are, giving each one its direction and
        // delay; every point becomes a packet passed to sink, so nothing is spawned unless the
        // sink does it.
        ShieldRingLayout.visit(direction, inward, stagger, (dir, delay) ->
                sink.accept(point(dir, delay)));
    }

    private ShieldParticlePacket point(Vec3 dir, int delay) {
        // 以实体为原点、高度偏移 originHeight；方向同时用作起止方向，burstId 原样传递
        double fx = dir.x;
        double fy = dir.y;
        double fz = dir.z;
        // The x and z offsets stay zero, so every point starts on the entity's vertical axis at
        // originHeight.
        return new ShieldParticlePacket(entityId, 0.0D, originHeight, 0.0D,
                fx, fy, fz, fx, fy, fz, delay, burstId);
    }
}
