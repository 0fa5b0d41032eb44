// Stand-in for Minecraft's net.minecraft.core.MappedRegistry: a Registry kept in two maps. A built-in registry names the
// class whose static constants fill it (e.g. Blocks); that class is loaded on the first read, as the game's bootstrap would.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private String bootstrapClass;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, String bootstrapClass) {
        this.key = key;
        this.bootstrapClass = bootstrapClass;
    }

    private void bootstrap() {
        String cls = bootstrapClass;
        if (cls == null) return;
        bootstrapClass = null;
        try {
            Class.forName(cls, true, MappedRegistry.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("registry " + key + ": bootstrap class " + cls + " missing", e);
        }
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public T register(ResourceKey<T> valueKey, T value) {
        Identifier id = valueKey.identifier();
        // No frozen check is made, while Minecraft throws when a frozen registry is written to.
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.identifier());
        Holder.Reference<T> ref = new Holder.Reference<>(valueKey, value);
        byId.put(id, ref);
        byValue.put(value, ref);
        return value;
    }

    @Override
    public T getValue(Identifier id) {
        bootstrap();
        Holder.Reference<T> ref = byId.get(id);
        return ref == null ? null : ref.value();
    }

    @Override
    public Identifier getKey(T value) {
        bootstrap();
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().identifier();
    }

    @Override
    public Optional<Holder.Reference<T>> get(Identifier id) {
        bootstrap();
        return Optional.ofNullable(byId.get(id));
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> valueKey) {
        return get(valueKey.identifier());
    }

    @Override
    public boolean containsKey(Identifier id) {
        bootstrap();
        return byId.containsKey(id);
    }

    @Override
    public Set<Identifier> keySet() {
        bootstrap();
        return java.util.Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public Stream<Holder.Reference<T>> listElements() {
        bootstrap();
        return byId.values().stream();
    }

    @Override
    public Iterator<T> iterator() {
        return listElements().map(Holder.Reference::value).iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.identifier() + "]";
    }
}
