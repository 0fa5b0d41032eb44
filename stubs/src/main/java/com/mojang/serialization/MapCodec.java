// Stand-in for DataFixerUpper's com.mojang.serialization.MapCodec: encodes a value as entries of an NBT compound.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

public abstract class MapCodec<A> {
    public abstract void encode(A value, CompoundTag into);

    public abstract A decode(CompoundTag from);

    public final <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    /** This map codec as a Codec of a whole compound. */
    public final Codec<A> codec() {
        return Codec.of(value -> {
            CompoundTag t = new CompoundTag();
            encode(value, t);
            return t;
        }, (Tag t) -> {
            if (t instanceof CompoundTag c) return decode(c);
            // Throws here; DFU's codec reports input that is not a map as an error DataResult.
            throw new IllegalArgumentException("Not a compound: " + t);
        });
    }

    /** Writes nothing; decodes to a fresh value from the supplier. */
    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override public void encode(A v, CompoundTag into) { }
            @Override public A decode(CompoundTag from) { return value.get(); }
        };
    }
}
