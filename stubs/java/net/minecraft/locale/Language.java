// Stand-in for net.minecraft.locale.Language (Minecraft 1.21.1), not the game's code: the active translation table, injected by the host from the lang files.
package net.minecraft.locale;

import java.util.Map;

public final class Language {
    /**
     * Starts empty, so keys map to themselves, while the game preloads en_us.
     */
    private static volatile Language instance = new Language(Map.of());
    private final Map<String, String> table;

    public Language(Map<String, String> table) {
        this.table = Map.copyOf(table);
    }

    public static Language getInstance() {
        return instance;
    }

    public static void inject(Language language) {
        instance = language;
    }

    /** The translation of {@code key}, or the key itself when there is none. */
    public String getOrDefault(String key) {
        return table.getOrDefault(key, key);
    }
}
