// Stand-in for net.minecraft.core.MappedRegistry (Minecraft 1.21.1), not the game's code: a writable registry keyed by ResourceLocation, in registration order.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<T, Holder.Reference<T>> intrusiveHolders = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /** Adds an entry; an intrusive holder created for the value earlier becomes its holder. */
    public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        // This stub has no freeze step, so registration is never refused for that reason;
        // Minecraft's registry throws once it has been frozen.
        if (!entryKey.registry().equals(key.location())) {
            throw new IllegalArgumentException(entryKey + " does not belong to " + key);
        }
        if (byLocation.containsKey(entryKey.location())) {
            throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry " + key);
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key);
        }
        Holder.Reference<T> holder = intrusiveHolders.remove(value);
        if (holder == null) {
            holder = new Holder.Reference<>(entryKey, value);
        }
        holder.bindKey(entryKey);
        holder.bindValue(value);
        byLocation.put(entryKey.location(), holder);
        byValue.put(value, holder);
        return holder;
    }

    @Override
    public synchronized Holder.Reference<T> createIntrusiveHolder(T value) {
        // This stub always makes an intrusive holder; Minecraft's registry throws when it was not
        // built to allow intrusive holders or is already frozen.
        return intrusiveHolders.computeIfAbsent(value, v -> new Holder.Reference<>(null, v));
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    @Nullable
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().location();
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override
    @Nullable
    public T get(@Nullable ResourceLocation id) {
        Holder.Reference<T> holder = id == null ? null : byLocation.get(id);
        return holder == null ? null : holder.value();
    }

    @Override
    @Nullable
    public T get(@Nullable ResourceKey<T> entryKey) {
        return entryKey == null || !entryKey.registry().equals(key.location()) ? null : get(entryKey.location());
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return byLocation.containsKey(id);
    }

    @Override
    public boolean containsKey(ResourceKey<T> entryKey) {
        return entryKey.registry().equals(key.location()) && byLocation.containsKey(entryKey.location());
    }

    @Override
    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byLocation.keySet());
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) {
        return entryKey.registry().equals(key.location()) ? Optional.ofNullable(byLocation.get(entryKey.location())) : Optional.empty();
    }

    @Override
    public Stream<Holder.Reference<T>> holders() {
        return List.copyOf(byLocation.values()).stream();
    }

    @Override
    public Iterator<T> iterator() {
        return stream().iterator();
    }

    @Override
    public void bindTags(Map<TagKey<T>, List<Holder<T>>> tags) {
        Map<Holder.Reference<T>, List<TagKey<T>>> perHolder = new HashMap<>();
        byLocation.values().forEach(h -> perHolder.put(h, new ArrayList<>()));
        tags.forEach((tag, members) -> members.forEach(member -> {
            if (member instanceof Holder.Reference<T> ref && perHolder.containsKey(ref)) {
                perHolder.get(ref).add(tag);
            } else {
                throw new IllegalStateException("Can't bind tag " + tag + " to " + member + ": not in " + key);
            }
        }));
        perHolder.forEach(Holder.Reference::bindTags);
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + " (" + byLocation.size() + " entries)]";
    }
}
