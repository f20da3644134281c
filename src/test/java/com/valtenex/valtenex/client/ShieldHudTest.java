/*
 * Checks that equipping items configured with shield types makes the client draw a shield bar
 * above the hearts, plus field and heat effects after particles. It then checks that the bar
 * shrinks when the server-side pool takes damage and that everything disappears once the items are
 * removed. `hudBar` and `width` read the captured GUI draws of the latest frame, so every
 * assertion runs after a `host.tick` call.
 */
package com.valtenex.valtenex.client;

import com.valtenex.valtenex.config.Config;
import com.valtenex.valtenex.core.shield.ShieldManager;

import host.client.Frame;
import host.server.HostServer;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J35: the owner's shield sync draws the bar above the hearts and its aura, siphon and amplifier fields. */
class ShieldHudTest {

    @Test
    void syncDrawsHudBarAndLocalFields() {
        HostServer host = ClientTestHost.start();
        // The stick maps to aura and amplification and the coal to siphon, so wearing both items
        // brings all three field families into play at once.
        Config.ITEM_SHIELD_TYPES.set(List.of("minecraft:stick=aura,amplification", "minecraft:coal=siphon"));
        try {
            host.player().setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.STICK));
            host.player().setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.COAL));
            // Three ticks give the equipped items time to reach the client as a shield pool before
            // the frame is inspected.
            host.tick(3);
            Frame.Draw bar = hudBar().orElseThrow();
            Frame.Draw heart = ClientTestHost.draws("gui", "gui").stream().filter(d -> d.what().contains("heart")).findFirst().orElseThrow();
            // A full pool spans 81 units, the same width as the row of hearts.
            assertEquals(81.0F, width(bar), "a full pool fills the width of the hearts");
            // The test compares entry 4 of the bar with entry 1 of the first heart draw and
            // expects the bar's value to be lower.
            assertTrue(bar.positions()[4] < heart.positions()[1], "above the hearts");
            Set<String> modes = ClientTestHost.draws("AFTER_PARTICLES", "valtenex:shield_field").stream()
                    .map(d -> d.uniforms().get("Mode")).collect(Collectors.toSet());
            // Aura glow, waves, surface, curtains; siphon streams and accents; amplifier circuits, nodes, screen glow.
            assertEquals(Set.of("8.000", "2.000", "0.000", "1.000", "3.000", "4.000", "5.000", "6.000", "7.000"), modes);
            // The heat pass is expected once per frame, however many field modes are drawn.
            assertEquals(1, ClientTestHost.draws("AFTER_PARTICLES", "valtenex:shield_heat").size());

            host.run("hurt 12");
            host.tick(1);
            // The expected width is taken from the server's own current and maximum shield, not
            // from a fixed number, because the damage absorbed by "hurt 12" is not fixed here.
            double fill = ShieldManager.getCurrentShield(host.player().getUUID()) / ShieldManager.getMaxShield(host.player().getUUID());
            assertTrue(fill < 1.0D);
            // For example, a fill of 0.5 gives 81 × 0.5 = 40.5, which `Math.round` turns into 41.
            assertEquals(Math.round(81 * fill), width(hudBar().orElseThrow()), "the bar follows the server's pool");

            host.player().setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
            host.player().setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
            // Ten ticks give the empty slots time to reach the client and clear the pool.
            host.tick(10);
            assertTrue(hudBar().isEmpty(), "no pool, no bar");
            assertTrue(ClientTestHost.draws("AFTER_PARTICLES", "valtenex:shield_field").isEmpty(), "and no fields");
        } finally {
            host.stop();
        }
    }

    private static Optional<Frame.Draw> hudBar() {
        // The bar is found only by its exact draw description, so a change to the bar's fill
        // colour would make this return empty.
        return ClientTestHost.draws("gui", "gui").stream().filter(d -> d.what().equals("gui fill #FF5FD4FF")).findFirst();
    }

    private static float width(Frame.Draw quad) {
        // Subtracts position entry 0 from entry 6, which the test treats as the quad's horizontal
        // extent.
        return quad.positions()[6] - quad.positions()[0];
    }
}
