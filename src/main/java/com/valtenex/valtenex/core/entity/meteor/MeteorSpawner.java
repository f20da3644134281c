package com.valtenex.valtenex.core.entity.meteor;

import com.valtenex.valtenex.core.world.IslandTeleporter;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Фоновый «метеоритный дождь» в измерении острова. Каждые 40 тиков для каждого игрока в измерении
 * с небольшим шансом спаунит метеорит примерно на 250 блоков выше него, со случайным горизонтальным
 * смещением. Размер выбирается по весам (малые часты, огромные редки).
 */
@EventBusSubscriber(modid = "valtenex")
public final class MeteorSpawner {
    private static final int CHECK_INTERVAL_TICKS = 40; // 2 sec
    private static final double SPAWN_CHANCE = 0.13; // per player per check
    private static final int MAX_ACTIVE = 24; // soft cap on the whole dimension

    // Town footprint + margin — natural meteors must NOT spawn above houses.
    private static final double ISLAND_TERRAIN_RADIUS = 256.0;
    private static final double TOWN_MIN_X = -93;
    private static final double TOWN_MIN_Z = -93;
    private static final double TOWN_SIZE = 291;
    private static final double TOWN_SAFE_MARGIN = 16;

    private static final int MAX_CLUSTER_MEMBERS = 10; // hard bound on avalanche size
    private static final double CLUSTER_FIRST_CHANCE = 0.80;
    private static final double CLUSTER_DECAY = 0.70;
    private static final double CLUSTER_MIN_CHANCE = 0.01;

    private MeteorSpawner() {}

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        MeteorEntity.clearActiveCounts();
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // The check runs on server ticks divisible by 40, which is once per 2 seconds at 20 TPS.
        if (event.getServer().getTickCount() % CHECK_INTERVAL_TICKS != 0) {
            return;
        }

        ServerLevel level = event.getServer().getLevel(IslandTeleporter.ISLAND_DIMENSION);
        if (level == null || level.players().isEmpty()) {
            return;
        }

        // The cap is checked once per pass, before the player loop. A single pass with many
        // players, plus their clusters, can therefore push the count past MAX_ACTIVE.
        if (countMeteors(level) >= MAX_ACTIVE) {
            return;
        }

