package com.valtenex.valtenex.core.damage;

import net.minecraft.resources.ResourceLocation;

/**
 * Description of one damage type: its registry path, its exhaustion cost, and the effect flags
 * it maps onto damage source overrides.
 *
 * <p>All toggles default to {@code false}; {@code exhaustion} defaults to {@code 0.1F}.
 */
public final class GyDamageType {

    private final String path;
    private final ResourceLocation location;

    /**
     * Default cost when the builder never calls exhaustion(float).
     */
    private float exhaustion = 0.1F;
    private boolean bypassArmor;
    private boolean bypassEnchantments;
    private boolean bypassResistance;
    private boolean fire;
    private boolean noImpact;
    private boolean noHurtEffect;
    private boolean avoidsGuardianThorns;
    private boolean bypassesShield;
    private boolean bypassesCooldown;

    /**
     * Package-private, so types can only be declared inside this package. The path must be valid
     * for a ResourceLocation in the "valtenex" namespace.
     */
    GyDamageType(String path) {
        this.path = path;
        this.location = new ResourceLocation("valtenex", path);
    }

    /**
     * Setters return this so one expression can declare a type. A later call replaces an earlier
     * value.
     */
    GyDamageType exhaustion(float value) {
        this.exhaustion = value;
        return this;
    }

    // --- Fluent toggles, package-visible ---

    GyDamageType withBypassArmor() {
        this.bypassArmor = true;
        return this;
    }

    GyDamageType withBypassEnchantments() {
        this.bypassEnchantments = true;
        return this;
    }

    GyDamageType withBypassResistance() {
        this.bypassResistance = true;
        return this;
    }

    GyDamageType withFire() {
        this.fire = true;
        return this;
    }

    GyDamageType withNoImpact() {
        this.noImpact = true;
        return this;
    }

    GyDamageType withNoHurtEffect() {
        this.noHurtEffect = true;
        return this;
    }

    GyDamageType withAvoidsGuardianThorns() {
        this.avoidsGuardianThorns = true;
        return this;
    }

    GyDamageType withBypassesShield() {
        this.bypassesShield = true;
        return this;
    }

    GyDamageType withBypassesCooldown() {
        this.bypassesCooldown = true;
        return this;
    }

    // --- Identity ---

    public String path() {
        return path;
    }

    public ResourceLocation location() {
        return location;
    }

    /** The death-message id ({@code valtenex.<path>}); also the damage source msgId. */
    public String messageId() {
        // Built fresh on each call. For example, path "spike" gives "valtenex.spike" and the keys
        // "death.attack.valtenex.spike[.player|.mob]".
        return "valtenex." + path;
    }

    public float exhaustion() {
        return exhaustion;
    }

    // --- Toggle accessors ---

    public boolean bypassArmor() {
        return bypassArmor;
    }

    public boolean bypassEnchantments() {
        return bypassEnchantments;
    }

    public boolean bypassResistance() {
        return bypassResistance;
    }

    public boolean fire() {
        return fire;
    }

    public boolean noImpact() {
        return noImpact;
    }

    public boolean noHurtEffect() {
        return noHurtEffect;
    }

    public boolean avoidsGuardianThorns() {
        return avoidsGuardianThorns;
    }

    public boolean bypassesShield() {
        return bypassesShield;
    }

    public boolean bypassesCooldown() {
        return bypassesCooldown;
    }

    @Override
    public String toString() {
        // Prints the namespaced location, such as "valtenex:spike", not the message id.
        return location.toString();
    }
}
