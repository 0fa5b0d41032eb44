// Stand-in for Minecraft's net.minecraft.core.Registry: identifiers mapped to values, both ways (see MappedRegistry).
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface Registry<T> extends HolderGetter<T>, Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    /** Adds a value; throws if the identifier is taken. Returns the value. */
    T register(ResourceKey<T> key, T value);

    T getValue(Identifier id);

    Identifier getKey(T value);

    Optional<Holder.Reference<T>> get(Identifier id);

    boolean containsKey(Identifier id);

    Set<Identifier> keySet();

    Stream<Holder.Reference<T>> listElements();

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        registry.register(key, value);
        return value;
    }

    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        return register(registry, ResourceKey.create(registry.key(), id), value);
    }
}
