package com.valtenex.valtenex.client.attack_mode.charged_attack;

/** The local player's charged-sweep state, as synced by the server. */
public final class ChargedSweepRenderer {

    /** Charge of the held sweep, 0 to 1; 0 means no sweep is being charged. */
    private static double charge;

    private ChargedSweepRenderer() {
    }

    /**
     * Stored as given, without clamping; 0 reads as no sweep.
     */
    public static void setCharge(double value) {
        charge = value;
    }

    public static void clear() {
        charge = 0.0;
    }
}
