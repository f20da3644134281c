/*
 * Shares one host across all tests through @BeforeAll and @AfterAll, so each test removes what it
 * adds: particles are cleared, entities discarded and the siphon item taken off. It covers the
 * particle manager's budget and burst ordering, the fading of amplifier links, anchors for local
 * fields, and the merging of siphon infalls into wakes. The helpers pick shield_field draws by
 * their Mode uniform.
 */
package com.valtenex.valtenex.client;

import com.valtenex.valtenex.client.effect.particle.ShieldParticleData;
import com.valtenex.valtenex.client.effect.particle.ShieldParticleRenderManager;
import com.valtenex.valtenex.client.shield.type.AmplifierRenderer;
import com.valtenex.valtenex.client.shield.type.SiphonClientData;
import com.valtenex.valtenex.client.shield.type.SiphonRenderer;
import com.valtenex.valtenex.config.Config;
import com.valtenex.valtenex.network.packet.AmplifierLinksPayload;

import host.client.Frame;
import host.server.HostServer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Issue 7's client rules: particle budget and burst order, link fading, field anchors, wake merging. */
class ShieldClientRulesTest {
    /**
     * The host is static and shared, and test order is not fixed, so no test may leave changes
     * behind for the next one.
     */
    private static HostServer host;

    @BeforeAll
    static void start() {
        host = ClientTestHost.start();
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    @Test
    void particleBudgetAndBurstOrder() {
        ShieldParticleRenderManager m = ShieldParticleRenderManager.getInstance();
        m.clear();
        // Adding 400 plain particles against a cap of 360 shows the excess is not kept.
        for (int i = 0; i < 400; i++) m.addParticle(900, 0, 0, 0, 0, 1, 0, 0, 1, 0);
        assertEquals(360, m.getParticles().size(), "the budget caps the live particles");
        // A break frees room for its 19 shards by evicting plain particles.
        m.spawnBreakBurst(901, 0, 0, 0, 1, 0, 0, 5, 1L);
        // The total stays at 360, and 19 of those are break shards, so 19 plain particles were
        // evicted.
        assertEquals(360, m.getParticles().size());
        assertEquals(19, m.getParticles().stream().filter(ShieldParticleData::isBreak).count());
        m.clear();
        // The last argument is the burst id; bursts 2, 3 and 1 are added in that order.
        m.addParticle(902, 0, 0, 0, 0, 1, 0, 0, 1, 0, 2);
        m.addParticle(902, 0, 0, 0, 1, 0, 0, 1, 0, 0, 3);
        m.addParticle(902, 0, 0, 0, 0, 0, 1, 0, 0, 1, 1);
        // Only burst 3, the highest id, keeps from yielding; bursts 2 and 1 yield, whatever order
        // they arrived in.
        assertEquals(List.of(true, false, true), m.getParticles().stream().map(p -> p.yielding).toList(), "older bursts yield");
        // After one full appear and fade span, the yielding bursts are gone and only burst 3 is
        // left.
        for (int i = 0; i < ShieldParticleRenderManager.APPEAR_TICKS + ShieldParticleRenderManager.FADE_TICKS; i++) m.tick();
        assertEquals(List.of(3), m.getParticles().stream().map(p -> p.burstId).toList());
        m.spawnBreakBurst(902, 0, 0, 0, 0, 1, 0, 5, 2L);
        int shards = m.getParticles().size();
        // After the break, burst 4 is dropped while burst 6 below is accepted.
        m.addParticle(902, 0, 0, 0, 0, 1, 0, 0, 1, 0, 4);
        assertEquals(shards, m.getParticles().size(), "a burst older than the break is dropped");
        m.addParticle(902, 0, 0, 0, 0, 1, 0, 0, 1, 0, 6);
        assertEquals(shards + 1, m.getParticles().size());
        // Clearing keeps this test's particles out of the shared manager for the tests that
        // follow.
        m.clear();
    }

    @Test
    void linksFadeOutWhenNotRefreshed() {
        // The link target is a stone item dropped 4 blocks along +x.
        ItemEntity target = drop(4);
        int owner = host.player().getId();
        AmplifierRenderer.update(new AmplifierLinksPayload(owner, List.of(new AmplifierLinksPayload.Link(target.getId(), 2))));
        // Within 8 ticks the link is drawn as board geometry (Mode 5).
        host.tick(8);
        assertFalse(boards().isEmpty(), Frame::lastSummary);
        // An empty link list stops refreshing the link; the boards must survive 3 ticks and be
        // gone 12 ticks later.
        AmplifierRenderer.update(new AmplifierLinksPayload(owner, List.of()));
        host.tick(3);
        assertFalse(boards().isEmpty(), "fading, not gone at once");
        host.tick(12);
        assertTrue(boards().isEmpty(), Frame::lastSummary);
        // The dropped item is removed so it does not stay in the shared world.
        target.discard();
    }

    @Test
    void localFieldsAnchorOnProtectedEntitiesOrThePlayer() {
        // With no protected ids the anchor falls back to the owner's id, 7; otherwise the given
        // ids are used, in order.
        assertArrayEquals(new int[]{7}, AmplifierRenderer.resolveLocalAnchorIds(7, new int[0]));
        assertArrayEquals(new int[]{3, 4}, AmplifierRenderer.resolveLocalAnchorIds(7, new int[]{3, 4}));
        ItemEntity anchor = drop(5);
        withSiphon(() -> {
            // The glow centre is camera-relative, so an x near 0 means the field sits on the
            // player holding the camera.
            assertEquals(0.0, glowCentre().x, 0.1, "on the player");
            SiphonClientData.setProtectedEntityIds(new int[]{anchor.getId()});
            host.tick(1);
            // This is the expected camera-relative offset of the protected item, compared on x and
            // z within 0.1.
            Vec3 rel = Minecraft.getInstance().level.getEntity(anchor.getId()).position().subtract(Minecraft.getInstance().gameRenderer.getMainCamera().getPosition());
            assertEquals(rel.x, glowCentre().x, 0.1, "on the protected entity");
            assertEquals(rel.z, glowCentre().z, 0.1);
            // Clearing the protected ids sends later fields back to the player.
            SiphonClientData.setProtectedEntityIds(new int[0]);
        });
        anchor.discard();
    }

    @Test
    void nearbyInfallsMergeIntoOneWake() {
        withSiphon(() -> {
            Vec3 feet = host.player().position();
            // base counts the stream vertices already drawn, so each check measures only what the
            // new infalls add.
            int receiver = host.player().getId(), base = streams();
            SiphonRenderer.addInfall(feet.add(3, 0.5, 0), feet, 1.8, receiver);
            host.tick(1);
            int one = streams();
            assertTrue(one > base, Frame::lastSummary);
            // This source is about 0.78 blocks from the first one (√(0.1² + 0.77²)), close enough
            // to merge into the same wake.
            SiphonRenderer.addInfall(feet.add(2.9, 0.5, 0.77), feet, 1.8, receiver);
            host.tick(1);
            assertEquals(one, streams(), "merged into the first wake");
            SiphonRenderer.addInfall(feet.add(-3, 0.5, 0), feet, 1.8, receiver);
            host.tick(1);
            // The third source is 6 blocks from the first, so it adds a second wake with the same
            // vertex count: base + 2 × (one − base).
            assertEquals(base + 2 * (one - base), streams(), "a distant infall starts a second wake");
        });
    }

    /**
     * One tick after adding lets the client know the item before it is used.
     */
    private static ItemEntity drop(double dx) {
        Vec3 p = host.player().position();
        ItemEntity item = new ItemEntity(host.player().serverLevel(), p.x + dx, p.y, p.z, new ItemStack(Items.STONE));
        host.player().serverLevel().addFreshEntity(item);
        host.tick(1);
        return item;
    }

    /**
     * Coal is configured as a siphon and worn on the head, with 3 ticks to come up; the finally
     * block always takes it off and ticks twice, though the config entry stays set.
     */
    private static void withSiphon(Runnable body) {
        Config.ITEM_SHIELD_TYPES.set(List.of("minecraft:coal=siphon"));
        host.player().setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.COAL));
        try {
            host.tick(3);
            body.run();
        } finally {
            host.player().setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
            host.tick(2);
        }
    }

    private static List<Frame.Draw> mode(String mode) {
        // The Mode uniform is compared as formatted text such as "5.000", so mode numbers must be
        // written with three decimals.
        return ClientTestHost.draws("AFTER_PARTICLES", "valtenex:shield_field").stream().filter(d -> mode.equals(d.uniforms().get("Mode"))).toList();
    }

    private static List<Frame.Draw> boards() {
        return mode("5.000");
    }

    private static int streams() {
        // Summing the vertices of every stream draw measures all wake geometry, whether it comes
        // in one draw or several.
        return mode("3.000").stream().mapToInt(Frame.Draw::vertices).sum();
    }

    /** The mean x and z of the siphon glow rings (symmetric about the field's centre), camera-relative. */
    private static Vec3 glowCentre() {
        // This reads only the first glow draw; its positions are flat x, y, z triples.
        float[] p = mode("8.000").get(0).positions();
        double x = 0, z = 0;
        for (int i = 0; i < p.length; i += 3) {
            x += p[i];
            z += p[i + 2];
        }
        // p.length / 3 is the vertex count, and the mean of the symmetric rings gives their
        // centre.
        return new Vec3(x / (p.length / 3), 0, z / (p.length / 3));
    }
}
