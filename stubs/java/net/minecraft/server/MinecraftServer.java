// Stand-in for net.minecraft.server.MinecraftServer (Minecraft 1.21.1 with NeoForge hooks), not the game's code: the levels, the players, the commands and the tick loop posting the server, level and player tick events.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import host.Host;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger("server");
    private final RegistryAccess registryAccess;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final ResourceManager resourceManager = new ResourceManager();
    private final RecipeManager recipeManager = new RecipeManager();
    private final GameRules gameRules = new GameRules();
    private int tickCount;
    private boolean running;

    protected MinecraftServer(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    /** Adds a level under its dimension key and posts LevelEvent.Load. */
    public void addLevel(ServerLevel level) {
        levels.put(level.dimension(), level);
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public Set<ResourceKey<Level>> levelKeys() {
        return levels.keySet();
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getTickCount() {
        return tickCount;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public Commands getCommands() {
        return commands;
    }

    /** Op-level source at the overworld spawn; its feedback goes to the server log. */
    public CommandSourceStack createCommandSourceStack() {
        ServerLevel overworld = overworld();
        BlockPos spawn = overworld.getSharedSpawnPos();
        return new CommandSourceStack(this, overworld, new Vec3(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5), null, 4,
                this::sendSystemMessage, false);
    }

    /** Queues the task on the server thread: it runs at the start of the next tick. */
    public void execute(Runnable task) {
        // Always queues, even on the server thread, while the game's event loop runs a task at
        // once when it is called on its own thread outside a queued task.
        NetworkRegistry.enqueue(NetworkRegistry.SERVER_WORK, task);
    }

    /** Registers the commands (RegisterCommandsEvent), loads the data, then posts ServerStartingEvent and ServerStartedEvent. */
    public void startServer() {
        ServerLifecycleHooks.setCurrentServer(this);
        running = true;
        // Posts no ServerAboutToStartEvent, which NeoForge posts before ServerStartingEvent during
        // startup.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        reloadResources();
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /** The server's data load (start and reload): the mods' reload listeners (AddReloadListenerEvent), the recipes, then the tags (TagsUpdatedEvent). */
    public void reloadResources() {
        // A reload posts no RegisterCommandsEvent here, while in the game each data load builds a
        // new command set, for which NeoForge posts that event.
        AddReloadListenerEvent event = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent());
        for (PreparableReloadListener listener : event.getListeners()) listener.reload(resourceManager);
        Map<ResourceLocation, JsonElement> recipes = new LinkedHashMap<>();
        resourceManager.listResources("recipe", id -> id.getPath().endsWith(".json")).forEach((id, resource) -> {
            try (Reader reader = resource.openAsReader()) {
                String path = id.getPath();
                recipes.put(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), path.substring("recipe/".length(), path.length() - ".json".length())), JsonParser.parseReader(reader));
            } catch (IOException e) {
                throw new UncheckedIOException(id.toString(), e);
            }
        });
        recipeManager.apply(recipes);
        Host.reloadTags(registryAccess);
    }

    /** One server tick: queued work, ServerTickEvent.Pre, each level (entities), each player (then PlayerTickEvent.Post), tracking, ServerTickEvent.Post. */
    public void tickServer() {
        tickCount++;
        NetworkRegistry.runWork(NetworkRegistry.SERVER_WORK);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        // Levels tick without the LevelTickEvent.Pre and Post that NeoForge posts around each
        // level's tick.
        for (ServerLevel level : List.copyOf(levels.values())) level.tick(() -> true);
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) {
            if (player.isRemoved()) continue;
            player.setOldPosAndRot();
            player.tick();
            // Only the Post phase is posted, while NeoForge also posts PlayerTickEvent.Pre at the
            // start of each player's tick.
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
        for (ServerLevel level : List.copyOf(levels.values())) updateTracking(level);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Posts StartTracking for each entity a player has begun to watch since the last tick. */
    private void updateTracking(ServerLevel level) {
        Map<ServerPlayer, Set<Entity>> watched = new LinkedHashMap<>();
        for (ServerPlayer player : level.players()) watched.put(player, new HashSet<>());
        for (Entity entity : level.getAllEntities()) {
            if (entity.isRemoved()) continue;
            for (ServerPlayer viewer : level.getChunkSource().chunkMap.getPlayersWatching(entity)) {
                Set<Entity> set = watched.get(viewer);
                if (set != null) set.add(entity);
            }
        }
        for (Map.Entry<ServerPlayer, Set<Entity>> e : watched.entrySet()) {
            Collection<Entity> before = e.getKey().trackedEntities;
            List<Entity> fresh = new ArrayList<>();
            for (Entity entity : e.getValue()) if (!before.contains(entity)) fresh.add(entity);
            // Entities no longer watched are dropped without PlayerEvent.StopTracking, which
            // NeoForge posts when a player stops tracking an entity.
            before.retainAll(e.getValue());
            before.addAll(fresh);
            for (Entity entity : fresh) NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(e.getKey(), entity));
        }
    }

    /** Logs every player out, unloads the levels and posts the stopping and stopped events. */
    public void stopServer() {
        if (!running) return;
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) playerList.remove(player);
        for (ServerLevel level : levels.values()) NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        running = false;
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        ServerLifecycleHooks.setCurrentServer(null);
    }

    /** Feedback of a command source or message to the server console. */
    public void sendSystemMessage(Component message) {
        LOGGER.info("[Server] {}", message.getString());
    }
}
