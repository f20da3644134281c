// Host example's world setup (stands in for the game's world loading), not the game's code: the flat overworld, and the structures, structure sets, dimension types and dimensions read from data.
package host.world;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import host.HostResources;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HostWorlds {
    private static final Logger LOGGER = LoggerFactory.getLogger("worlds");

    private HostWorlds() {
    }

    /**
     * The data-driven registries, decoded from data/&lt;namespace&gt;/&lt;folder&gt;/&lt;path&gt;.json: worldgen/structure,
     * worldgen/structure_set, dimension_type and dimension (level stems). Call after the mod's registration events.
     */
    public static List<Registry<?>> dataRegistries() {
        // Only these four data registries are read, while the game also loads others from data,
        // such as biomes and noise settings.
        MappedRegistry<DimensionType> types = load(Registries.DIMENSION_TYPE, "dimension_type", DimensionType.DIRECT_CODEC);
        Function<ResourceLocation, DimensionType> typeById = id ->
                id.equals(DimensionType.OVERWORLD_EFFECTS) ? DimensionType.overworld() : types.get(id);
        return List.of(
                load(Registries.STRUCTURE, "worldgen/structure", Structure.DIRECT_CODEC),
                load(Registries.STRUCTURE_SET, "worldgen/structure_set", StructureSet.DIRECT_CODEC),
                types,
                load(Registries.LEVEL_STEM, "dimension", LevelStem.codec(typeById)));
    }

    private static <T> MappedRegistry<T> load(ResourceKey<? extends Registry<T>> key, String folder, Codec<T> codec) {
        MappedRegistry<T> registry = new MappedRegistry<>(key);
        for (String path : HostResources.list("data")) {
            String[] parts = path.split("/", 3);
            String prefix = folder + "/";
            if (parts.length < 3 || !parts[2].startsWith(prefix) || !path.endsWith(".json")) continue;
            String name = parts[2].substring(prefix.length(), parts[2].length() - ".json".length());
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(parts[1], name);
            DataResult<T> result = codec.parse(HostResources.json(path));
            // An entry that fails to decode is logged and skipped here, while the game's registry
            // loader collects such errors and fails the load.
            result.result().ifPresentOrElse(value -> Registry.register(registry, id, value),
                    () -> LOGGER.error("Cannot decode {} {}: {}", folder, id, ((DataResult.Error<T>) result).message()));
        }
        LOGGER.info("Loaded {} {} entries", registry.keySet().size(), folder);
        return registry;
    }

    /** The overworld: flat bedrock, two dirt and grass from y -64. */
    public static ServerLevel createOverworld(MinecraftServer server, long seed) {
        // The overworld here is flat, while the game's default overworld has noise-generated
        // terrain.
        return new ServerLevel(server, Level.OVERWORLD, DimensionType.overworld(), new FlatLevelSource(List.of(
                Blocks.BEDROCK.defaultBlockState(), Blocks.DIRT.defaultBlockState(), Blocks.DIRT.defaultBlockState(),
                Blocks.GRASS_BLOCK.defaultBlockState())), seed);
    }

    /** A level for every dimension entry of the server's registries (the island), each added to the server. */
    public static List<ServerLevel> createDataDimensions(MinecraftServer server, long seed) {
        List<ServerLevel> levels = new ArrayList<>();
        Registry<LevelStem> stems = server.registryAccess().<LevelStem>registry(Registries.LEVEL_STEM).orElse(null);
        if (stems == null) return levels;
        for (ResourceLocation id : stems.keySet()) {
            LevelStem stem = stems.get(id);
            ServerLevel level = new ServerLevel(server, ResourceKey.create(Registries.DIMENSION, id), stem.type(), stem.generator(), seed);
            server.addLevel(level);
            levels.add(level);
        }
        return levels;
    }
}
