// Stand-in for Minecraft's net.minecraft.nbt.ShortTag: a short NBT value (tag id 2).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record ShortTag(short value) implements NumericTag {
    /**
     * Always allocates a new tag here; the game reuses cached tags for small values.
     */
    public static ShortTag valueOf(short value) { return new ShortTag(value); }
    @Override public byte getId() { return TAG_SHORT; }
    @Override public void write(DataOutput out) throws IOException { out.writeShort(value); }
    @Override public Number box() { return value; }
    @Override public String toString() { return value + "s"; }
}
