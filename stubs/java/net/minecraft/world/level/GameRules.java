// Stand-in for net.minecraft.world.level.GameRules (Minecraft 1.21.1), not the game's code: boolean game rules by key (the server's one set, or a client level's own).
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.server.MinecraftServer;

public class GameRules {
    private static final Map<Key<?>, Function<GameRules, ? extends Value<?>>> TYPES = new LinkedHashMap<>();

    public static final Key<BooleanValue> RULE_DAYLIGHT = register("doDaylightCycle", true);
    public static final Key<BooleanValue> RULE_WEATHER_CYCLE = register("doWeatherCycle", true);

    private final Map<Key<?>, Value<?>> rules = new LinkedHashMap<>();

    public GameRules() {
        TYPES.forEach((key, factory) -> rules.put(key, factory.apply(this)));
    }

    private static Key<BooleanValue> register(String name, boolean defaultValue) {
        Key<BooleanValue> key = new Key<>(name);
        TYPES.put(key, rules -> new BooleanValue(defaultValue));
        return key;
    }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T getRule(Key<T> key) {
        return (T) rules.get(key);
    }

    public boolean getBoolean(Key<BooleanValue> key) {
        return getRule(key).get();
    }

    public static final class Key<T extends Value<T>> {
        private final String id;

        Key(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public abstract static class Value<T extends Value<T>> {
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        public BooleanValue(boolean value) {
            this.value = value;
        }

        public boolean get() {
            return value;
        }

        /**
         * The server argument is ignored here; in the game, set also runs the rule's change
         * callback with that server.
         */
        public void set(boolean value, MinecraftServer server) {
            this.value = value;
        }
    }
}
