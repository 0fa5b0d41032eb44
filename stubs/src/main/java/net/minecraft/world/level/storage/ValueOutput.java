// Stand-in for Minecraft's net.minecraft.world.level.storage.ValueOutput: write side of entity save data (see TagValueOutput).
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

public interface ValueOutput {
    <T> void store(String key, Codec<T> codec, T value);

    void putInt(String key, int value);
}
