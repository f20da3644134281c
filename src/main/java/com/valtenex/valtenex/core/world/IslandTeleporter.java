/*
 * Moves a player between the island dimension and any other dimension through toggleDimension,
 * which enters or leaves depending on the player's current dimension. Two positions are stored as
 * compound tags in the player's persistent data: the return point saved on entry and the last
 * island position saved on leaving. While a player is on the island, a per-tick handler keeps
 * their latest position in an in-memory map keyed by UUID. Leaving the island or logging out
 * writes that entry to persistent data and drops it, and the clone handler copies both tags to the
 * new player entity. Every teleport loads the target chunk and clamps y into the build range.
 */
package com.valtenex.valtenex.core.world;

import com.valtenex.valtenex.valtenex;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Travel between the island and the normal world.
 *
 * <p>Entering remembers where the player came from, and leaving remembers where they were on the
 * island. Both positions are kept in the player's persistent data and copied over on clone.
 */
@EventBusSubscriber(modid = "valtenex")
public final class IslandTeleporter {

    public static final ResourceKey<Level> ISLAND_DIMENSION = ResourceKey.create(
            Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("valtenex", "island"));

    public static final ResourceKey<LevelStem> ISLAND_LEVEL_STEM = ResourceKey.create(
            Registries.LEVEL_STEM, ResourceLocation.fromNamespaceAndPath("valtenex", "island"));

    /**
     * Top-level keys in persistent data. Each holds a compound with dim, x, y, z, yaw and pitch.
     */
    private static final String RETURN_KEY = "valtenex:island_return";
    private static final String LAST_ISLAND_KEY = "valtenex:island_last";

    /** Arrival point in front of the town. */
    private static final double TOWN_ARRIVAL_X = 0.5;
    /**
     * The arrival point sits 10.5 blocks on the -Z side of the town origin, at x 0.5, the middle
     * of block column 0.
     */
    private static final double TOWN_ARRIVAL_Z = Town1Structure.ORIGIN.getZ() - 10.5;
    /**
     * A yaw of 0 faces +Z, toward the town origin from the arrival point.
     */
    private static final float TOWN_ARRIVAL_YAW = 0.0f;

    private IslandTeleporter() {}

    private record SavedPos(ResourceKey<Level> dimension, double x, double y, double z,
                            float yaw, float pitch) {}

    public static void toggleDimension(Player player) {
        // Only server-side players are handled; any other Player does nothing.
        if (!(player instanceof ServerPlayer serverPlayer)) return;

        MinecraftServer server = serverPlayer.getServer();
        if (server == null) return;

        if (serverPlayer.level().dimension().equals(ISLAND_DIMENSION)) {
            leaveIsland(serverPlayer, server);
        } else {
            enterIsland(serverPlayer, server);
        }
    }

    private static void enterIsland(ServerPlayer player, MinecraftServer server) {
        ServerLevel island = server.getLevel(ISLAND_DIMENSION);
        if (island == null) {
            valtenex.LOGGER.warn("Island dimension {} is not loaded", ISLAND_DIMENSION.location());
            return;
        }

        // The return point is overwritten on every entry, whichever dimension the player comes
        // from.
        savePosition(player, RETURN_KEY, snapshot(player));

        SavedPos destination;
        SavedPos last = loadPosition(player, LAST_ISLAND_KEY);
        // A stored island position is reused only if it names the island dimension and has finite
        // coordinates. Otherwise the player arrives at the town.
        if (last != null && last.dimension().equals(ISLAND_DIMENSION) && isValid(last)) {
            destination = last;
        } else {
            // No usable island position yet, so arrive at the town.
            destination = townArrival(island);
        }

        teleport(player, island, destination);
    }

    private static void leaveIsland(ServerPlayer player, MinecraftServer server) {
        SavedPos islandPos = snapshot(player);
        // Cached and saved right away. The dimension-change event that follows the teleport
        // removes this cache entry and saves the same position again.
        LAST_ISLAND_CACHE.put(player.getUUID(), islandPos);
        savePosition(player, LAST_ISLAND_KEY, islandPos);

        SavedPos destination = loadPosition(player, RETURN_KEY);
        ServerLevel target = destination != null ? server.getLevel(destination.dimension()) : null;

        // Falls back when there is no stored return point, its dimension is not loaded, it points
        // back to the island, or its coordinates are not finite.
        if (destination == null || target == null || destination.dimension().equals(ISLAND_DIMENSION)
                || !isValid(destination)) {
            // No usable way back was recorded, so fall back to the overworld at the same x/z.
            target = server.getLevel(Level.OVERWORLD);
            if (target == null) {
                valtenex.LOGGER.warn("Overworld is not loaded, cannot leave island");
                return;
            }
            // Keeps the player's island x, z and rotation, and takes y from the top of the
            // overworld heightmap there.
            destination = normalPosition(player, target);
        }

        teleport(player, target, destination);
    }

