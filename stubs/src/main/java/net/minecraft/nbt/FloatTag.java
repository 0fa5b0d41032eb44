// Stand-in for Minecraft's net.minecraft.nbt.FloatTag: a float NBT value (tag id 5).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record FloatTag(float value) implements NumericTag {
    public static FloatTag valueOf(float value) { return new FloatTag(value); }
    @Override public byte getId() { return TAG_FLOAT; }
    @Override public void write(DataOutput out) throws IOException { out.writeFloat(value); }
    @Override public Number box() { return value; }
    @Override public String toString() { return value + "f"; }
}
