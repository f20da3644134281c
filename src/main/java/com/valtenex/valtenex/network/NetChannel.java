/*
 * Holds the mod's single Forge SimpleChannel and registers every message on it in one pass.
 * registerAll checks the list size, then uses each spec's position in the list as its numeric
 * discriminator. Both sides must therefore supply the specs in the same order. Either side accepts
 * a peer only when its protocol string equals PROTOCOL_VERSION exactly.
 */
package com.valtenex.valtenex.network;

import com.valtenex.valtenex.valtenex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/** 唯一网络通道封装, 隔离 {@link SimpleChannel}。 */
public final class NetChannel {

    public static final String PROTOCOL_VERSION = "6";
    public static final int EXPECTED_MESSAGES = 73;

    public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(
        new ResourceLocation("valtenex", "main"),
        () -> PROTOCOL_VERSION,
        PROTOCOL_VERSION::equals,
        PROTOCOL_VERSION::equals);

    private static boolean registered;

    private NetChannel() {}

    /** 一次性注册全部报文; 重复调用、数量不符或 id 重复时抛出 IllegalStateException。 */
    public static synchronized void registerAll(List<MessageSpec<?>> specs) {
        if (registered)
            throw new IllegalStateException("network messages already registered");
        // The count must match exactly; a list of 72 or 74 specs fails before anything is
        // registered.
        if (specs.size() != EXPECTED_MESSAGES)
            throw new IllegalStateException("expected " + EXPECTED_MESSAGES + " messages, got " + specs.size());

        Set<String> ids = new HashSet<>();
        int index = 0;
        for (MessageSpec<?> spec : specs) {
            // A duplicate is found during the loop, after earlier specs have already been
            // registered on the channel, and registered then stays false.
            if (!ids.add(spec.id()))
                throw new IllegalStateException("duplicate message id: " + spec.id());
            registerOne(index++, spec);
        }

        registered = true;
        valtenex.LOGGER.info("[valtenex] net: registered {} messages, protocol={}", specs.size(), PROTOCOL_VERSION);
    }

    /** capture 泛型以配合 registerMessage 的 &lt;MSG&gt;。 */
    private static <MSG> void registerOne(int index, MessageSpec<?> raw) {
        // The unchecked cast binds the wildcard to one type variable, so the type, encoder,
        // decoder and handler agree for registerMessage.
        @SuppressWarnings("unchecked")
        MessageSpec<MSG> s = (MessageSpec<MSG>) raw;
        INSTANCE.registerMessage(index, s.type(), s.encoder(), s.decoder(), s.handler());
    }
}
