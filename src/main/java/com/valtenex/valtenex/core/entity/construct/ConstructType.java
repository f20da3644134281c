/*
 * Describes one kind of construct, made through the fluent Builder and fixed once built. The
 * constructor copies the category and tag sets with Set.copyOf, so later changes to the sets
 * handed to the builder do not reach the type. ConstructManager registers types by id and falls
 * back to maxCount when no per-instance count applies; ConstructBuilder reads buildTime and calls
 * the factory; the restorer is used when a player logs in.
 */
package com.valtenex.valtenex.core.entity.construct;

import java.util.Set;

import javax.annotation.Nullable;

/**
 * 构装体类型定义（不可变），由 {@link Builder} 创建。
 */
public final class ConstructType {

    private final String id;
    private final String name;
    private final Set<ConstructCategory> categories;
    private final Set<String> tags;
    private final int buildTime;
    private final double maxHealth;
    private final int maxCount;
    private final IConstructFactory constructFactory;
    @Nullable
    private final IEntityRestorer entityRestorer;

    private ConstructType(Builder builder) {
        this.id = builder.id;
        this.name = builder.name;
        // Set.copyOf throws NullPointerException for a null set or null elements.
        this.categories = Set.copyOf(builder.categories);
        this.tags = Set.copyOf(builder.tags);
        this.buildTime = builder.buildTime;
        this.maxHealth = builder.maxHealth;
        this.maxCount = builder.maxCount;
        // build() does not require a factory, so this stays null unless constructFactory was
        // called.
        this.constructFactory = builder.constructFactory;
        // With no restorer, saved records of this type are dropped when their owner logs in.
        this.entityRestorer = builder.entityRestorer;
    }

    public static Builder builder(String id) {
        return new Builder(id);
    }

    public String getId() {
        return id;
    }

    public Set<String> getTags() {
        return tags;
    }

    public int getBuildTime() {
        return buildTime;
    }

    public double getMaxHealth() {
        return maxHealth;
    }

    /** Live constructs of this type a player may have when no per-instance count is registered. */
    public int getMaxCount() {
        return maxCount;
    }

    public IConstructFactory getConstructFactory() {
        return constructFactory;
    }

    @Nullable
    public IEntityRestorer getEntityRestorer() {
        return entityRestorer;
    }

    public static final class Builder {
        private final String id;
        private String name;
        private Set<ConstructCategory> categories = Set.of();
        private Set<String> tags = Set.of();
        /**
         * A build time of 0 finishes on the first allowed tick, since progress 1 is already at
         * least 0.
         */
        private int buildTime = 0;
        private double maxHealth = 20.0D;
        /**
         * With this default a player may have one live construct of the type unless a per-instance
         * count provider applies.
         */
        private int maxCount = 1;
        private IConstructFactory constructFactory;
        @Nullable
        private IEntityRestorer entityRestorer;

        private Builder(String id) {
            this.id = id;
            // The display name falls back to the id until name is called.
            this.name = id;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder categories(Set<ConstructCategory> categories) {
            // Stored as given and copied only in build(), so changes made to the set before
            // build() still take effect.
            this.categories = categories;
            return this;
        }

        public Builder tags(Set<String> tags) {
            this.tags = tags;
            return this;
        }

        public Builder buildTime(int buildTime) {
            this.buildTime = buildTime;
            return this;
        }

        public Builder maxHealth(double maxHealth) {
            this.maxHealth = maxHealth;
            return this;
        }

        public Builder maxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public Builder constructFactory(IConstructFactory constructFactory) {
            this.constructFactory = constructFactory;
            return this;
        }

        public Builder entityRestorer(IEntityRestorer entityRestorer) {
            this.entityRestorer = entityRestorer;
            return this;
        }

        public ConstructType build() {
            // Each call makes a separate immutable type, so one Builder can produce several.
            return new ConstructType(this);
        }
    }
}
