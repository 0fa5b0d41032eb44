// Stand-in for DataFixerUpper's com.mojang.serialization.Codec: encodes a value to an NBT Tag and decodes it back
// (NBT is this stand-in's only format, so there is no DynamicOps). Decoding a malformed tag throws IllegalArgumentException.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import net.minecraft.nbt.ByteArrayTag;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * DataFixerUpper's encode and decode return a DataResult that holds either the value or an error
 * message. Here they return the value itself, and a failure is an exception.
 */
public interface Codec<A> {
    Tag encode(A value);

    A decode(Tag tag);

    static <A> Codec<A> of(Function<A, Tag> encoder, Function<Tag, A> decoder) {
        return new Codec<>() {
            @Override public Tag encode(A value) { return encoder.apply(value); }
            @Override public A decode(Tag tag) { return decoder.apply(tag); }
        };
    }

    Codec<Integer> INT = of(IntTag::new, t -> number(t).intValue());
    Codec<Long> LONG = of(LongTag::new, t -> number(t).longValue());
    Codec<Double> DOUBLE = of(DoubleTag::new, t -> number(t).doubleValue());
    Codec<Boolean> BOOL = of(b -> new ByteTag((byte) (b ? 1 : 0)), t -> number(t).byteValue() != 0);
    Codec<String> STRING = of(StringTag::new, t -> {
        if (t instanceof StringTag s) return s.value();
        throw new IllegalArgumentException("Not a string: " + t);
    });

    default Codec<List<A>> listOf() {
        return of(list -> {
            ListTag out = new ListTag();
            for (A a : list) out.add(encode(a));
            return out;
        }, t -> {
            List<A> out = new ArrayList<>();
            if (t instanceof ListTag l) for (Tag e : l) out.add(decode(e));
            else if (t instanceof IntArrayTag a) for (int v : a.getAsIntArray()) out.add(decode(new IntTag(v)));
            else if (t instanceof LongArrayTag a) for (long v : a.getAsLongArray()) out.add(decode(new LongTag(v)));
            else if (t instanceof ByteArrayTag a) for (byte v : a.getAsByteArray()) out.add(decode(new ByteTag(v)));
            else throw new IllegalArgumentException("Not a list: " + t);
            return Collections.unmodifiableList(out);
        });
    }

    /** Field that may be missing; a missing field decodes to {@code def}, and a value equal to {@code def} is not written. */
    default MapCodec<A> optionalFieldOf(String name, A def) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override public void encode(A value, CompoundTag into) {
                if (!Objects.equals(value, def)) into.put(name, self.encode(value));
            }
            @Override public A decode(CompoundTag from) {
                Tag t = from.get(name);
                if (t == null) return def;
                try {
                    return self.decode(t);
                } catch (RuntimeException e) {
                    throw new IllegalArgumentException("Field \"" + name + "\": " + e.getMessage(), e);
                }
            }
        };
    }

    /**
     * Map as a compound. A key whose codec gives a StringTag is used as is; any other key tag (number, int/long
     * array, as from Codec.LONG or UUIDUtil.CODEC) is stored as its SNBT text (e.g. "12L", "[I;1,2,3,4]") and parsed back.
     */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return of(map -> {
            CompoundTag out = new CompoundTag();
            for (Map.Entry<K, V> e : map.entrySet()) {
                Tag k = keyCodec.encode(e.getKey());
                // DataFixerUpper's NbtOps rejects a map key that is not a string tag. This stub
                // turns such a key into its SNBT text instead.
                out.put(k instanceof StringTag s ? s.value() : snbtKey(k), valueCodec.encode(e.getValue()));
            }
            return out;
        }, t -> {
            if (!(t instanceof CompoundTag c)) throw new IllegalArgumentException("Not a map: " + t);
            Map<K, V> out = new LinkedHashMap<>();
            for (String key : c.keySet()) out.put(decodeKey(keyCodec, key), valueCodec.decode(c.get(key)));
            return Collections.unmodifiableMap(out);
        });
    }

    private static Number number(Tag t) {
        if (t instanceof NumericTag n) return n.box();
        throw new IllegalArgumentException("Not a number: " + t);
    }

    private static String snbtKey(Tag k) {
        if (k instanceof NumericTag || k instanceof IntArrayTag || k instanceof LongArrayTag || k instanceof ByteArrayTag) {
            return k.toString();
        }
        throw new IllegalArgumentException("Map key must encode to a string, number or number array: " + k);
    }

    private static <K> K decodeKey(Codec<K> keyCodec, String key) {
        try {
            // Each key is first given to the key codec as a StringTag. Only if that throws, as
            // Codec.LONG does for the text "12L", is the text parsed back, here to LongTag 12.
            return keyCodec.decode(new StringTag(key));
        } catch (RuntimeException notAString) {
            return keyCodec.decode(parseKey(key));
        }
    }

    private static Tag parseKey(String s) {
        try {
            if (s.startsWith("[") && s.endsWith("]") && s.length() >= 3 && s.charAt(2) == ';') {
                String body = s.substring(3, s.length() - 1);
                String[] parts = body.isEmpty() ? new String[0] : body.split(",");
                switch (s.charAt(1)) {
                    case 'B': {
                        byte[] a = new byte[parts.length];
                        for (int i = 0; i < a.length; i++) a[i] = Byte.parseByte(strip(parts[i], 'b'));
                        return new ByteArrayTag(a);
                    }
                    case 'I': {
                        int[] a = new int[parts.length];
                        for (int i = 0; i < a.length; i++) a[i] = Integer.parseInt(parts[i].trim());
                        return new IntArrayTag(a);
                    }
                    case 'L': {
                        long[] a = new long[parts.length];
                        for (int i = 0; i < a.length; i++) a[i] = Long.parseLong(strip(parts[i], 'L'));
                        return new LongArrayTag(a);
                    }
                    default: break;
                }
            } else if (!s.isEmpty()) {
                char c = s.charAt(s.length() - 1);
                String n = s.substring(0, s.length() - 1);
                switch (c) {
                    case 'b': return new ByteTag(Byte.parseByte(n));
                    case 's': return new ShortTag(Short.parseShort(n));
                    case 'L': return new LongTag(Long.parseLong(n));
                    case 'f': return new FloatTag(Float.parseFloat(n));
                    case 'd': return new DoubleTag(Double.parseDouble(n));
                    default: return new IntTag(Integer.parseInt(s));
                }
            }
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Bad map key \"" + s + "\"", e);
        }
        throw new IllegalArgumentException("Bad map key \"" + s + "\"");
    }

    private static String strip(String part, char suffix) {
        String p = part.trim();
        return p.endsWith(String.valueOf(suffix)) ? p.substring(0, p.length() - 1) : p;
    }
}
