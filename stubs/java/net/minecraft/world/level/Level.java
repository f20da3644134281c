// Stand-in for net.minecraft.world.level.Level (Minecraft 1.21.1), not the game's code: a world of chunks (flat block-state arrays), entities by id, clock, weather and game rules.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();

    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final RegistryAccess registryAccess;
    private final GameRules gameRules = new GameRules();
    protected final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    protected long gameTime;
    protected long dayTime;
    protected boolean raining;
    protected boolean thundering;
    protected int clearWeatherTime;
    protected int rainTime;
    protected int thunderTime;

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, RegistryAccess registryAccess, boolean isClientSide) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.registryAccess = registryAccess;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }

    @Override
    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public DamageSources damageSources() {
        return new DamageSources(registryAccess);
    }

    @Override
    public int getHeight() {
        return dimensionType.height();
    }

    @Override
    public int getMinBuildHeight() {
        return dimensionType.minY();
    }

    // --- Time and weather ---

    /** The level whose data holds this level's clock and weather: its own, but see ServerLevel. */
    protected Level levelData() {
        return this;
    }

    public long getGameTime() {
        return levelData().gameTime;
    }

    public long getDayTime() {
        return levelData().dayTime;
    }

    /** Changes nothing when the level reads another level's data. */
    public void setDayTime(long time) {
        if (levelData() == this) {
            this.dayTime = time;
        }
    }

    /** How dark the sky is, 0 (noon) to 11 (night), from the time of day (or the type's fixed time) and the weather. */
    public int getSkyDarken() {
        // The game reads a time of day eased along a curve and scales the light by the fading rain
        // and thunder levels. This stub takes a straight cosine of the day time and fixed weather
        // steps, so its values can differ from the game's.
        long time = dimensionType.fixedTime().orElse(getDayTime());
        double angle = ((time % 24000L) / 24000.0D) - 0.25D;
        double light = Math.max(0.0D, Math.min(1.0D, Math.cos(angle * 2.0D * Math.PI) * 2.0D + 0.5D));
        double weather = (isRaining() ? 5.0D / 16.0D : 0.0D) + (levelData().thundering ? 5.0D / 16.0D : 0.0D);
        light *= 1.0D - weather;
        return (int) Math.round((1.0D - light) * 11.0D);
    }

    public boolean isRaining() {
        return levelData().raining;
    }

    /** Advances the clocks of the level that holds its own data: game time always, day time while the daylight rule is on. */
    protected void tickTime() {
        if (levelData() != this) {
            return;
        }
        gameTime++;
        if (getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) {
            dayTime++;
        }
    }

    // --- Blocks and chunks ---

    /** The chunk at this position; the plain level makes an empty one when asked to load. */
    @Override
    public ChunkAccess getChunk(int chunkX, int chunkZ, ChunkStatus status, boolean load) {
        LevelChunk chunk = chunks.get(ChunkPos.asLong(chunkX, chunkZ));
        if (chunk == null && load) {
            chunk = new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
            chunk.setStatus(ChunkStatus.FULL);
            chunks.put(ChunkPos.asLong(chunkX, chunkZ), chunk);
        }
        return chunk;
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return (LevelChunk) getChunk(pos.getX() >> 4, pos.getZ() >> 4, ChunkStatus.FULL, true);
    }

    public Collection<LevelChunk> loadedChunks() {
        List<LevelChunk> out = new ArrayList<>();
        for (LevelChunk chunk : chunks.values()) {
            if (chunk.getStatus() == ChunkStatus.FULL) out.add(chunk);
        }
        return out;
    }

    public boolean isLoaded(BlockPos pos) {
        if (isOutsideBuildHeight(pos.getY())) return false;
        LevelChunk chunk = chunks.get(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4));
        return chunk != null && chunk.getStatus() == ChunkStatus.FULL;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos.getY())) {
            return Blocks.AIR.defaultBlockState();
        }
        return getChunkAt(pos).getBlockState(pos);
    }

    /** Sets a block; the block entity follows the block (made for a new entity block, dropped when the block changes). */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos.getY())) {
            return false;
        }
        LevelChunk chunk = getChunkAt(pos);
        BlockState old = chunk.setBlockState(pos, state, false);
        if (old == null) {
            return false;
        }
        BlockEntity existing = chunk.getBlockEntity(pos);
        if (existing != null && old.getBlock() != state.getBlock()) {
            chunk.removeBlockEntity(pos);
            existing = null;
        }
        if (existing != null) {
            existing.setBlockState(state);
        } else if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity created = entityBlock.newBlockEntity(pos.immutable(), state);
            if (created != null) {
                created.setLevel(this);
                chunk.setBlockEntity(created);
            }
        }
        return true;
    }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return isOutsideBuildHeight(pos.getY()) ? null : getChunkAt(pos).getBlockEntity(pos);
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        return getChunk(x >> 4, z >> 4, ChunkStatus.FULL, true).getHeight(type, x & 15, z & 15) + 1;
    }

    /**
     * Sky light is 15 at or above the highest motion-blocking block and 0 below it; block light is the
     * brightest nearby light source less its block distance (walls do not shade it).
     */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) {
            // The game spreads sky light sideways and downward, one level less per block, so a
            // spot under an overhang can still be lit. Here any motion-blocking block above the
            // spot gives 0.
            return dimensionType.hasSkyLight() && pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) ? 15 : 0;
        }
        int best = 0;
        for (int cx = (pos.getX() >> 4) - 1; cx <= (pos.getX() >> 4) + 1; cx++) {
            for (int cz = (pos.getZ() >> 4) - 1; cz <= (pos.getZ() >> 4) + 1; cz++) {
                LevelChunk chunk = chunks.get(ChunkPos.asLong(cx, cz));
                if (chunk == null) continue;
                for (BlockPos source : chunk.getLightSources()) {
                    int distance = Math.abs(source.getX() - pos.getX()) + Math.abs(source.getY() - pos.getY()) + Math.abs(source.getZ() - pos.getZ());
                    best = Math.max(best, chunk.getBlockState(source).getLightEmission() - distance);
                }
            }
        }
        return best;
    }

    /** True when no motion-blocking block overlaps the box. */
    public boolean noCollision(AABB box) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Here each motion-blocking block counts as a full cube, and neither entities nor the
        // world border are checked. The game tests block collision shapes and also checks entities
        // that collide.
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    if (getBlockState(pos.set(x, y, z)).blocksMotion()) return false;
                }
            }
        }
        return true;
    }

    public boolean noCollision(Entity entity) {
        return noCollision(entity.getBoundingBox());
    }

    // --- Entities ---

    public boolean addFreshEntity(Entity entity) {
        // The game's server level also posts EntityJoinLevelEvent, which can cancel the add, and
        // it turns away an entity whose UUID is already present. This stub does neither. An entity
        // with the same id takes over the map entry of the old one.
        if (entity.isRemoved()) {
            return false;
        }
        entities.put(entity.getId(), entity);
        entity.onAddedToLevel();
        return true;
    }

    /** Takes an entity out of this level at once (teleports); the leave event is posted. */
    public void removeEntity(Entity entity) {
        if (entities.remove(entity.getId(), entity)) {
            entity.onRemovedFromLevel();
            NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
        }
    }

    /** Drops the entities marked removed since the last pass. */
    protected void removeDiscardedEntities() {
        for (Entity entity : List.copyOf(entities.values())) {
            if (entity.isRemoved()) removeEntity(entity);
        }
    }

    /** Every live entity of this level, in the order they joined. */
    public List<Entity> getAllEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (!entity.isRemoved()) out.add(entity);
        }
        return out;
    }

    @Nullable
    public Entity getEntity(int id) {
        Entity entity = entities.get(id);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    /** The player with this UUID in this level, or null. */
    @Nullable
    public Player getPlayerByUUID(java.util.UUID uuid) {
        for (Entity entity : getAllEntities()) {
            if (entity instanceof Player player && player.getUUID().equals(uuid)) return player;
        }
        return null;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity != except && entity.getBoundingBox().intersects(area) && filter.test(entity)) out.add(entity);
        }
        return out;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB area) {
        return getEntities(except, area, e -> !e.isSpectator());
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(area)) {
                T typed = type.cast(entity);
                if (filter.test(typed)) out.add(typed);
            }
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, e -> !e.isSpectator());
    }

    // --- What the server sends to clients; a level with no client side does nothing ---

    public void broadcastEntityEvent(Entity entity, byte id) {
    }

    /**
     * This is empty here. The game's Level passes it on to playSeededSound, which a server level
     * sends to nearby players.
     */
    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double xd, double yd, double zd) {
    }

    // --- Explosions ---

    public enum ExplosionInteraction {
        NONE, BLOCK, MOB, TNT
    }

    /** Posts ExplosionEvent.Start; unless it is cancelled, hurts and pushes entities and breaks blocks. */
    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        // The game turns the interaction into block damage through game rules: mobGriefing for
        // MOB, and the drop-decay rules for BLOCK and TNT. Here every interaction except NONE
        // breaks blocks, and no rule is read.
        Explosion explosion = new Explosion(this, source, x, y, z, radius, interaction != ExplosionInteraction.NONE);
        if (NeoForge.EVENT_BUS.post(new ExplosionEvent.Start(this, explosion)).isCanceled()) {
            return explosion;
        }
        explosion.explode();
        explosion.finalizeExplosion();
        return explosion;
    }
}
