// Stand-in for Minecraft's net.minecraft.nbt.ListTag: an NBT list; every element must share one tag id on disk.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    public ListTag() {
    }

    @Override public Tag get(int index) { return list.get(index); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int index, Tag tag) { return list.set(index, tag); }
    @Override public void add(int index, Tag tag) { list.add(index, tag); }
    @Override public Tag remove(int index) { return list.remove(index); }

    /** Tag id of the elements (TAG_END when empty). */
    public byte getElementType() {
        return list.isEmpty() ? TAG_END : list.get(0).getId();
    }

    @Override public byte getId() { return TAG_LIST; }

    @Override
    public void write(DataOutput out) throws IOException {
        byte type = getElementType();
        for (Tag t : list) {
            // Mixed element ids fail here with an IOException; the game writes such a list by
            // wrapping elements in compounds.
            if (t.getId() != type) throw new IOException("ListTag mixes tag ids " + type + " and " + t.getId());
        }
        out.writeByte(type);
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }
}
