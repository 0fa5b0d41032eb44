// Stand-in for Minecraft's net.minecraft.nbt.DoubleTag: a double NBT value (tag id 6).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record DoubleTag(double value) implements NumericTag {
    public static DoubleTag valueOf(double value) { return new DoubleTag(value); }
    @Override public byte getId() { return TAG_DOUBLE; }
    @Override public void write(DataOutput out) throws IOException { out.writeDouble(value); }
    @Override public Number box() { return value; }
    @Override public String toString() { return value + "d"; }
}
