/*
 * Configures a stick as an aura shield, puts it in the player's offhand, and applies 25 damage
 * through the host's hurt command. One tick later the client's particle list must hold 19 break
 * shards anchored to the player. The shield_glass draw's BreakHeat uniform is read to follow their
 * cooling, and the list must be empty 22 ticks after the break.
 */
package com.valtenex.valtenex.client;

import com.valtenex.valtenex.client.effect.particle.ShieldParticleData;
import com.valtenex.valtenex.client.effect.particle.ShieldParticleRenderManager;
import com.valtenex.valtenex.config.Config;

import host.server.HostServer;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J23 (client part): a shield broken on the server bursts into 19 hot break shards on the client, which fall and expire. */
class ShieldBreakShardsTest {

    @Test
    void brokenShieldSpawnsNineteenShardsThatExpire() {
        HostServer host = ClientTestHost.start();
        // Each config entry maps an item id to a shield type with "=".
        Config.ITEM_SHIELD_TYPES.set(List.of("minecraft:stick=aura"));
        // This is a live list from the manager, read again after each tick.
        List<ShieldParticleData> particles = ShieldParticleRenderManager.getInstance().getParticles();
        try {
            ServerPlayer player = host.player();
            player.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.STICK));
            // One tick passes between equipping the stick and taking the hit.
            host.tick(1);
            host.run("hurt 25");
            host.tick(1);
            List<ShieldParticleData> shards = particles.stream().filter(ShieldParticleData::isBreak).toList();
            assertEquals(19, shards.size());
            // Every shard is anchored to the player's entity id.
            assertTrue(shards.stream().allMatch(p -> p.anchored && p.entityId == player.getId()));
            assertTrue(breakHeat() > 0.5F, "freshly broken shards glow");

            // The timeline is 1 tick plus 19 = 20 ticks after the break, where the heat must fall
            // below 0.05, and 2 more make 22, where the list must be empty.
            host.tick(19);
            assertTrue(breakHeat() < 0.05F, "and cool down");
            host.tick(2);
            assertTrue(particles.isEmpty(), "gone after their 22 ticks");
        } finally {
            host.stop();
        }
    }

    private static float breakHeat() {
        // The uniform is read from the first matching draw as text and parsed; get(0) throws if no
        // shard glass was drawn.
        return Float.parseFloat(ClientTestHost.draws("AFTER_PARTICLES", "valtenex:shield_glass").get(0).uniforms().get("BreakHeat"));
    }
}
