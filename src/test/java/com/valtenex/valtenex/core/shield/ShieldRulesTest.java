/*
 * Tests the shield helpers through their callers, in three separate tests. The first starts a
 * server and sets sticks as shields. It checks the equipment policy answers, then follows the pool
 * as items are equipped, added to and removed, with every value clamped into its range. The second
 * needs no server: it reads the ring's delays and directions from
 * ShieldRingPayload.forEachParticle, run-length encoded by delays. The third summons two zombies
 * in a line on +Z and checks the first hit along a path, the misses, and the hits collected in a
 * region.
 */
package com.valtenex.valtenex.core.shield;

import com.valtenex.valtenex.compat.ShieldEquipmentPolicy;
import com.valtenex.valtenex.config.Config;
import com.valtenex.valtenex.core.projectile.MultipartHitScan;
import com.valtenex.valtenex.network.NetworkTestHost;
import com.valtenex.valtenex.network.packet.ShieldRingPayload;

import host.server.HostServer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * J31: the shield rules as their callers use them: which items are shields and where they count
 * (ShieldEquipmentPolicy through ShieldManager), the pool clamped by ShieldData, the 19-point ring
 * of ShieldRingLayout as ShieldRingPayload expands it, and MultipartHitScan's hits on summoned mobs.
 */
class ShieldRulesTest {

