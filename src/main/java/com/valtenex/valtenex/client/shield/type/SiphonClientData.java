package com.valtenex.valtenex.client.shield.type;

import com.valtenex.valtenex.network.packet.SyncShieldPayload;

import java.util.List;

/** Siphon fields of one owner: the items whose shield has a siphon radius. */
public final class SiphonClientData extends GroundFieldData {

    /** The local player's own siphons, fed by the HUD sync. */
    public static final SiphonClientData LOCAL = new SiphonClientData();
    /** Full stream intensity is reached at this many stacks. */
    private static final float FULL_STACKS = 8.0F;

    /** Entities the local shield protects; empty when the player itself is the anchor. */
    private static int[] protectedEntityIds = new int[0];

    @Override
    double radius(SyncShieldPayload.ItemShieldState item) {
        return item.siphonRadius;
    }

    @Override
    float level(SyncShieldPayload.ItemShieldState item) {
        // Eight stacks give level 1. For example, 4 stacks give 0.5, and apply clamps anything
        // above 8 stacks to 1.
        return item.siphonStacks / FULL_STACKS;
    }

    public void update(List<SyncShieldPayload.ItemShieldState> items) {
        apply(items);
    }

    public void tick() {
        age();
    }

    public static int[] getProtectedEntityIds() {
        return protectedEntityIds;
    }

    public static void setProtectedEntityIds(int[] ids) {
        // Stores the reference passed in; the getter returns that same array.
        protectedEntityIds = ids;
    }

    public static void reset() {
        LOCAL.statesByItem.clear();
        // After a reset the getter returns an empty array, not the previous ids.
        protectedEntityIds = new int[0];
    }
}
