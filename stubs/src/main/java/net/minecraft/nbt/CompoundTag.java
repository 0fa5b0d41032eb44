// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag: named NBT tags in insertion order, with 26.x-style *Or getters.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {
    /**
     * Keys keep insertion order, so write and toString follow the order of puts; Minecraft's
     * CompoundTag is backed by a HashMap, whose order is not fixed.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {
    }

    public int size() { return tags.size(); }
    public Set<String> keySet() { return tags.keySet(); }
    public boolean contains(String key) { return tags.containsKey(key); }
    public Tag get(String key) { return tags.get(key); }
    public Tag put(String key, Tag tag) { return tags.put(key, tag); }
    public Tag remove(String key) { return tags.remove(key); }

    public void putByte(String key, byte v) { tags.put(key, new ByteTag(v)); }
    public void putBoolean(String key, boolean v) { tags.put(key, new ByteTag((byte) (v ? 1 : 0))); }
    public void putInt(String key, int v) { tags.put(key, new IntTag(v)); }
    public void putLong(String key, long v) { tags.put(key, new LongTag(v)); }
    public void putDouble(String key, double v) { tags.put(key, new DoubleTag(v)); }
    public void putString(String key, String v) { tags.put(key, new StringTag(v)); }

    private Number number(String key) {
        return tags.get(key) instanceof NumericTag n ? n.box() : null;
    }

    public byte getByteOr(String key, byte def) { Number n = number(key); return n == null ? def : n.byteValue(); }
    public boolean getBooleanOr(String key, boolean def) { Number n = number(key); return n == null ? def : n.byteValue() != 0; }
    public int getIntOr(String key, int def) { Number n = number(key); return n == null ? def : n.intValue(); }
    public long getLongOr(String key, long def) { Number n = number(key); return n == null ? def : n.longValue(); }
    public double getDoubleOr(String key, double def) { Number n = number(key); return n == null ? def : n.doubleValue(); }

    public String getStringOr(String key, String def) {
        return tags.get(key) instanceof StringTag s ? s.value() : def;
    }

    public CompoundTag getCompoundOrEmpty(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    @Override public byte getId() { return TAG_COMPOUND; }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && tags.equals(c.tags); }
    @Override public int hashCode() { return tags.hashCode(); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            String k = e.getKey();
            sb.append(k.matches("[A-Za-z0-9._+-]+") ? k : StringTag.quote(k)).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
