// Stand-in for net.minecraftforge.network.simple.SimpleChannel (Forge 1.19/1.20), not Forge's code: indexed messages encoded to a FriendlyByteBuf, decoded and handled in process.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();

    private record Message<MSG>(int index, BiConsumer<MSG, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, MSG> decoder,
            BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler) {
    }

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <MSG> void registerMessage(int index, Class<MSG> type, BiConsumer<MSG, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler) {
        if (byIndex.containsKey(index) || byType.containsKey(type)) {
            throw new IllegalStateException("Message " + type.getName() + " or index " + index + " already registered on " + name);
        }
        Message<MSG> message = new Message<>(index, encoder, decoder, handler);
        byType.put(type, message);
        byIndex.put(index, message);
    }

    /** From the local client to the server; the handler runs with the sending player. */
    public <MSG> void sendToServer(MSG msg) {
        ServerPlayer sender = NetworkRegistry.localPlayer();
        if (sender == null) throw new IllegalStateException("No player is connected to send a message to the server");
        deliver(msg, sender, NetworkRegistry.SERVER_WORK);
    }

    /** From the server to a player's client; handled when that client runs in this process, counted on the connection either way. */
    public <MSG> void send(ServerPlayer player, MSG msg) {
        Object copy = NetworkRegistry.isLocal(player) ? deliver(msg, null, NetworkRegistry.CLIENT_WORK) : decode(encode(msg));
        player.connection.sent(name + "#" + byType.get(msg.getClass()).index(), copy);
    }

    private <MSG> Object deliver(MSG msg, @Nullable ServerPlayer sender, Queue<Runnable> work) {
        Object copy = decode(encode(msg));
        NetworkEvent.Context context = new NetworkEvent.Context(sender, work);
        handle(copy, context);
        return copy;
    }

    @SuppressWarnings("unchecked")
    private <MSG> void handle(Object copy, NetworkEvent.Context context) {
        ((Message<MSG>) byType.get(copy.getClass())).handler.accept((MSG) copy, () -> context);
    }

    @SuppressWarnings("unchecked")
    private <MSG> FriendlyByteBuf encode(MSG msg) {
        Message<MSG> message = (Message<MSG>) byType.get(msg.getClass());
        if (message == null) throw new IllegalArgumentException("Unregistered message " + msg.getClass().getName() + " on " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(message.index);
        message.encoder.accept(msg, buf);
        return buf;
    }

    private Object decode(FriendlyByteBuf buf) {
        Message<?> message = byIndex.get((int) buf.readUnsignedByte());
        return message.decoder.apply(buf);
    }
}
