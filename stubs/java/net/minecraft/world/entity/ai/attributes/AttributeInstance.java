// Stand-in for net.minecraft.world.entity.ai.attributes.AttributeInstance (Minecraft 1.21.1), not the game's code: one attribute's base value on one entity.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private double baseValue;

    public AttributeInstance(Holder<Attribute> attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public Holder<Attribute> getAttribute() { return attribute; }

    public double getBaseValue() { return baseValue; }

    public void setBaseValue(double value) { baseValue = value; }

    /**
     * No modifiers here; the game adds them before clamping.
     */
    public double getValue() { return attribute.value().sanitizeValue(baseValue); }
}
