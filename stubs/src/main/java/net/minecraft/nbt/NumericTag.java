// Stand-in for Minecraft's net.minecraft.nbt.NumericTag: common view of the number tags (byte..double).
package net.minecraft.nbt;

public interface NumericTag extends Tag {
    Number box();
}
