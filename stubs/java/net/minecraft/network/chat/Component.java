// Stand-in for net.minecraft.network.chat.Component (Minecraft 1.21.1), not the game's code: chat text, literal or translated through Language.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    /** The plain text, translations resolved. */
    String getString();
}
