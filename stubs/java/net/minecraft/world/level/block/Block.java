// Stand-in for net.minecraft.world.level.block.Block (Minecraft 1.21.1), not the game's code: a block kind with its flags (air, solid, fluid, strength, light) and its block states.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block implements ItemLike {
    private final Properties properties;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private final BlockState defaultState;

    public Block(Properties properties) {
        this.properties = properties;
        this.defaultState = stateFor(new LinkedHashMap<>(properties.defaults));
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    public List<Property<?>> getProperties() {
        return new ArrayList<>(properties.defaults.keySet());
    }

    /** The one shared state of this block with exactly these values. */
    public synchronized BlockState stateFor(Map<Property<?>, Comparable<?>> values) {
        return states.computeIfAbsent(Map.copyOf(values), v -> new BlockState(this, v));
    }

    public Properties properties() {
        return properties;
    }

    /** The item registered under this block's id, or air when there is none. */
    @Override
    public Item asItem() {
        return BuiltInRegistries.ITEM.get(BuiltInRegistries.BLOCK.getKey(this));
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }

    public static class Properties {
        boolean isAir;
        boolean isLiquid;
        boolean hasCollision = true;
        boolean replaceable;
        boolean hasBlockEntity;
        float destroyTime = 1.5F;
        int lightEmission;
        Integer litLight;
        final LinkedHashMap<Property<?>, Comparable<?>> defaults = new LinkedHashMap<>();

        public static Properties of() {
            return new Properties();
        }

        /**
         * In the game, air() only marks the block as air, and no collision and replaceability come
         * from separate calls; this stub folds them in.
         */
        public Properties air() {
            isAir = true;
            hasCollision = false;
            replaceable = true;
            destroyTime = 0.0F;
            return this;
        }

        /**
         * In the game, liquid() only marks the block, and water and lava get no collision,
         * replaceability and strength 100 from their own calls in Blocks; here liquid() sets them
         * all.
         */
        public Properties liquid() {
            isLiquid = true;
            hasCollision = false;
            replaceable = true;
            destroyTime = 100.0F;
            return this;
        }

        public Properties noCollission() {
            hasCollision = false;
            return this;
        }

        public Properties strength(float destroyTime) {
            this.destroyTime = destroyTime;
            return this;
        }

        public Properties lightLevel(int light) {
            this.lightEmission = light;
            return this;
        }

        /** Light given only while the block's {@code lit} property is true (furnaces). */
        public Properties litLightLevel(int light) {
            this.litLight = light;
            return this;
        }

        public Properties blockEntity() {
            hasBlockEntity = true;
            return this;
        }

        public <T extends Comparable<T>> Properties property(Property<T> property, T defaultValue) {
            defaults.put(property, defaultValue);
            return this;
        }

        public boolean isAir() {
            return isAir;
        }

        public boolean isLiquid() {
            return isLiquid;
        }

        public boolean hasCollision() {
            return hasCollision;
        }

        public boolean isReplaceable() {
            return replaceable;
        }

        public boolean hasBlockEntity() {
            return hasBlockEntity;
        }

        public float destroyTime() {
            return destroyTime;
        }

        public int lightEmission(boolean lit) {
            return lit && litLight != null ? litLight : lightEmission;
        }
    }
}