    /**
     * Arrival position in front of the town, on top of the heightmap after loading its chunk.
     */
    private static SavedPos townArrival(ServerLevel island) {
        int x = Mth.floor(TOWN_ARRIVAL_X);
        int z = Mth.floor(TOWN_ARRIVAL_Z);
        // Loads the chunk to FULL so the heightmap reflects generated terrain before it is read.
        island.getChunk(x >> 4, z >> 4, ChunkStatus.FULL, true);

        double y = island.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // A height at or below the minimum build height means the column has no blocks, so a fixed
        // y of 33 is used instead.
        if (y <= island.getMinBuildHeight()) y = 33.0;

        return new SavedPos(ISLAND_DIMENSION, TOWN_ARRIVAL_X, y, TOWN_ARRIVAL_Z, TOWN_ARRIVAL_YAW, 0.0f);
    }

    private static SavedPos normalPosition(ServerPlayer player, ServerLevel target) {
        double x = player.getX();
        double z = player.getZ();
        target.getChunk(Mth.floor(x) >> 4, Mth.floor(z) >> 4, ChunkStatus.FULL, true);
        // This y is not clamped here; teleport does the clamping.
        double y = target.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.floor(x), Mth.floor(z));
        return new SavedPos(target.dimension(), x, y, z, player.getYRot(), player.getXRot());
    }

    private static void teleport(ServerPlayer player, ServerLevel target, SavedPos pos) {
        int chunkX = Mth.floor(pos.x()) >> 4;
        int chunkZ = Mth.floor(pos.z()) >> 4;
        target.getChunk(chunkX, chunkZ, ChunkStatus.FULL, true);

        // With a build range of -64 to 320, y is kept between -63 and 318.
        double safeY = Mth.clamp(pos.y(),
                target.getMinBuildHeight() + 1.0, target.getMaxBuildHeight() - 2.0);

        player.teleportTo(target, pos.x(), safeY, pos.z(), pos.yaw(), pos.pitch());
    }

    private static SavedPos snapshot(Player player) {
        return new SavedPos(player.level().dimension(), player.getX(), player.getY(), player.getZ(),
                player.getYRot(), player.getXRot());
    }

    private static boolean isValid(SavedPos pos) {
        // Only the coordinates are checked; yaw and pitch are not.
        return Double.isFinite(pos.x()) && Double.isFinite(pos.y()) && Double.isFinite(pos.z());
    }

    private static void savePosition(Player player, String key, SavedPos pos) {
        CompoundTag root = player.getPersistentData();
        CompoundTag tag = new CompoundTag();
        tag.putString("dim", pos.dimension().location().toString());
        tag.putDouble("x", pos.x());
        tag.putDouble("y", pos.y());
        tag.putDouble("z", pos.z());
        tag.putFloat("yaw", pos.yaw());
        tag.putFloat("pitch", pos.pitch());
        root.put(key, tag);
    }

    private static SavedPos loadPosition(Player player, String key) {
        CompoundTag root = player.getPersistentData();
        // Returns null if the key or dim entry is missing, or if dim does not parse as a resource
        // location. Missing numeric fields read back as 0.
        if (!root.contains(key)) return null;
        CompoundTag tag = root.getCompound(key);
        if (!tag.contains("dim")) return null;

        ResourceLocation dimensionId = ResourceLocation.tryParse(tag.getString("dim"));
        if (dimensionId == null) return null;

        // The dimension key is not checked against loaded levels here; callers look the level up
        // on the server.
        return new SavedPos(
                ResourceKey.create(Registries.DIMENSION, dimensionId),
                tag.getDouble("x"), tag.getDouble("y"), tag.getDouble("z"),
                tag.getFloat("yaw"), tag.getFloat("pitch")
        );
    }

    // Latest island position per player, written to persistent data when they leave the island
    // or log out.
    private static final Map<UUID, SavedPos> LAST_ISLAND_CACHE = new HashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().dimension().equals(ISLAND_DIMENSION)) {
            // Runs every tick for each server player on the island, so the cache always holds
            // their latest island position.
            LAST_ISLAND_CACHE.put(player.getUUID(), snapshot(player));
        }
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Acts only on moves from the island to another dimension.
        if (event.getFrom().equals(ISLAND_DIMENSION) && !event.getTo().equals(ISLAND_DIMENSION)) {
            if (event.getEntity() instanceof ServerPlayer player) {
                SavedPos last = LAST_ISLAND_CACHE.remove(player.getUUID());
                if (last != null) savePosition(player, LAST_ISLAND_KEY, last);
            }
        }
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        CompoundTag original = event.getOriginal().getPersistentData();
        CompoundTag copy = event.getEntity().getPersistentData();
        for (String key : new String[]{RETURN_KEY, LAST_ISLAND_KEY}) {
            // Copies each tag, so the new entity gets its own instance instead of sharing the
            // original's.
            if (original.contains(key)) copy.put(key, original.getCompound(key).copy());
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Flushes the cached island position on logout, so a player who disconnects on the island
        // keeps it and the map entry is dropped.
        SavedPos last = LAST_ISLAND_CACHE.remove(player.getUUID());
        if (last != null) savePosition(player, LAST_ISLAND_KEY, last);
    }
}
