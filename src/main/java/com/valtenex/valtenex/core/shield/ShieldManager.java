package com.valtenex.valtenex.core.shield;

import com.valtenex.valtenex.compat.ShieldEquipmentPolicy;
import com.valtenex.valtenex.config.Config;
import com.valtenex.valtenex.core.damage.ShieldParticleHandler;
import com.valtenex.valtenex.core.defs.DefsManager;
import com.valtenex.valtenex.core.defs.DefsRuntimeIndex;
import com.valtenex.valtenex.core.entity.construct.AbstractConstructEntity;
import com.valtenex.valtenex.core.shield_transfer.ShieldTransferManager;
import com.valtenex.valtenex.event.ShieldBreakEvent;
import com.valtenex.valtenex.network.NetworkHandler;
import com.valtenex.valtenex.storage.PlayerStoreUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * 护盾管理器：每名玩家一个护盾池。
 *
 * <p>The maximum is the sum of the capacities of the shield items the player has equipped (items
 * with shield types in the config or the defs). The pool absorbs incoming damage before health;
 * at zero it breaks, posts {@link ShieldBreakEvent} and comes back full after
 * {@link #BREAK_COOLDOWN_TICKS}. Every change is sent to ShieldVisualSync through NetworkHandler.
 */
@EventBusSubscriber(modid = "valtenex")
public final class ShieldManager {
    /** Mechanic set holding the per-item shield values; code defaults below. */
    public static final String SET_SHIELD = "shield_items";
    /**
     * The per-item capacity key. Each item falls back to DEFAULT_CAPACITY when nothing sets it.
     */
    public static final String KEY_CAPACITY = "capacity";
    public static final double DEFAULT_CAPACITY = 20.0D;
    /** 护盾破碎后恢复前的冷却 tick。 */
    public static final int BREAK_COOLDOWN_TICKS = 200;
    /** A live shield is resent this often so anchors and links follow moving entities. */
    private static final int RESYNC_INTERVAL = 20;

    /**
     * A pool exists only once the player has first had capacity. It stays, with maximum 0, after
     * everything is unequipped.
     */
    private static final Map<UUID, ShieldData> SHIELDS = new ConcurrentHashMap<>();
    /** Player -> server tick at which the broken shield comes back. */
    private static final Map<UUID, Integer> RECOVER_AT = new ConcurrentHashMap<>();

    private ShieldManager() {
    }

    public static double getCurrentShield(UUID playerId) {
        ShieldData data = SHIELDS.get(playerId);
        return data == null ? 0.0D : data.getCurrentShield();
    }

    public static double getMaxShield(UUID playerId) {
        ShieldData data = SHIELDS.get(playerId);
        return data == null ? 0.0D : data.getMaxShield();
    }

    /** Adds to the pool, clamped to the maximum; a positive pool ends a break cooldown. */
    public static void addShield(UUID playerId, double amount) {
        ShieldData data = SHIELDS.get(playerId);
        // With no pool or a non-positive amount nothing changes, so this can never drain the
        // shield.
        if (data == null || amount <= 0.0D) {
            return;
        }
        data.setCurrentShield(data.getCurrentShield() + amount);
        // Any positive add ends a break early, so the full refill at the end of the cooldown never
        // happens.
        if (data.getCurrentShield() > 0.0D) {
            RECOVER_AT.remove(playerId);
        }
        // Only an online player is sent the update.
        sync(playerId);
    }

    /** The equipped stacks that count as shields: shield types present, allowed in the core, not disabled. */
    public static List<ItemStack> getShieldStacks(UUID playerId) {
        List<ItemStack> stacks = new ArrayList<>();
        for (ItemStack stack : PlayerStoreUtils.getEquippedStacks(playerId)) {
            // Order of checks: non-empty, has shield types, allowed in the core, not disabled.
            if (!stack.isEmpty() && !getShieldTypes(stack).isEmpty()
                    && ShieldEquipmentPolicy.canPlaceInCore(stack)
                    && !DisableSystem.isItemDisabled(playerId, stack)) {
                stacks.add(stack);
            }
        }
        return stacks;
    }

    /** The item's shield types from the config list and the defs, config first. */
    public static Set<String> getShieldTypes(ItemStack stack) {
        // The LinkedHashSet keeps config types before defs types and drops duplicates.
        Set<String> types = new LinkedHashSet<>(Config.getItemShieldTypes(BuiltInRegistries.ITEM.getKey(stack.getItem())));
        types.addAll(DefsRuntimeIndex.current().itemShieldTypes(stack.getItem()));
        return types;
    }

    public static String itemId(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    /** A per-item shield value of {@link #SET_SHIELD}, falling back to {@code fallback}. */
    public static double getItemValue(@Nullable MinecraftServer server, String itemId, String key, double fallback) {
        return DefsManager.resolveMechanicValueForItem(server, itemId, SET_SHIELD, key, fallback);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        UUID id = player.getUUID();
        double max = 0.0D;
        for (ItemStack stack : getShieldStacks(id)) {
            // Each equipped stack counts on its own: two shield items left at the default give 40.
            max += getItemValue(player.getServer(), itemId(stack), KEY_CAPACITY, DEFAULT_CAPACITY);
        }
        ShieldData data = SHIELDS.get(id);
        if (data == null) {
            // Players who never had shield capacity get no pool at all.
            if (max <= 0.0D) {
                return;
            }
            // The new pool starts empty, but the gain branch below charges it to full at once: 0
            // to 20 adds 20.
            data = new ShieldData(0.0D);
            SHIELDS.put(id, data);
        }
        boolean changed = false;
        if (max != data.getMaxShield()) {
            double gained = max - data.getMaxShield();
            data.updateMaxShield(max);
            // Newly equipped capacity comes charged, unless the pool is broken.
            if (gained > 0.0D && !RECOVER_AT.containsKey(id)) {
                data.setCurrentShield(data.getCurrentShield() + gained);
            }
            changed = true;
        }
        Integer recoverAt = RECOVER_AT.get(id);
        // Server ticks, the same clock used when the break is recorded.
        int now = player.getServer().getTickCount();
        if (recoverAt != null && now >= recoverAt) {
            RECOVER_AT.remove(id);
            // Recovery always refills to the current maximum.
            data.setCurrentShield(data.getMaxShield());
            changed = true;
        }
        // While there is capacity, the state is resent every 20 server ticks even without a
        // change.
        if (changed || (max > 0.0D && now % RESYNC_INTERVAL == 0)) {
            NetworkHandler.markShieldDirty(player, data.getCurrentShield(), data.getMaxShield());
        }
    }

    /**
     * LOW priority: reductions by other listeners apply first, the shield takes what is left.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        // Damage is only handled on the server.
        if (victim.level().isClientSide) {
            return;
        }
        ServerPlayer owner = protectingOwner(victim);
        if (owner == null) {
            return;
        }
        UUID id = owner.getUUID();
        ShieldData data = SHIELDS.get(id);
        float amount = event.getAmount();
        // With no pool, an empty shield or no damage, the event is left alone. This also stops an
        // already broken shield from restarting its cooldown.
        if (data == null || data.getCurrentShield() <= 0.0D || amount <= 0.0F) {
            return;
        }
        Entity direct = event.getSource().getDirectEntity();
        if (direct != null) {
            // From the centre of the protected entity toward what hit it.
            ShieldParticleHandler.recordImpact(id, direct.position().subtract(
                    new Vec3(victim.getX(), victim.getY() + victim.getBbHeight() / 2.0D, victim.getZ())));
        }
        // Example: a shield of 15 against 20 damage absorbs 15, lets 5 through to health, and
        // breaks.
        double absorbed = Math.min(data.getCurrentShield(), amount);
        data.setCurrentShield(data.getCurrentShield() - absorbed);
        event.setAmount((float) (amount - absorbed));
        if (data.getCurrentShield() <= 0.0D) {
            // The pool comes back 200 ticks, ten seconds, after the break.
            RECOVER_AT.put(id, owner.getServer().getTickCount() + BREAK_COOLDOWN_TICKS);
            NeoForge.EVENT_BUS.post(new ShieldBreakEvent(owner));
        }
        // Every absorbing hit sends the new state.
        NetworkHandler.markShieldDirty(owner, data.getCurrentShield(), data.getMaxShield());
    }

    /** The player whose shield covers the entity: the player itself, or the owner of a protected construct. */
    @Nullable
    private static ServerPlayer protectingOwner(LivingEntity victim) {
        if (victim instanceof ServerPlayer player) {
            // A player is covered by their own pool only when ShieldTransferManager allows it.
            return ShieldTransferManager.shouldProtectPlayer(player) ? player : null;
        }
        // A protected construct drains its owner's pool. If the owner is offline, it gets no
        // protection.
        if (victim instanceof AbstractConstructEntity construct && construct.getOwnerUUID() != null
                && ShieldTransferManager.isEntityProtected(construct.getOwnerUUID(), construct.getUUID())) {
            MinecraftServer server = victim.getServer();
            return server == null ? null : server.getPlayerList().getPlayer(construct.getOwnerUUID());
        }
        return null;
    }

    private static void sync(UUID playerId) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer player = server == null ? null : server.getPlayerList().getPlayer(playerId);
        if (player != null) {
            // Sends the stored values; a player without a pool is sent zeros.
            NetworkHandler.markShieldDirty(player, getCurrentShield(playerId), getMaxShield(playerId));
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Nothing carries over to the next server started in the same process.
        SHIELDS.clear();
        RECOVER_AT.clear();
    }
}
