/*
 * Keeps a stealth progress value per entity id in a concurrent map, where ids with no entry read
 * as 0.
 */
package com.valtenex.valtenex.core.ghost_fuselage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GhostFuselageClientData {

    private static final Map<Integer, Float> STEALTH_PROGRESS = new ConcurrentHashMap<>();

    public static float getStealthProgress(int entityId) {
        return STEALTH_PROGRESS.getOrDefault(entityId, 0.0f);
    }

    public static void setStealthProgress(int entityId, float progress) {
        progress = Math.max(0.0f, Math.min(1.0f, progress));
        // After clamping, input such as -0.5 becomes 0 and removes the entry, so the map only
        // holds values in (0, 1].
        if (progress <= 0.0f) {
            STEALTH_PROGRESS.remove(entityId);
        } else {
            STEALTH_PROGRESS.put(entityId, progress);
        }
    }

    public static void clearAll() {
        STEALTH_PROGRESS.clear();
    }
}
