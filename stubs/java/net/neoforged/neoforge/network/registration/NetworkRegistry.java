// Stand-in for net.neoforged.neoforge.network.registration.NetworkRegistry (NeoForge 21.1), not NeoForge's code: the registered payloads and their in-process delivery between the server and the local client.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NetworkRegistry {
    private static final Logger LOGGER = LoggerFactory.getLogger("network");
    private static final Map<ResourceLocation, Entry<?>> PAYLOADS = new ConcurrentHashMap<>();
    /** Work queued by handlers through enqueueWork; each side runs its queue at the start of its next tick. */
    public static final Queue<Runnable> SERVER_WORK = new ConcurrentLinkedQueue<>();
    public static final Queue<Runnable> CLIENT_WORK = new ConcurrentLinkedQueue<>();
    /** The local client's player while a client runs; null on a dedicated server (client-bound payloads are then only counted). */
    @Nullable
    public static volatile Supplier<Player> client;

    private NetworkRegistry() {
    }

    private record Entry<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            @Nullable IPayloadHandler<T> toClient, @Nullable IPayloadHandler<T> toServer) {
    }

    record Context(Player player, Queue<Runnable> work) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            return enqueue(work, task);
        }
    }

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            @Nullable IPayloadHandler<T> toClient, @Nullable IPayloadHandler<T> toServer) {
        if (PAYLOADS.putIfAbsent(type.id(), new Entry<>(codec, toClient, toServer)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
        }
    }

    /** True when the type is registered for that direction. */
    public static boolean hasChannel(CustomPacketPayload.Type<?> type, boolean toClient) {
        Entry<?> entry = PAYLOADS.get(type.id());
        return entry != null && (toClient ? entry.toClient : entry.toServer) != null;
    }

    public static CompletableFuture<Void> enqueue(Queue<Runnable> work, Runnable task) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        work.add(() -> {
            try {
                task.run();
                done.complete(null);
            } catch (RuntimeException | Error e) {
                LOGGER.error("Queued network work failed", e);
                done.completeExceptionally(e);
            }
        });
        return done;
    }

    /** Runs the tasks queued so far; tasks they queue wait for the next call. */
    public static void runWork(Queue<Runnable> work) {
        for (int n = work.size(); n > 0; n--) {
            Runnable task = work.poll();
            if (task == null) break;
            task.run();
        }
    }

    /** Whether this server player is the one the local client plays. */
    public static boolean isLocal(ServerPlayer player) {
        Supplier<Player> c = client;
        Player local = c == null ? null : c.get();
        return local != null && local.getUUID().equals(player.getUUID());
    }

    /** The server player of the local client, or on a dedicated server the first player online; null when none. */
    @Nullable
    public static ServerPlayer localPlayer() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return null;
        Supplier<Player> c = client;
        Player local = c == null ? null : c.get();
        if (local != null) return server.getPlayerList().getPlayer(local.getUUID());
        return server.getPlayerList().getPlayers().isEmpty() ? null : server.getPlayerList().getPlayers().get(0);
    }

    /** Server to client: the payload crosses through its codec; the client handler runs when the player is the local client. Returns the decoded copy. */
    public static CustomPacketPayload sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload copy = wire(payload, player.getServer(), true);
        Supplier<Player> c = client;
        // Unlike NeoForge, the client handler runs right here on the sending thread before this
        // returns, not later on the receiving client.
        if (isLocal(player)) handle(copy, true, new Context(c.get(), CLIENT_WORK));
        return copy;
    }

    /** Client to server: the payload crosses through its codec and the server handler runs with the sending player. */
    public static void sendToServer(ServerPlayer sender, CustomPacketPayload payload) {
        // The server handler also runs at once within this call, on the caller's thread, instead
        // of being delivered later to the server.
        handle(wire(payload, sender.getServer(), false), false, new Context(sender, SERVER_WORK));
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> Entry<T> entry(CustomPacketPayload payload, boolean toClient) {
        Entry<T> entry = (Entry<T>) PAYLOADS.get(payload.type().id());
        if (entry == null || (toClient ? entry.toClient : entry.toServer) == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to go to the " + (toClient ? "client" : "server"));
        }
        return entry;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> T wire(CustomPacketPayload payload, MinecraftServer server, boolean toClient) {
        Entry<T> entry = entry(payload, toClient);
        ByteBuf raw = Unpooled.buffer();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(raw, server.registryAccess());
        ((StreamCodec<RegistryFriendlyByteBuf, T>) entry.codec).encode(buf, (T) payload);
        T copy = entry.codec.decode(buf);
        if (raw.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + raw.readableBytes() + " bytes unread");
        }
        return copy;
    }

    private static <T extends CustomPacketPayload> void handle(T payload, boolean toClient, IPayloadContext context) {
        Entry<T> entry = entry(payload, toClient);
        (toClient ? entry.toClient : entry.toServer).handle(payload, context);
    }
}
