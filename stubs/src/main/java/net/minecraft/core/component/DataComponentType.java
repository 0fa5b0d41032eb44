// Stand-in for Minecraft's net.minecraft.core.component.DataComponentType: a typed key into an item stack's components,
// with the codec that saves its value.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

public final class DataComponentType<T> {
    private final String name;
    private final Codec<T> codec;

    public DataComponentType(String name, Codec<T> codec) {
        this.name = name;
        this.codec = codec;
    }

    public Codec<T> codec() {
        return codec;
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
