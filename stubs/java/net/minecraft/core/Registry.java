// Stand-in for net.minecraft.core.Registry (Minecraft 1.21.1), not the game's code: the read side of a registry plus the static register helpers.
package net.minecraft.core;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    @Nullable
    ResourceLocation getKey(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    @Nullable
    T get(@Nullable ResourceLocation id);

    @Nullable
    T get(@Nullable ResourceKey<T> key);

    default Optional<T> getOptional(@Nullable ResourceLocation id) {
        return Optional.ofNullable(get(id));
    }

    boolean containsKey(ResourceLocation id);

    boolean containsKey(ResourceKey<T> key);

    Set<ResourceLocation> keySet();

    Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key);

    default Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + key() + ": " + key));
    }

    Stream<Holder.Reference<T>> holders();

    default Stream<T> stream() {
        return holders().map(Holder.Reference::value);
    }

    /** The holder an intrusive value (item, block, entity type) keeps before it is registered. */
    Holder.Reference<T> createIntrusiveHolder(T value);

    /** Replaces every holder's tags with the given tag contents. */
    void bindTags(Map<TagKey<T>, List<Holder<T>>> tags);

    default HolderLookup<T> asLookup() {
        return new HolderLookup<>() {
            @Override
            public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
                return getHolder(key);
            }

            @Override
            public Stream<Holder.Reference<T>> listElements() {
                return holders();
            }
        };
    }

    @SuppressWarnings("unchecked")
    static <T> T register(Registry<? super T> registry, ResourceLocation id, T value) {
        Registry<Object> target = (Registry<Object>) registry;
        return register(target, ResourceKey.create(target.key(), id), value);
    }

    /**
     * The cast means every registry passed here must be a MappedRegistry; Minecraft casts to its
     * writable registry interface and registers with built-in registration info.
     */
    @SuppressWarnings("unchecked")
    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        ((MappedRegistry<V>) registry).register(key, value);
        return value;
    }

    @SuppressWarnings("unchecked")
    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        return ((MappedRegistry<T>) registry).register(ResourceKey.create(registry.key(), id), value);
    }
}
