// Stand-in for Minecraft's net.minecraft.util.Unit: the single "no value" value.
package net.minecraft.util;

public enum Unit {
    INSTANCE
}
