// Stand-in for Minecraft's net.minecraft.util.ARGB: packed 0xAARRGGBB colours.
package net.minecraft.util;

public final class ARGB {
    private ARGB() {}

    /** White with the given alpha (0-255). */
    public static int white(int alpha) {
        return (alpha & 0xFF) << 24 | 0xFFFFFF;
    }
}
