// Stand-in for net.neoforged.neoforge.common.ModConfigSpec (NeoForge 21.1), not NeoForge's code: typed config values read from a plain `key = value` TOML file.
package net.neoforged.neoforge.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger("config");
    private static final Gson JSON = new GsonBuilder().disableHtmlEscaping().create();

    private final List<ConfigValue<?>> values;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
        values.forEach(v -> v.spec = this);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Reads the values from {@code file} (one {@code key = value} a line, {@code #} comments); a missing or invalid value
     * takes its default. The file is written back, with comments and defaults, when it was missing or corrected.
     */
    public void load(Path file) throws IOException {
        Map<String, String> text = new HashMap<>();
        boolean rewrite = !Files.exists(file);
        if (!rewrite) {
            for (String line : Files.readAllLines(file)) {
                int eq = line.indexOf('=');
                // Lines are read one at a time and section headers are skipped, so keys match by
                // their bare names and an array spread over several lines takes its default,
                // unlike NeoForge, whose TOML reader nests keys under their sections and reads
                // multi-line arrays.
                if (!line.strip().startsWith("#") && eq > 0) {
                    text.put(line.substring(0, eq).strip(), line.substring(eq + 1).strip());
                }
            }
        }
        for (ConfigValue<?> value : values) {
            String given = text.get(value.key);
            if (value.load(given)) {
                continue;
            }
            rewrite = true;
            if (given != null) {
                LOGGER.warn("Config {}: {} is {}, using the default {}", file.getFileName(), value.key, given, format(value.defaultValue));
            }
        }
        loaded = true;
        if (rewrite) {
            StringBuilder out = new StringBuilder();
            for (ConfigValue<?> value : values) {
                for (String line : value.comment) {
                    out.append("# ").append(line).append('\n');
                }
                out.append(value.key).append(" = ").append(format(value.value)).append("\n\n");
            }
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.writeString(file, out);
        }
    }

    /** TOML's strings, numbers, booleans and arrays are written the way JSON writes them. */
    private static String format(Object value) {
        return JSON.toJson(value);
    }

    /** The file's text as a String, Integer, Double, Boolean or List of those; null when it is no such value. */
    private static Object parse(String text) {
        try {
            return toJava(JsonParser.parseString(text));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Object toJava(JsonElement json) {
        if (json.isJsonArray()) {
            // Lenient Gson reads TOML's trailing comma as a null element.
            return json.getAsJsonArray().asList().stream().filter(e -> !e.isJsonNull()).map(ModConfigSpec::toJava).toList();
        }
        JsonPrimitive p = json.getAsJsonPrimitive();
        String s = p.getAsString();
        return p.isBoolean() ? p.getAsBoolean() : !p.isNumber() ? s : s.matches("[+-]?\\d+") ? (Object) Integer.valueOf(s) : Double.valueOf(s);
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String[] comment = new String[0];

        public Builder comment(String... lines) {
            comment = lines;
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = new String[0];
            return value;
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(key, defaultValue, comment));
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            return add(new IntValue(key, defaultValue, comment, min, max));
        }

        public DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
            return add(new DoubleValue(key, defaultValue, comment, min, max));
        }

        /** A list, empty allowed, whose every element must pass {@code elementValidator}. */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String key, List<? extends T> defaultValue,
                Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            // One element failing the validator sends the whole list back to its default, and
            // newElementSupplier goes unused, unlike NeoForge, which drops only the failing
            // elements.
            return add(new ConfigValue<List<? extends T>>(key, defaultValue, comment,
                    v -> v instanceof List<?> list && list.stream().allMatch(elementValidator)));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final String key;
        private final T defaultValue;
        private final String[] comment;
        private final Predicate<Object> valid;
        private ModConfigSpec spec;
        private T value;

        ConfigValue(String key, T defaultValue, String[] comment, Predicate<Object> valid) {
            this.key = key;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.valid = valid;
        }

        @Override
        public T get() {
            if (spec == null || !spec.loaded) {
                throw new IllegalStateException("Cannot get config value " + key + " before the config is loaded");
            }
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        /** The file's text for this value into its type; null when it does not fit. */
        Object convert(Object parsed) {
            return parsed;
        }

        /** Takes the file's text, or the default when it is missing or invalid (then false). */
        @SuppressWarnings("unchecked")
        boolean load(String text) {
            Object parsed = text == null ? null : convert(parse(text));
            boolean ok = parsed != null && valid.test(parsed);
            value = ok ? (T) parsed : defaultValue;
            return ok;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String key, boolean defaultValue, String[] comment) {
            super(key, defaultValue, comment, v -> v instanceof Boolean);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String key, int defaultValue, String[] comment, int min, int max) {
            // A value outside min to max takes the default here, unlike NeoForge, which clamps it
            // to the nearer bound; with a range of 1 to 10 and a file value of 15, this gives the
            // default rather than 10.
            super(key, defaultValue, comment, v -> v instanceof Integer i && i >= min && i <= max);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String key, double defaultValue, String[] comment, double min, double max) {
            super(key, defaultValue, comment, v -> v instanceof Double d && d >= min && d <= max);
        }

        @Override
        Object convert(Object parsed) {
            return parsed instanceof Number n ? (Object) n.doubleValue() : null;
        }
    }
}
