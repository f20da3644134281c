package com.valtenex.valtenex.core.entity.construct;

import java.util.Set;

/**
 * 构装体分类：分类名与等级。
 */
public record ConstructCategory(String name, Tier tier) {

    public enum Tier {
        BASIC,
        ADVANCED
    }

    /** The "other" category at the given tier. */
    public static Set<ConstructCategory> createOtherCategories(Tier tier) {
        // An immutable one-element set; callers cannot add to it.
        return Set.of(new ConstructCategory("other", tier));
    }
}
