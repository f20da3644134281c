// Stand-in for net.minecraft.world.entity.ai.attributes.Attributes (Minecraft 1.21.1), not the game's code: the attributes the mod and the host read.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = of("max_health", 20.0D, 1.0D, 1024.0D);
    public static final Holder<Attribute> FOLLOW_RANGE = of("follow_range", 32.0D, 0.0D, 2048.0D);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = of("knockback_resistance", 0.0D, 0.0D, 1.0D);
    public static final Holder<Attribute> MOVEMENT_SPEED = of("movement_speed", 0.7D, 0.0D, 1024.0D);
    public static final Holder<Attribute> ATTACK_DAMAGE = of("attack_damage", 2.0D, 0.0D, 2048.0D);
    public static final Holder<Attribute> GRAVITY = of("gravity", 0.08D, -1.0D, 1.0D);
    /**
     * These two get a generic description id here, where the game uses a player one.
     */
    public static final Holder<Attribute> ENTITY_INTERACTION_RANGE = of("entity_interaction_range", 3.0D, 0.0D, 64.0D);
    public static final Holder<Attribute> BLOCK_INTERACTION_RANGE = of("block_interaction_range", 4.5D, 0.0D, 64.0D);

    private static Holder<Attribute> of(String name, double def, double min, double max) {
        return Holder.direct(new Attribute("attribute.name.generic." + name, def, min, max));
    }
}
