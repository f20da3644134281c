package com.valtenex.valtenex.client.shield.type;

import com.valtenex.valtenex.network.packet.SyncShieldPayload;

import java.util.List;

/** Aura fields of one owner: the items whose shield has an aura radius. */
public final class AuraClientData extends GroundFieldData {

    /** The local player's own auras, fed by the HUD sync. */
    public static final AuraClientData LOCAL = new AuraClientData();

    @Override
    double radius(SyncShieldPayload.ItemShieldState item) {
        return item.auraRadius;
    }

    @Override
    float level(SyncShieldPayload.ItemShieldState item) {
        // The aura level is all or nothing: 1 while damaging, otherwise 0.
        return item.auraDamaging ? 1.0F : 0.0F;
    }

    public void update(List<SyncShieldPayload.ItemShieldState> items) {
        apply(items);
    }

    public void tick() {
        age();
    }

    public static void reset() {
        // Only LOCAL is cleared; states held by other instances stay.
        LOCAL.statesByItem.clear();
    }
}
