/*
 * Asks for a manual self destruct through a payload with no fields, which the handler turns into a
 * call to ArchitectFuselageManager for the sending player. The unit codec writes no bytes and
 * always decodes to the one shared instance.
 */
package com.valtenex.valtenex.network.packet;

import com.valtenex.valtenex.core.architect_fuselage.ArchitectFuselageManager;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ArchitectSelfDestructPayload() implements CustomPacketPayload {
    public static final Type<ArchitectSelfDestructPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("valtenex", "architect_self_destruct"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ArchitectSelfDestructPayload> STREAM_CODEC =
            StreamCodec.unit(new ArchitectSelfDestructPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ArchitectSelfDestructPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            // The manager needs a ServerPlayer, so when the context player is any other kind of
            // Player nothing happens.
            if (contextPlayer instanceof ServerPlayer player) {
                ArchitectFuselageManager.triggerManualSelfDestruct(player);
            }
        });
    }
}
