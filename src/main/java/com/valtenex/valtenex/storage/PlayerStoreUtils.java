package com.valtenex.valtenex.storage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Player lookups by UUID. Equipped stacks are the online player's equipment slots (main hand, off
 * hand and armour), empty ones included; an offline player has none.
 */
public final class PlayerStoreUtils {

    private PlayerStoreUtils() {}

    @Nullable
    public static ServerPlayer getOnlinePlayer(UUID playerUUID) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Null when no server is running, or when no online player has this UUID.
        return server != null ? server.getPlayerList().getPlayer(playerUUID) : null;
    }

    public static Iterable<ItemStack> getEquippedStacks(UUID playerUUID) {
        ServerPlayer player = getOnlinePlayer(playerUUID);
        if (player == null) {
            return List.of();
        }
        List<ItemStack> stacks = new ArrayList<>();
        // Empty slots add an empty stack rather than being skipped, so callers must check isEmpty.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            stacks.add(player.getItemBySlot(slot));
        }
        return stacks;
    }
}