    @Test
    void shieldItemsCountAnywhereWithoutCuriosAndThePoolIsClamped() {
        HostServer host = NetworkTestHost.start();
        // A value with a comma, such as aura,reflect, gives the stick two shield types.
        Config.ITEM_SHIELD_TYPES.set(List.of("minecraft:stick=aura,reflect"));
        // Curios is not loaded, so the shield-slot-only option has no effect.
        Config.CURIOS_SHIELD_SLOT_ONLY.set(true);
        try {
            ItemStack sticks = new ItemStack(Items.STICK, 2);
            assertTrue(ShieldEquipmentPolicy.isShieldItem(sticks));
            assertFalse(ShieldEquipmentPolicy.isShieldItem(new ItemStack(Items.IRON_INGOT)) || ShieldEquipmentPolicy.isShieldItem(ItemStack.EMPTY));
            assertFalse(ShieldEquipmentPolicy.isShieldSlotOnly());
            // Without the slot-only rule, sticks may go in the core slot and count in a curio slot
            // such as "ring" at index 2.
            assertTrue(ShieldEquipmentPolicy.canPlaceInCore(sticks) && ShieldEquipmentPolicy.isValidShieldStack(sticks)
                    && ShieldEquipmentPolicy.isEffectiveCurio(sticks, "ring", 2));

            ServerPlayer player = host.player();
            UUID id = player.getUUID();
            player.setItemSlot(EquipmentSlot.OFFHAND, sticks);
            player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_INGOT));
            host.tick(1);
            // Only the stick counts; the iron ingot on the head is not a shield item, so it adds
            // nothing.
            assertEquals(1, ShieldManager.getShieldStacks(id).size());
            assertEquals(ShieldManager.DEFAULT_CAPACITY, ShieldManager.getCurrentShield(id));
            // The hurt first lowers the pool, so the later addShield of 100 shows the clamp from
            // below as well as from above.
            host.run("hurt 5");
            ShieldManager.addShield(id, 100.0D);
            assertEquals(ShieldManager.DEFAULT_CAPACITY, ShieldManager.getCurrentShield(id), "clamped to the maximum");
            player.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
            host.tick(1);
            // Removing the only shield item drops the maximum to 0, and the current value follows
            // it down instead of staying at capacity.
            assertEquals(0.0D, ShieldManager.getMaxShield(id));
            assertEquals(0.0D, ShieldManager.getCurrentShield(id), "clamped to the lower maximum");
            // A ShieldData built from 5 and -1 reports 0, so a negative current value is raised to
            // zero.
            assertEquals(0.0D, new ShieldData(5.0D, -1.0D).getCurrentShield());
        } finally {
            host.stop();
        }
    }

    @Test
    void ringHasNineteenPointsOnThreeRingsWithTheirDelays() {
        // Each string lists delays as runs, and every case adds up to 19 points. Outward with
        // stagger gives the centre at 0, then three rings of 6 at 2, 4 and 6. Without stagger, the
        // outer two rings share delay 4. Inward visits the centre last, joined to the final run at
        // delay 6.
        assertEquals("0 2x6 4x6 6x6", delays(false, true));
        assertEquals("0 2x6 4x12", delays(false, false));
        assertEquals("2x6 4x6 6x7", delays(true, true));
        assertEquals("2x6 4x12 6", delays(true, false));

        Vec3 axis = new Vec3(0.0D, 0.0D, 5.0D);
        List<Vec3> points = new ArrayList<>();
        // The axis has length 5, yet the first direction is (0,0,1), so the directions come out
        // normalised.
        new ShieldRingPayload(7, 1.2D, axis, 0, false, true).forEachParticle(p -> points.add(new Vec3(p.dirX, p.dirY, p.dirZ)));
        assertEquals(ShieldRingLayout.POINT_COUNT, points.size());
        assertEquals(new Vec3(0.0D, 0.0D, 1.0D), points.get(0));
        // These are the angles in radians from the axis for the three rings. Since the points are
        // unit vectors, acos(p.z) gives that angle directly.
        double[] angles = {0.255D, 0.255D * Math.sqrt(3.0D), 0.51D};
        for (int i = 1; i < points.size(); i++) {
            Vec3 p = points.get(i);
            assertEquals(1.0D, p.length(), 1.0E-9);
            // (i - 1) / 6 maps points 1–6 to ring 0, 7–12 to ring 1 and 13–18 to ring 2. For
            // example, point 7 must lie 0.255·√3 ≈ 0.4417 from the axis.
            assertEquals(angles[(i - 1) / 6], Math.acos(p.z), 1.0E-9, "point " + i);
            // Each point's right vector lies in the sphere's tangent plane there.
            assertEquals(0.0D, ShieldRingLayout.cellRight(axis, p).dot(p), 1.0E-9);
        }
    }

    @Test
    void pathAndRegionScansHitSummonedMobs() {
        HostServer host = NetworkTestHost.start();
        try {
            ServerPlayer player = host.player();
            ServerLevel level = player.serverLevel();
            double x = player.getX();
            double y = player.getY();
            double z = player.getZ();
            host.run("summon minecraft:zombie " + x + " " + y + " " + (z + 5.0D));
            host.run("summon minecraft:zombie " + x + " " + y + " " + (z + 10.0D));
            List<Zombie> zombies = new ArrayList<>(level.getEntitiesOfClass(Zombie.class, player.getBoundingBox().inflate(16.0D), e -> true));
            // Sorting by z fixes the order, since the entity query does not give one: near is the
            // zombie 5 blocks out and far the one at 10.
            zombies.sort((a, b) -> Double.compare(a.getZ(), b.getZ()));
            Zombie near = zombies.get(0);
            Zombie far = zombies.get(1);

            // A shot from the player's chest along +Z: the player is not hit, the nearer zombie is,
            // on its hitbox grown by the inflate.
            Vec3 from = new Vec3(x, y + 1.0D, z);
            Vec3 to = from.add(0.0D, 0.0D, 20.0D);
            MultipartHitScan.Hit hit = MultipartHitScan.findFirstOnPath(level, from, to, MultipartHitScan.DEFAULT_HITBOX_INFLATE, e -> e != player);
            assertSame(near, hit.target());
            // The hit lies on the inflated box's entry face, which is its minZ less the inflate,
            // because the path runs along +Z.
            assertEquals(near.getBoundingBox().minZ - MultipartHitScan.DEFAULT_HITBOX_INFLATE, hit.position().z, 1.0E-9);
            // With near filtered out and no inflate, the same path goes on to the far zombie.
            assertSame(far, MultipartHitScan.findFirstOnPath(level, from, to, 0.0D, e -> e != player && e != near).target());
            // A path along +X passes beside both zombies and returns null rather than a Hit with
            // no target.
            assertNull(MultipartHitScan.findFirstOnPath(level, from, from.add(20.0D, 0.0D, 0.0D), 0.0D, e -> e != player));
            // Starting inside a box is a hit where the path starts.
            assertEquals(from, MultipartHitScan.findFirstOnPath(level, from, to, 0.0D, e -> true).position());

            // A region over both zombies: one hit each, at the box centre.
            AABB region = new AABB(x - 1.0D, y, z + 3.0D, x + 1.0D, y + 2.0D, z + 12.0D);
            // The region spans z+3 to z+12, which covers both zombies but not the player.
            List<MultipartHitScan.Hit> hits = MultipartHitScan.collectInRegion(level, region, from, e -> e != player, region::intersects, true);
            assertEquals(2, hits.size());
            // For plain mobs, each Hit's hitbox is the target itself, and the region scan reports
            // the centre of its bounding box.
            assertTrue(hits.stream().allMatch(h -> h.hitbox() == h.target() && h.position().equals(h.target().getBoundingBox().getCenter())));
        } finally {
            host.stop();
        }
    }

    /** The ring's delays in visit order, runs written as {@code delay x count}. */
    private static String delays(boolean inward, boolean stagger) {
        // The player's direction (1,0.5,0) and count 1 do not affect the delays, which depend only
        // on inward and stagger.
        List<Integer> delays = new ArrayList<>();
        new ShieldRingPayload(1, 0.0D, new Vec3(1.0D, 0.5D, 0.0D), 0, inward, stagger).forEachParticle(p -> delays.add(p.delay));
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < delays.size(); ) {
            int j = i;
            // Integer values are compared with equals rather than ==, since boxed values outside
            // the small cache are separate objects.
            while (j < delays.size() && delays.get(j).equals(delays.get(i))) {
                j++;
            }
            // A run of one is written as the bare delay. For example, the delays [0,2,2] encode as
            // "0 2x2".
            out.append(out.length() > 0 ? " " : "").append(delays.get(i)).append(j - i > 1 ? "x" + (j - i) : "");
            i = j;
        }
        return out.toString();
    }
}
