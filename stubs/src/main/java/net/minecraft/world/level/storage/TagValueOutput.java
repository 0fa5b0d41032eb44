// Stand-in for Minecraft's net.minecraft.world.level.storage.TagValueOutput: ValueOutput writing into a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;

public class TagValueOutput implements ValueOutput {
    private final CompoundTag tag;

    public TagValueOutput(CompoundTag tag) {
        this.tag = tag;
    }

    /**
     * Takes nothing here; Minecraft's createWithContext and createWithoutContext take a problem
     * reporter.
     */
    public static TagValueOutput create() {
        return new TagValueOutput(new CompoundTag());
    }

    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        tag.put(key, codec.encode(value));
    }

    @Override
    public void putInt(String key, int value) {
        tag.putInt(key, value);
    }

    public CompoundTag buildResult() {
        return tag;
    }
}
