// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeSupplier: base attribute values of an entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;

public class AttributeSupplier {
    private final Map<Holder<Attribute>, Double> values;

    private AttributeSupplier(Map<Holder<Attribute>, Double> values) {
        this.values = Map.copyOf(values);
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return values.containsKey(attribute);
    }

    /** The base value, or the attribute's default when this type does not list it. */
    public double getValue(Holder<Attribute> attribute) {
        // An attribute this type does not list gives its default in this stub, unlike Minecraft,
        // which throws for a missing attribute.
        Double v = values.get(attribute);
        return v != null ? v : attribute.value().getDefaultValue();
    }

    public Map<Holder<Attribute>, Double> values() {
        return values;
    }

    public static class Builder {
        private final Map<Holder<Attribute>, Double> values = new LinkedHashMap<>();

        public Builder add(Holder<Attribute> attribute) {
            return add(attribute, attribute.value().getDefaultValue());
        }

        public Builder add(Holder<Attribute> attribute, double value) {
            values.put(attribute, attribute.value().sanitizeValue(value));
            return this;
        }

        public AttributeSupplier build() {
            return new AttributeSupplier(values);
        }
    }
}
