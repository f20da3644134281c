// Stand-in for net.minecraft.world.damagesource.DamageType (Minecraft 1.21.1), not the game's code: a damage type as read from data/<ns>/damage_type/<id>.json.
package net.minecraft.world.damagesource;

import com.google.gson.JsonObject;

public record DamageType(String msgId, float exhaustion) {
    /** Reads the {@code message_id} and {@code exhaustion} fields of a damage type JSON. */
    public static DamageType fromJson(JsonObject json) {
        // Missing exhaustion gives 0 here; the game requires it.
        return new DamageType(json.get("message_id").getAsString(),
                json.has("exhaustion") ? json.get("exhaustion").getAsFloat() : 0.0F);
    }
}
