package com.valtenex.valtenex.core.world;

import host.Host;
import host.launch.Launch;
import host.server.HostServer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** J21: IslandTeleporter.toggleDimension with the saved return and last island positions and their handlers. */
class IslandTravelTest {

    @Test
    void toggleTravelsToTheIslandAndBackKeepingSavedPositions() {
        Host.load(Launch.isClient());
        // The empty anonymous subclass builds a fresh server over the host registries; each test
        // makes its own and stops it at the end.
        HostServer host = HostServer.create(new MinecraftServer(HostServer.registryAccess()) {
        });
        ServerLevel island = host.server.getLevel(IslandTeleporter.ISLAND_DIMENSION);
        ServerPlayer player = host.player();
        Vec3 home = player.position();

        // First entry: arrival in front of the town, return point saved.
        IslandTeleporter.toggleDimension(player);
        assertEquals(IslandTeleporter.ISLAND_DIMENSION, player.level().dimension());
        // Arrival is at block centre (0.5, -103.5), at the height the MOTION_BLOCKING_NO_LEAVES
        // heightmap gives for column (0, -104), so leaves never count as ground.
        assertEquals(new Vec3(0.5D, island.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, -104), -103.5D), player.position());
        assertEquals("minecraft:overworld", saved(player, "valtenex:island_return").getString("dim"));

        // Leaving goes back to the return point and remembers where the player was on the island.
        player.teleportTo(island, 20.5D, 45.0D, -90.5D, 0.0F, 0.0F);
        // One tick lets the per-tick island snapshot record (20.5, 45, -90.5) before the player
        // leaves.
        host.tick(1);
        IslandTeleporter.toggleDimension(player);
        assertEquals(Level.OVERWORLD, player.level().dimension());
        // Exact equality: the return point must come back without being rounded to block
        // coordinates.
        assertEquals(home, player.position());
        assertEquals(20.5D, saved(player, "valtenex:island_last").getDouble("x"));

        // Entering again resumes there; a clone (respawn) keeps both positions.
        IslandTeleporter.toggleDimension(player);
        assertEquals(new Vec3(20.5D, 45.0D, -90.5D), player.position());
        ServerPlayer respawned = host.server.getPlayerList().respawn(player);
        assertEquals(saved(player, "valtenex:island_return"), saved(respawned, "valtenex:island_return"));
        assertEquals(saved(player, "valtenex:island_last"), saved(respawned, "valtenex:island_last"));

        // A dimension change out of the island saves the last per-tick snapshot.
        host.run("goto valtenex:island -30.5 50 -120.5");
        host.tick(1);
        host.run("goto minecraft:overworld 0.5 -60 0.5");
        assertEquals(-30.5D, saved(respawned, "valtenex:island_last").getDouble("x"));

        // So does logging out while on the island.
        host.run("goto valtenex:island 12.5 48 -60.5");
        host.tick(1);
        // respawned is the live player here; removing it is the logout.
        host.server.getPlayerList().remove(respawned);
        assertEquals(-60.5D, saved(respawned, "valtenex:island_last").getDouble("z"));
        host.stop();
    }

    private static CompoundTag saved(ServerPlayer player, String key) {
        return player.getPersistentData().getCompound(key);
    }
}