        for (ServerPlayer player : level.players()) {
            // Each non-spectator gets an independent 13% roll, so the expected spawns per pass
            // scale with the player count.
            if (player.isSpectator() || level.random.nextDouble() >= SPAWN_CHANCE) {
                continue;
            }

            tryNaturalSpawn(level, player);
        }
    }

    private static int countMeteors(ServerLevel level) {
        return MeteorEntity.getActiveCount(level);
    }

    private static boolean tryNaturalSpawn(
            ServerLevel level,
            ServerPlayer player
    ) {
        // The size is chosen once, and all 12 position attempts reuse it.
        MeteorSize primarySize = pickWeighted(level.random);
        // Random horizontal offset from the player, high above.
        for (int attempt = 0; attempt < 12; attempt++) {
            double angle = level.random.nextDouble() * Math.PI * 2.0;
            // The distance is 32–96 blocks horizontally from the player.
            double distance = 32.0 + level.random.nextDouble() * 64.0;
            double x = player.getX() + Math.cos(angle) * distance;
            double z = player.getZ() + Math.sin(angle) * distance;
            if (!isAllowedSpawnXZ(x, z)) {
                // Inside the terrain bowl or above the town footprint — reroll.
                continue;
            }

            // Тело висит НАД игроком: нижний край примерно на 250 блоков выше него.
            double centerY = player.getY() + 250.0 + primarySize.radius();
            Vec3 center = new Vec3(x, centerY, z);
            // Clusters are attempted only after the primary is placed. Their result does not
            // affect the return value.
            if (spawnOne(level, center, primarySize, true)) {
                // Try to add cluster members around it; success only needs the primary to be placed.
                spawnCluster(level, center, primarySize, true);
                return true;
            }
        }

        return false;
    }

    /**
     * True when the XZ point is allowed for NATURAL rain: (1) outside the 256-block terrain bowl,
     * (2) outside the town footprint plus safety margin.
     */
    private static boolean isAllowedSpawnXZ(double x, double z) {
        // (1) Nothing spawns inside the 256-block terrain bowl.
        double distanceSqr = x * x + z * z;
        // The bowl is a circle around world origin, not around the player. Players near the origin
        // may get every attempt rejected.
        if (distanceSqr <= ISLAND_TERRAIN_RADIUS * ISLAND_TERRAIN_RADIUS) {
            return false;
        }

        // (2) Town footprint + safety margin.
        double minX = TOWN_MIN_X - TOWN_SAFE_MARGIN;
        double maxX = TOWN_MIN_X + TOWN_SIZE + TOWN_SAFE_MARGIN;
        double minZ = TOWN_MIN_Z - TOWN_SAFE_MARGIN;
        double maxZ = TOWN_MIN_Z + TOWN_SIZE + TOWN_SAFE_MARGIN;
        return x < minX || x > maxX || z < minZ || z > maxZ;
    }

    /**
     * Spawns extra meteors around a placed one — tries up to {@link #MAX_CLUSTER_MEMBERS} with decaying odds
     * (80% -> 56% -> 39% -> ...). Returns how many were actually added. Full 3D scatter around the center:
     * horizontal radius gives space clear of the primary collider; ±vertical reads as a cloud, not one disc.
     */
    public static int spawnCluster(
            ServerLevel level,
            Vec3 center,
            MeteorSize primarySize,
            boolean natural
    ) {
        int added = 0;
        double avalancheChance = CLUSTER_FIRST_CHANCE;
        // Member odds are 0.80, 0.56, 0.39, …; at most 10 members. The first failed roll ends the
        // cluster, even though a placement failure does not. Within 10 steps the odds stay above
        // the 0.01 floor, since 0.8 × 0.7⁹ is about 0.03.
        for (int i = 0; i < MAX_CLUSTER_MEMBERS && level.random.nextDouble() < Math.max(CLUSTER_MIN_CHANCE, avalancheChance); i++) {
            avalancheChance *= CLUSTER_DECAY;
            MeteorSize memberSize = pickWeighted(level.random);
            // The clearance adds both visual radii plus 4 blocks, so a member's collision box
            // starts outside the primary's footprint. The vertical spread of ±8 does not affect
            // this.
            double minClearance = primarySize.radius() + memberSize.radius() + 4.0;
            // Each member gets up to 8 placement tries, and failed tries do not consume a roll
            // from the chance chain.
            for (int attempt = 0; attempt < 8; attempt++) {
                double angle = level.random.nextDouble() * Math.PI * 2.0;
                double distance = minClearance + level.random.nextDouble() * 20.0;
                double x = center.x + Math.cos(angle) * distance;
                double z = center.z + Math.sin(angle) * distance;
                double y = center.y + (level.random.nextDouble() - 0.5) * 16.0;
                if (spawnOne(level, new Vec3(x, y, z), memberSize, natural)) {
                    added++;
                    break;
                }
            }
        }

        return added;
    }

    // Weighted pick (small=35, medium=30, large=22, huge=13 [out of 100]).
    private static MeteorSize pickWeighted(RandomSource random) {
        int total = 0;
        for (MeteorSize size : MeteorSize.values()) {
            total += size.spawnWeight();
        }
        // The weights total 100, so the roll is uniform over 0–99 and each size's chance equals
        // its weight in percent. The SMALL fallback is reached only if the weights and the total
        // disagree.
        int roll = random.nextInt(total);
        for (MeteorSize size : MeteorSize.values()) {
            roll -= size.spawnWeight();
            if (roll < 0) {
                return size;
            }
        }
        return MeteorSize.SMALL;
    }

    /**
     * Checks run from cheapest to costliest: the height floor, chunk loading, the XZ rules for
     * natural rain, and then the collision box. Every rejection returns false before an entity is
     * created.
     */
    public static boolean spawnOne(ServerLevel level, Vec3 center, MeteorSize size, boolean natural) {
        // center — центр массы; позиция сущности (ноги) лежит на hitboxRadius ниже него.
        double radius = size.radius();
        double hitboxRadius = size.hitboxRadius();
        double feetY = center.y - hitboxRadius;
        // The whole visual sphere must stay at least 4 blocks above the build floor.
        if (center.y - radius < level.getMinBuildHeight() + 4) {
            return false;
        }

        // Only the chunk holding the center is checked for loading, not the full box; its column is
        // read at the build floor, as the center may lie above the build height.
        if (!level.isLoaded(BlockPos.containing(center.x, level.getMinBuildHeight(), center.z))) {
            return false;
        }

        if (natural && !isAllowedSpawnXZ(center.x, center.z)) {
            return false;
        }

        // The collision test uses the visual radius, not the smaller hitbox, so the rendered rock
        // never starts inside blocks or entities.
        AABB box = new AABB(
                center.x - radius,
                center.y - radius,
                center.z - radius,
                center.x + radius,
                center.y + radius,
                center.z + radius
        );
        if (!level.noCollision(box)) {
            return false;
        }

        MeteorEntity meteor = MeteorEntities.create(size, level);
        // The entity position is at its feet, so the center is lowered by hitboxRadius to keep the
        // body centered on the requested point.
        meteor.setPos(center.x, feetY, center.z);
        // Gentle horizontal drift so they don't all fall dead vertical.
        double driftAngle = level.random.nextDouble() * Math.PI * 2.0;
        double driftSpeed = 0.02 + level.random.nextDouble() * 0.03;
        meteor.setDeltaMovement(
                Math.cos(driftAngle) * driftSpeed,
                0.0,
                Math.sin(driftAngle) * driftSpeed
        );
        // Sound and smoke play only when the level accepted the entity and the spawn is natural.
        // Cluster members spawned with natural=false stay silent.
        boolean added = level.addFreshEntity(meteor);
        if (added && natural) {
            level.playSound(
                    null,
                    center.x,
                    center.y,
                    center.z,
                    SoundEvents.GENERIC_EXPLODE.value(),
                    SoundSource.AMBIENT,
                    0.45f,
                    0.5f + level.random.nextFloat() * 0.2f
            );
            level.sendParticles(
                    ParticleTypes.LARGE_SMOKE,
                    center.x,
                    center.y,
                    center.z,
                    14,
                    radius * 0.5,
                    radius * 0.5,
                    radius * 0.5,
                    0.03
            );
        }

        return added;
    }

}
