// Stand-in for Minecraft's net.minecraft.server.network.Filterable: raw text plus an optional chat-filtered version.
package net.minecraft.server.network;

import com.mojang.serialization.Codec;

import java.util.Optional;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

public record Filterable<T>(T raw, Optional<T> filtered) {
    public static <T> Filterable<T> passThrough(T value) {
        return new Filterable<>(value, Optional.empty());
    }

    /** Saved as {raw, filtered} (filtered only when there is one). */
    public static <T> Codec<Filterable<T>> codec(Codec<T> codec) {
        return Codec.of(f -> {
            CompoundTag tag = new CompoundTag();
            tag.put("raw", codec.encode(f.raw()));
            f.filtered().ifPresent(v -> tag.put("filtered", codec.encode(v)));
            return tag;
        }, (Tag t) -> {
            // Minecraft also reads a bare value; here it fails the cast.
            CompoundTag tag = (CompoundTag) t;
            Optional<T> filtered = Optional.ofNullable(tag.get("filtered")).map(codec::decode);
            return new Filterable<>(codec.decode(tag.get("raw")), filtered);
        });
    }
}
