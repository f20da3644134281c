package com.valtenex.valtenex.core.entity.construct.turret;

import com.valtenex.valtenex.config.Config;

import host.Host;
import host.launch.Launch;
import host.server.HostServer;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The host example for the construct tests: the mod loaded, a fresh server with the console
 * player, and module items assigned in the config (iron ingot: turret module, gold ingot: war
 * machine, raw gold: point defense, raw iron: counter-artillery).
 */
final class TurretTestHost {

    private TurretTestHost() {}

    static HostServer start() {
        Host.load(Launch.isClient());
        // Each module kind gets one item, so a test picks a variant by the item it equips.
        Config.TURRET_MODULE_ITEMS.set(List.of("minecraft:iron_ingot"));
        Config.TURRET_WAR_MACHINE_MODULE_ITEMS.set(List.of("minecraft:gold_ingot"));
        Config.TURRET_POINT_DEFENSE_MODULE_ITEMS.set(List.of("minecraft:raw_gold"));
        Config.TURRET_COUNTER_ARTILLERY_MODULE_ITEMS.set(List.of("minecraft:raw_iron"));
        return HostServer.create(new MinecraftServer(HostServer.registryAccess()) {
        });
    }

    /** Equips the turret module on the head and runs ticks until its turret has spawned. */
    static TurretConstructEntity buildTurret(HostServer host) {
        ServerPlayer player = host.player();
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_INGOT));
        // Two ticks past the build time, so the turret has spawned before the lookup.
        host.tick(TurretInstanceParams.getBuildTime(host.server, "minecraft:iron_ingot") + 2);
        return turrets(player).get(0);
    }

    static List<TurretConstructEntity> turrets(ServerPlayer player) {
        // Any turret within 64 blocks of the player counts, whoever owns it.
        return player.level().getEntitiesOfClass(TurretConstructEntity.class, player.getBoundingBox().inflate(64.0D), t -> true);
    }
}
