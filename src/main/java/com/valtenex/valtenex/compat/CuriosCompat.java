package com.valtenex.valtenex.compat;

import net.neoforged.fml.ModList;

/** Curios presence; the shield-slot rules of {@link ShieldEquipmentPolicy} apply only with it. */
public final class CuriosCompat {
    public static final String CURIOS_MODID = "curios";

    private CuriosCompat() {
    }

    public static boolean isCuriosLoaded() {
        // Queries the mod list on every call and caches nothing.
        return ModList.get().isLoaded(CURIOS_MODID);
    }
}
