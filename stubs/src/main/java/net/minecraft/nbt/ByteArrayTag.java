// Stand-in for Minecraft's net.minecraft.nbt.ByteArrayTag: a byte[] NBT value (tag id 7).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class ByteArrayTag implements Tag {
    private final byte[] data;

    public ByteArrayTag(byte[] data) {
        this.data = data;
    }

    public byte[] getAsByteArray() {
        return data;
    }

    @Override public byte getId() { return TAG_BYTE_ARRAY; }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (byte v : data) out.writeByte(v);
    }

    @Override public boolean equals(Object o) { return o instanceof ByteArrayTag t && Arrays.equals(data, t.data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[B;");
        // Minecraft prints each element with a capital B, as [B;1B,2B]; this stub prints a small
        // b.
        for (int i = 0; i < data.length; i++) sb.append(i == 0 ? "" : ",").append(data[i]).append("b");
        return sb.append(']').toString();
    }
}
