package com.valtenex.valtenex.client.shield.type;

import com.valtenex.valtenex.network.packet.SyncShieldPayload;

import java.util.List;

/** The local player's amplification states: one board per charged amplifier item. */
public final class AmplifierClientData extends GroundFieldData {

    /**
     * The only instance: amplifier boards exist for the local player alone, so all access is
     * static.
     */
    private static final AmplifierClientData LOCAL = new AmplifierClientData();

    private AmplifierClientData() {
    }

    /** An uncharged amplifier shows no board, as for the other viewers (AmplifierRenderer.updateCharge). */
    @Override
    double radius(SyncShieldPayload.ItemShieldState item) {
        return item.amplificationProgress > 0.0 ? item.amplificationRadius : 0.0;
    }

    @Override
    float level(SyncShieldPayload.ItemShieldState item) {
        // The charge serves as the level; apply clamps it to 0..1.
        return (float) item.amplificationProgress;
    }

    public static void update(List<SyncShieldPayload.ItemShieldState> items) {
        LOCAL.apply(items);
    }

    public static void tick() {
        LOCAL.age();
    }

    public static Iterable<State> getRenderStates() {
        return LOCAL.statesByItem.values();
    }

    public static void reset() {
        // Clears at once, with no fade, unlike an item left out of an update.
        LOCAL.statesByItem.clear();
    }
}
