// Stand-in for net.minecraft.world.level.levelgen.structure.StructureSet (Minecraft 1.21.1), not the game's code: structures tried in chunks that a random-spread placement picks.
package net.minecraft.world.level.levelgen.structure;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.resources.ResourceLocation;

/**
 * Reads only the random-spread placement with its spacing, separation and salt; the game's codec
 * also takes other placement kinds and further random-spread fields such as spread type and
 * frequency.
 */
public record StructureSet(List<StructureSelectionEntry> structures, Placement placement) {
    /** {"structures": [{"structure": id, "weight": n}], "placement": {"type": "minecraft:random_spread", "spacing", "separation", "salt"}} */
    public static final Codec<StructureSet> DIRECT_CODEC = json -> {
        try {
            JsonObject obj = json.getAsJsonObject();
            List<StructureSelectionEntry> entries = new ArrayList<>();
            for (JsonElement e : obj.getAsJsonArray("structures")) {
                JsonObject entry = e.getAsJsonObject();
                entries.add(new StructureSelectionEntry(ResourceLocation.parse(entry.get("structure").getAsString()),
                        entry.has("weight") ? entry.get("weight").getAsInt() : 1));
            }
            JsonObject p = obj.getAsJsonObject("placement");
            // Only the full id is accepted here; the game also reads the bare form random_spread.
            if (!"minecraft:random_spread".equals(p.get("type").getAsString())) {
                return DataResult.error(() -> "Unsupported placement " + p.get("type"));
            }
            int spacing = p.get("spacing").getAsInt();
            int separation = p.get("separation").getAsInt();
            if (separation >= spacing) {
                return DataResult.error(() -> "Spacing has to be larger than separation");
            }
            return DataResult.success(new StructureSet(entries, new Placement(spacing, separation, p.get("salt").getAsInt())));
        } catch (RuntimeException e) {
            return DataResult.error(() -> "Bad structure set: " + e.getMessage());
        }
    };

    public record StructureSelectionEntry(ResourceLocation structure, int weight) {
    }

    /** Random spread: one candidate chunk per spacing-by-spacing region, away from the region's far edge by the separation. */
    public record Placement(int spacing, int separation, int salt) {
        public boolean isStructureChunk(long seed, int chunkX, int chunkZ) {
            int regionX = Math.floorDiv(chunkX, spacing);
            int regionZ = Math.floorDiv(chunkZ, spacing);
            Random random = new Random(regionX * 341873128712L + regionZ * 132897987541L + seed + salt);
            int range = spacing - separation;
            return chunkX == regionX * spacing + random.nextInt(range) && chunkZ == regionZ * spacing + random.nextInt(range);
        }
    }
}
