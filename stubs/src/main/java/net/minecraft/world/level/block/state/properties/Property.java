// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.Property: a named block-state property and
// its allowed values (written as lower-case names, e.g. facing=north).
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;
    private final List<T> values;

    protected Property(String name, Class<T> valueClass, List<T> values) {
        this.name = name;
        this.valueClass = valueClass;
        this.values = List.copyOf(values);
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return valueClass;
    }

    public List<T> getPossibleValues() {
        return values;
    }

    public String getName(T value) {
        return value instanceof Enum<?> e ? e.name().toLowerCase(java.util.Locale.ROOT) : value.toString();
    }

    public Optional<T> getValue(String text) {
        return values.stream().filter(v -> getName(v).equals(text)).findFirst();
    }

    @Override
    public String toString() {
        // Minecraft's toString also lists the value class and the values; this stub gives only the
        // name.
        return name;
    }
}
