// Stand-in for Minecraft's net.minecraft.world.level.storage.ValueInput: read side of entity save data (see TagValueInput).
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.Optional;

public interface ValueInput {
    /** Empty when the key is missing or does not decode with the codec. */
    <T> Optional<T> read(String key, Codec<T> codec);

    int getIntOr(String key, int def);
}
