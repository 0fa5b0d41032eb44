// Stand-in for Minecraft's net.minecraft.nbt.LongTag: a long NBT value (tag id 4).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record LongTag(long value) implements NumericTag {
    /**
     * Always allocates a new tag here; the game reuses cached tags for small values.
     */
    public static LongTag valueOf(long value) { return new LongTag(value); }
    @Override public byte getId() { return TAG_LONG; }
    @Override public void write(DataOutput out) throws IOException { out.writeLong(value); }
    @Override public Number box() { return value; }
    @Override public String toString() { return value + "L"; }
}
