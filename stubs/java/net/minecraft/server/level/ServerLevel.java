// Stand-in for net.minecraft.server.level.ServerLevel (Minecraft 1.21.1), not the game's code: a server world whose chunks its generator makes on demand, which ticks its entities and block entities and sends effects to a client sink.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final long seed;
    private final ServerChunkCache chunkSource;
    private final StructureManager structureManager;
    private final StructureTemplateManager templateManager = new StructureTemplateManager();
    /** Chunks whose stages are running: asking for one of them again gives it as far as it has got. */
    private final Set<LevelChunk> generating = new HashSet<>();
    @Nullable
    private BlockPos spawnPos;
    /** Chunks within this many chunks of a player are kept generated. */
    public int viewDistance = 8;
    /** Receives what the server sends to clients: {@link EntityEventSent}, {@link SoundSent}, {@link ParticlesSent}. */
    public Consumer<Object> clientSink = message -> {
    };

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType type, ChunkGenerator generator, long seed) {
        super(dimension, type, server.registryAccess(), false);
        this.server = server;
        this.seed = seed;
        this.chunkSource = new ServerChunkCache(this, generator, RandomState.create(seed));
        this.structureManager = new StructureManager(this, true);
        this.rainTime = 12000 + random.nextInt(156000);
        this.thunderTime = 12000 + random.nextInt(156000);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    /** The server's rules: one set for every level. */
    @Override
    public GameRules getGameRules() {
        return server.getGameRules();
    }

    /** A level other than the overworld reads the overworld's clock and weather, as the game's derived level data does. */
    @Override
    protected Level levelData() {
        ServerLevel overworld = server.overworld();
        return overworld != null ? overworld : this;
    }

    @Override
    public long getSeed() {
        return seed;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    public StructureTemplateManager getStructureManager() {
        return templateManager;
    }

    // --- Chunks ---

    /** Gives the chunk at least at {@code status}, generating it that far when {@code load}; null when not there and not loading. */
    @Override
    public ChunkAccess getChunk(int chunkX, int chunkZ, ChunkStatus status, boolean load) {
        long key = ChunkPos.asLong(chunkX, chunkZ);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null) {
            if (!load) return null;
            chunk = new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
            chunks.put(key, chunk);
        }
        if (load && !chunk.getStatus().isOrAfter(status)) {
            generate(chunk, status);
        }
        return chunk.getStatus().isOrAfter(status) ? chunk : null;
    }

    /** Runs the generator's stages in order: structure starts, noise, surface, carvers, decoration, original mobs. */
    private void generate(LevelChunk chunk, ChunkStatus target) {
        if (!generating.add(chunk)) {
            return;
        }
        try {
            runStages(chunk, target);
        } finally {
            generating.remove(chunk);
        }
    }

    private void runStages(LevelChunk chunk, ChunkStatus target) {
        ChunkGenerator generator = chunkSource.getGenerator();
        RandomState randomState = chunkSource.randomState();
        if (!chunk.getStatus().isOrAfter(ChunkStatus.STRUCTURE_STARTS)) {
            if (structureManager.shouldGenerateStructures()) {
                generator.createStructures(registryAccess(), randomState, structureManager, chunk, templateManager, seed);
            }
            chunk.setStatus(ChunkStatus.STRUCTURE_STARTS);
        }
        if (!target.isOrAfter(ChunkStatus.NOISE) || chunk.getStatus().isOrAfter(ChunkStatus.NOISE)) {
            return;
        }
        // Unlike the game, no biome, structure-reference or light stage runs, and neighbouring
        // chunks are not generated first.
        WorldGenRegion region = new WorldGenRegion(this, chunk);
        generator.fillFromNoise(Blender.empty(), randomState, structureManager, chunk).join();
        chunk.setStatus(ChunkStatus.NOISE);
        generator.buildSurface(region, structureManager, randomState, chunk);
        chunk.setStatus(ChunkStatus.SURFACE);
        generator.applyCarvers(region, seed, randomState, new BiomeManager(generator.getBiomeSource()), structureManager, chunk, GenerationStep.Carving.AIR);
        chunk.setStatus(ChunkStatus.CARVERS);
        generator.applyBiomeDecoration(region, chunk, structureManager);
        chunk.setStatus(ChunkStatus.FEATURES);
        generator.spawnOriginalMobs(region);
        chunk.setStatus(ChunkStatus.FULL);
    }

    public BlockPos getSharedSpawnPos() {
        if (spawnPos == null) {
            spawnPos = new BlockPos(0, getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0);
        }
        return spawnPos;
    }

    // --- Players and entities ---

    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity instanceof ServerPlayer player) out.add(player);
        }
        return out;
    }

    @Nullable
    public Entity getEntity(UUID id) {
        for (Entity entity : getAllEntities()) {
            if (entity.getUUID().equals(id)) return entity;
        }
        return null;
    }

    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
        loadChunksAround(player);
    }

    /** Generates the chunks within {@link #viewDistance} of the player, as they are when it joins, arrives or moves. */
    private void loadChunksAround(ServerPlayer player) {
        int px = player.blockPosition().getX() >> 4;
        int pz = player.blockPosition().getZ() >> 4;
        for (int x = px - viewDistance; x <= px + viewDistance; x++) {
            for (int z = pz - viewDistance; z <= pz + viewDistance; z++) {
                getChunk(x, z, ChunkStatus.FULL, true);
            }
        }
    }

    /** Takes the player out at once; it is marked removed unless it is only changing dimension. */
    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        if (reason != Entity.RemovalReason.CHANGED_DIMENSION) {
            player.remove(reason);
        }
        removeEntity(player);
    }

    // --- Time and weather ---

    /** Changes nothing when the level reads the overworld's data. */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        if (levelData() != this) return;
        this.clearWeatherTime = clearTime;
        this.rainTime = weatherTime;
        this.thunderTime = weatherTime;
        this.raining = raining;
        this.thundering = thundering;
    }

    /** While the weather rule is on: a clear spell counts down first, then rain and thunder each toggle when their timer ends. */
    private void tickWeather() {
        if (levelData() != this || !getGameRules().getBoolean(GameRules.RULE_WEATHER_CYCLE)) return;
        if (clearWeatherTime > 0) {
            clearWeatherTime--;
            raining = false;
            thundering = false;
            return;
        }
        if (--rainTime <= 0) {
            raining = !raining;
            rainTime = raining ? 12000 + random.nextInt(12000) : 12000 + random.nextInt(156000);
        }
        if (--thunderTime <= 0) {
            thundering = !thundering;
            thunderTime = thundering ? 3600 + random.nextInt(12000) : 12000 + random.nextInt(156000);
        }
    }

    // --- Tick ---

    /** Advances time and weather, keeps chunks around players generated, then ticks every entity but the players, and the block entities. */
    public void tick(BooleanSupplier hasTimeLeft) {
        tickTime();
        tickWeather();
        for (ServerPlayer player : players()) {
            loadChunksAround(player);
        }
        // Unlike the game, no scheduled or random block ticks and no mob spawning run here.
        removeDiscardedEntities();
        for (Entity entity : getAllEntities()) {
            // Passengers are ticked like any other entity here, while the game ticks them through
            // their vehicle's rideTick.
            if (entity instanceof ServerPlayer || entity.isRemoved() || entity.level() != this) continue;
            entity.setOldPosAndRot();
            entity.tick();
        }
        for (LevelChunk chunk : loadedChunks()) {
            for (BlockEntity blockEntity : List.copyOf(chunk.getBlockEntities())) {
                if (blockEntity.getBlockState().getBlock() instanceof EntityBlock block) {
                    block.serverTick(this, blockEntity.getBlockPos(), blockEntity.getBlockState(), blockEntity);
                }
            }
        }
        removeDiscardedEntities();
    }

    // --- Sent to clients ---

    public record EntityEventSent(int entityId, byte event) {
    }

    public record SoundSent(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public record ParticlesSent(ParticleOptions particle, double x, double y, double z, int count,
                                double dx, double dy, double dz, double speed) {
    }

    @Override
    public void broadcastEntityEvent(Entity entity, byte id) {
        clientSink.accept(new EntityEventSent(entity.getId(), id));
    }

    @Override
    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // The player argument is ignored here, while the game leaves that player out and only
        // reaches players within the sound's range.
        clientSink.accept(new SoundSent(x, y, z, sound, source, volume, pitch));
    }

    /** Sends the particles to the players within 32 blocks; returns how many that was. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        int sent = 0;
        for (ServerPlayer player : players()) {
            double ox = player.getX() - x;
            double oy = player.getY() - y;
            double oz = player.getZ() - z;
            // The game measures from the centre of the player's block, not from its exact
            // position.
            if (ox * ox + oy * oy + oz * oz < 32.0D * 32.0D) sent++;
        }
        if (sent > 0) {
            clientSink.accept(new ParticlesSent(particle, x, y, z, count, dx, dy, dz, speed));
        }
        return sent;
    }
}
