// Stand-in for com.mojang.serialization.Codec (DataFixerUpper), not the library's code: decodes a value from Gson JSON.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

@FunctionalInterface
public interface Codec<A> {
    DataResult<A> parse(JsonElement input);

    /** Decodes the value from field {@code name} of a JSON object. */
    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>() {
            @Override
            public DataResult<A> decode(JsonObject input) {
                return input.has(name) ? parse(input.get(name)) : DataResult.error(() -> "No key " + name + " in " + input);
            }
        };
    }
}
