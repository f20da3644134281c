// Host example's server part (what a dedicated server does at start), not game code: builds the MinecraftServer with its levels and one op player, then runs the console, ticks and console lines.
package host.server;

import com.mojang.authlib.GameProfile;
import host.HostResources;
import host.client.HostClient;
import host.console.Console;
import host.world.HostWorlds;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

public final class HostServer {
    public static final GameProfile PLAYER = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8)), "Dev");
    /** The world seed: fixed, so every run generates the same terrain. */
    public static final long SEED = 0L;
    @Nullable
    private static RegistryAccess access;
    public final MinecraftServer server;
    public final Console console;
    /** Runs after each server tick: the client's tick and frame once a client is attached. */
    public Runnable afterTick = () -> {
    };

    private HostServer(MinecraftServer server) {
        this.server = server;
        this.console = new Console(this);
    }

    /** Called by host.Host.main once the mod is loaded: starts the server, runs the console on standard input until quit or end of input, then stops. */
    public static void start(String[] args) throws IOException {
        boolean client = FMLEnvironment.dist == Dist.CLIENT;
        HostServer host = create(client ? new IntegratedServer(registryAccess()) : new MinecraftServer(registryAccess()) {
        });
        if (client) HostClient.start(host);
        try {
            host.console.loop(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        } finally {
            host.stop();
        }
    }

    /** The registries the server sees (built once per JVM): every built-in registry, the damage types and the worldgen/dimension data. */
    public static synchronized RegistryAccess registryAccess() {
        // This is built once per JVM. Later servers share these registries, including the data
        // read at the first call.
        if (access == null) {
            List<Registry<?>> all = new ArrayList<>();
            for (Registry<?> registry : BuiltInRegistries.REGISTRY) all.add(registry);
            MappedRegistry<DamageType> damageTypes = new MappedRegistry<>(Registries.DAMAGE_TYPE);
            DamageTypes.bootstrap(damageTypes::register);
            for (String path : HostResources.list("data")) {
                String[] parts = path.split("/", 3);
                if (parts.length == 3 && parts[2].startsWith("damage_type/") && path.endsWith(".json")) {
                    String name = parts[2].substring("damage_type/".length(), parts[2].length() - ".json".length());
                    Registry.register(damageTypes, ResourceLocation.fromNamespaceAndPath(parts[1], name), DamageType.fromJson(HostResources.json(path).getAsJsonObject()));
                }
            }
            all.add(damageTypes);
            all.addAll(HostWorlds.dataRegistries());
            access = new RegistryAccess.ImmutableRegistryAccess(all);
        }
        return access;
    }

    /** Starts the given server: overworld, vanilla commands, then the mods' commands and start events, then one op player logged in at the overworld spawn. */
    public static HostServer create(MinecraftServer server) {
        HostServer host = new HostServer(server);
        server.addLevel(HostWorlds.createOverworld(server, SEED));
        HostWorlds.createDataDimensions(server, SEED);
        VanillaCommands.register(server.getCommands().getDispatcher());
        server.startServer();
        ServerLevel overworld = server.overworld();
        ServerPlayer player = new ServerPlayer(server, overworld, PLAYER);
        BlockPos spawn = overworld.getSharedSpawnPos();
        server.getPlayerList().op(PLAYER);
        server.getPlayerList().placeNewPlayer(player);
        System.out.println("server started: " + server.levelKeys().size() + " level(s); player " + PLAYER.getName() + " (op) at "
                + spawn.getX() + " " + spawn.getY() + " " + spawn.getZ() + " in " + overworld.dimension().location());
        return host;
    }

    /** Logs the console player in again (a new ServerPlayer that gets its saved data); null when it is online. */
    @Nullable
    public ServerPlayer login() {
        if (player() != null) return null;
        ServerPlayer player = new ServerPlayer(server, server.overworld(), PLAYER);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** The console player (a new object after a respawn or login), null while logged out. */
    public ServerPlayer player() {
        return server.getPlayerList().getPlayer(PLAYER.getId());
    }

    /** Runs n server ticks. */
    public void tick(int n) {
        // Ticks run back to back with no wait between them, unlike a dedicated server's loop. An n
        // of zero or less runs none.
        for (int i = 0; i < n; i++) {
            server.tickServer();
            afterTick.run();
        }
    }

    /** Runs one console line as typed (a "/command" or a verb) and returns what it printed. */
    public String run(String line) {
        return console.run(line);
    }

    public void stop() {
        server.stopServer();
    }
}
