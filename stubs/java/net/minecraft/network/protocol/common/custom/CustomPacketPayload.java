// Stand-in for net.minecraft.network.protocol.common.custom.CustomPacketPayload (Minecraft 1.21.1), not the game's code: a mod packet, identified by its Type.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.ResourceLocation;

public interface CustomPacketPayload {
    CustomPacketPayload.Type<? extends CustomPacketPayload> type();

    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }
}
