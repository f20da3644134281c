// Stand-in for net.minecraft.server.level.ChunkMap (Minecraft 1.21.1), not the game's code: which players of a level watch an entity (within its type's tracking range).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;

public class ChunkMap {
    private final ServerLevel level;

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }

    /** The level's players, other than the entity itself, within its type's tracking range in chunks (horizontally). */
    public List<ServerPlayer> getPlayersWatching(Entity entity) {
        double range = Math.max(1, entity.getType().clientTrackingRange()) * 16.0D;
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer player : level.players()) {
            if (player == entity) continue;
            double dx = player.getX() - entity.getX();
            double dz = player.getZ() - entity.getZ();
            // This is a square test, while the game's is circular and capped by the view distance.
            if (Math.abs(dx) <= range && Math.abs(dz) <= range) out.add(player);
        }
        return out;
    }
}
