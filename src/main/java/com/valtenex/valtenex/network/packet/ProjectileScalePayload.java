/*
 * Sends one projectile's render scale keyed by entity id. The client stores it in
 * ProjectileRenderScale, which the EntityRenderDispatcher mixin reads every time it draws that
 * entity, scaling the pose only when the value is not 1.
 */
package com.valtenex.valtenex.network.packet;

import com.valtenex.valtenex.client.effect.projectile.ProjectileRenderScale;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server to the players tracking a projectile: the scale (0.35-1) at which a projectile weakened by
 * counter-artillery is drawn.
 */
public record ProjectileScalePayload(int entityId, float renderScale) implements CustomPacketPayload {
    public static final Type<ProjectileScalePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("valtenex", "projectile_scale"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ProjectileScalePayload> STREAM_CODEC =
            StreamCodec.ofMember(ProjectileScalePayload::write, ProjectileScalePayload::read);

    /**
     * The entity id goes as a VarInt and the scale as a float, the same order read uses.
     */
    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeVarInt(entityId);
        buffer.writeFloat(renderScale);
    }

    private static ProjectileScalePayload read(RegistryFriendlyByteBuf buffer) {
        return new ProjectileScalePayload(buffer.readVarInt(), buffer.readFloat());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Stored on the client main thread, which is the thread the render path reads it from.
     */
    public static void handle(ProjectileScalePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ProjectileRenderScale.set(payload.entityId(), payload.renderScale()));
    }
}
