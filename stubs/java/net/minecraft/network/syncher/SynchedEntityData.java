// Stand-in for net.minecraft.network.syncher.SynchedEntityData (Minecraft 1.21.1), not the game's code: an entity's synched fields, with dirty tracking so the host can copy them to the client.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_POOL = new HashMap<>();
    private static final int MAX_ID_VALUE = 254;
    private final Entity entity;
    private final DataItem<?>[] itemsById;
    private boolean isDirty;

    private SynchedEntityData(Entity entity, DataItem<?>[] itemsById) {
        this.entity = entity;
        this.itemsById = itemsById;
    }

    /** Ids count up along the class hierarchy: a subclass's first id follows the last id of its nearest superclass. */
    public static <T> EntityDataAccessor<T> defineId(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        synchronized (ID_POOL) {
            int id = lastId(owner) + 1;
            if (id > MAX_ID_VALUE) {
                throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is " + MAX_ID_VALUE + ")");
            }
            ID_POOL.put(owner, id);
            return new EntityDataAccessor<>(id, serializer);
        }
    }

    private static int lastId(Class<?> type) {
        synchronized (ID_POOL) {
            for (Class<?> c = type; c != null; c = c.getSuperclass()) {
                Integer id = ID_POOL.get(c);
                if (id != null) {
                    return id;
                }
            }
            return -1;
        }
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> getItem(EntityDataAccessor<T> key) {
        // Here an undefined id, or an accessor whose serializer is not the one defined for that
        // id, throws IllegalStateException, while the game reads the array slot directly and casts
        // it.
        DataItem<?> item = key.id() < itemsById.length ? itemsById[key.id()] : null;
        if (item == null || item.accessor.serializer() != key.serializer()) {
            throw new IllegalStateException("Entity " + entity.getClass() + " has no synched data " + key);
        }
        return (DataItem<T>) item;
    }

    public <T> T get(EntityDataAccessor<T> key) {
        return getItem(key).value;
    }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        DataItem<T> item = getItem(key);
        if (!Objects.equals(value, item.value)) {
            item.value = value;
            entity.onSyncedDataUpdated(key);
            item.dirty = true;
            isDirty = true;
        }
    }

    /** The changed values since the last call, clearing the dirty marks. */
    public List<DataValue<?>> packDirty() {
        List<DataValue<?>> values = new ArrayList<>();
        if (isDirty) {
            for (DataItem<?> item : itemsById) {
                if (item.dirty) {
                    item.dirty = false;
                    values.add(item.pack());
                }
            }
            isDirty = false;
        }
        // Gives an empty list when nothing is dirty, where the game's packDirty gives null.
        return values;
    }

    /** Every value that differs from its default, for a newly created copy of the entity. */
    public List<DataValue<?>> getNonDefaultValues() {
        List<DataValue<?>> values = new ArrayList<>();
        for (DataItem<?> item : itemsById) {
            if (!Objects.equals(item.value, item.initialValue)) {
                values.add(item.pack());
            }
        }
        // Gives an empty list when every value is at its default, where the game gives null.
        return values;
    }

    /** Applies values packed from another copy of the entity (client side). */
    public void assignValues(List<DataValue<?>> values) {
        for (DataValue<?> value : values) {
            assign(itemsById[value.id()], value);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> void assign(DataItem<T> item, DataValue<?> value) {
        if (value.serializer() != item.accessor.serializer()) {
            throw new IllegalStateException("Invalid entity data item type for field " + value.id() + " on entity " + entity);
        }
        item.value = item.accessor.serializer().copy((T) value.value());
        entity.onSyncedDataUpdated(item.accessor);
    }

    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
    }

    private static final class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        final T initialValue;
        T value;
        boolean dirty;

        DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.initialValue = value;
            this.value = value;
        }

        DataValue<T> pack() {
            return new DataValue<>(accessor.id(), accessor.serializer(), accessor.serializer().copy(value));
        }
    }

    public static class Builder {
        private final Entity entity;
        private final DataItem<?>[] itemsById;

        public Builder(Entity entity) {
            this.entity = entity;
            this.itemsById = new DataItem<?>[lastId(entity.getClass()) + 1];
        }

        public <T> SynchedEntityData.Builder define(EntityDataAccessor<T> key, T defaultValue) {
            int id = key.id();
            if (id >= itemsById.length) {
                throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is " + itemsById.length + ")");
            }
            if (itemsById[id] != null) {
                throw new IllegalArgumentException("Duplicate id value for " + id + "!");
            }
            itemsById[id] = new DataItem<>(key, defaultValue);
            return this;
        }

        public SynchedEntityData build() {
            for (int i = 0; i < itemsById.length; i++) {
                if (itemsById[i] == null) {
                    throw new IllegalStateException("Entity " + entity.getClass() + " has not defined synched data value " + i);
                }
            }
            return new SynchedEntityData(entity, itemsById);
        }
    }
}
