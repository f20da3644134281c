package com.valtenex.valtenex.core.entity.meteor.client;

import com.valtenex.valtenex.core.entity.meteor.MeteorShape;
import com.valtenex.valtenex.core.entity.meteor.MeteorSize;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bounded cache of baked {@link MeteorShape}s keyed by (seed, size, fragment). Each shape is
 * generated once and then reused rather than recomputed per frame. Entries are evicted LRU past
 * {@link #MAX_ENTRIES} so memory stays bounded.
 */
final class MeteorShapeCache {

    private static final int MAX_ENTRIES = 128;

    /**
     * Access-order mode (third argument true) makes get() refresh recency, so the eviction below
     * drops the least recently used shape rather than the oldest inserted one.
     */
    private static final Map<Key, MeteorShape> CACHE = new LinkedHashMap<Key, MeteorShape>(
            MAX_ENTRIES, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Key, MeteorShape> eldest) {
            // Checked after each put, so the map holds at most MAX_ENTRIES; inserting the 129th
            // key evicts exactly one entry.
            return size() > MAX_ENTRIES;
        }
    };

    private MeteorShapeCache() {}

    /**
     * The map is unsynchronized and get() mutates access order, so calls must stay on one thread.
     */
    static MeteorShape get(long seed, MeteorSize size, boolean fragment) {
        Key key = new Key(seed, size, fragment);
        MeteorShape shape = CACHE.get(key);
        if (shape == null) {
            shape = MeteorShape.generate(seed, size, fragment);
            CACHE.put(key, shape);
        }
        return shape;
    }

    private record Key(long seed, MeteorSize size, boolean fragment) {}
}
