// Stand-in for Minecraft's net.minecraft.nbt.IntTag: a int NBT value (tag id 3).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record IntTag(int value) implements NumericTag {
    /**
     * Always allocates a new tag here; the game reuses cached tags for small values.
     */
    public static IntTag valueOf(int value) { return new IntTag(value); }
    @Override public byte getId() { return TAG_INT; }
    @Override public void write(DataOutput out) throws IOException { out.writeInt(value); }
    @Override public Number box() { return value; }
    @Override public String toString() { return value + ""; }
}
