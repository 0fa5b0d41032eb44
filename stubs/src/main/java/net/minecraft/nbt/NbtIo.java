// Stand-in for Minecraft's net.minecraft.nbt.NbtIo: binary NBT (named root compound), plain or gzip on a Path.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {
    }

    public static CompoundTag read(DataInput in, NbtAccounter accounter) throws IOException {
        byte id = in.readByte();
        if (id != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag, got id " + id);
        in.readUTF();
        return (CompoundTag) readPayload(id, in, accounter);
    }

    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        tag.write(out);
    }

    public static CompoundTag readCompressed(Path file, NbtAccounter accounter) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(file))))) {
            return read(in, accounter);
        }
    }

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(file))))) {
            write(tag, out);
        }
    }

    static Tag readPayload(byte id, DataInput in, NbtAccounter acc) throws IOException {
        switch (id) {
            case Tag.TAG_END: return EndTag.INSTANCE;
            // Charges only the raw payload bytes, such as 1 for a byte tag; Minecraft charges
            // larger per-object size estimates, so the same quota lets more data through here.
            case Tag.TAG_BYTE: acc.accountBytes(1); return new ByteTag(in.readByte());
            case Tag.TAG_SHORT: acc.accountBytes(2); return new ShortTag(in.readShort());
            case Tag.TAG_INT: acc.accountBytes(4); return new IntTag(in.readInt());
            case Tag.TAG_LONG: acc.accountBytes(8); return new LongTag(in.readLong());
            case Tag.TAG_FLOAT: acc.accountBytes(4); return new FloatTag(in.readFloat());
            case Tag.TAG_DOUBLE: acc.accountBytes(8); return new DoubleTag(in.readDouble());
            case Tag.TAG_BYTE_ARRAY: {
                byte[] a = new byte[length(in, acc, 1)];
                in.readFully(a);
                return new ByteArrayTag(a);
            }
            case Tag.TAG_STRING: {
                String s = in.readUTF();
                acc.accountBytes(2L + 2L * s.length());
                return new StringTag(s);
            }
            case Tag.TAG_LIST: {
                acc.pushDepth();
                byte type = in.readByte();
                int n = length(in, acc, 4);
                if (n > 0 && type == Tag.TAG_END) throw new IOException("List of " + n + " END tags");
                ListTag list = new ListTag();
                for (int i = 0; i < n; i++) list.add(readPayload(type, in, acc));
                acc.popDepth();
                return list;
            }
            case Tag.TAG_COMPOUND: {
                acc.pushDepth();
                CompoundTag c = new CompoundTag();
                for (byte t; (t = in.readByte()) != Tag.TAG_END; ) {
                    String name = in.readUTF();
                    acc.accountBytes(2L + 2L * name.length() + 4);
                    c.put(name, readPayload(t, in, acc));
                }
                acc.popDepth();
                return c;
            }
            case Tag.TAG_INT_ARRAY: {
                int[] a = new int[length(in, acc, 4)];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] a = new long[length(in, acc, 8)];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return new LongArrayTag(a);
            }
            default: throw new IOException("Unknown NBT tag id " + id);
        }
    }

    private static int length(DataInput in, NbtAccounter acc, int elementBytes) throws IOException {
        int n = in.readInt();
        if (n < 0) throw new IOException("Negative NBT length " + n);
        acc.accountBytes(4L + (long) n * elementBytes);
        return n;
    }
}
