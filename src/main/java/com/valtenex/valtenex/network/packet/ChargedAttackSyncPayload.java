/*
 * Carries a single charge value from the server to the owning client, encoded as one 8-byte
 * double, and hands it to ChargedSweepRenderer on the client's main thread.
 */
package com.valtenex.valtenex.network.packet;

import com.valtenex.valtenex.client.attack_mode.charged_attack.ChargedSweepRenderer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** S→C: the player's current charged-attack charge; 0 ends the charge display. */
public record ChargedAttackSyncPayload(double charge) implements CustomPacketPayload {
    public static final Type<ChargedAttackSyncPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("valtenex", "charged_attack_sync"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ChargedAttackSyncPayload> STREAM_CODEC =
            StreamCodec.ofMember(ChargedAttackSyncPayload::write, ChargedAttackSyncPayload::read);

    /**
     * Writes the single field; read must consume exactly one double in return, or the codec pair
     * falls out of step.
     */
    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeDouble(charge);
    }

    private static ChargedAttackSyncPayload read(RegistryFriendlyByteBuf buf) {
        return new ChargedAttackSyncPayload(buf.readDouble());
    }

    @Override
    public Type<ChargedAttackSyncPayload> type() {
        return TYPE;
    }

    /**
     * enqueueWork defers the renderer update to the client main thread rather than running it
     * where the packet is handled.
     */
    public static void handle(ChargedAttackSyncPayload msg, IPayloadContext context) {
        context.enqueueWork(() -> ChargedSweepRenderer.setCharge(msg.charge()));
    }
}
