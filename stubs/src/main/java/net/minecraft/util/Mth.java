// Stand-in for Minecraft's net.minecraft.util.Mth: the few math helpers in use.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    /** Angle in degrees wrapped to [-180, 180). */
    public static float wrapDegrees(float degrees) {
        float d = degrees % 360.0f;
        if (d >= 180.0f) d -= 360.0f;
        if (d < -180.0f) d += 360.0f;
        return d;
    }

    /** Shortest signed turn from {@code from} to {@code to}, in degrees. */
    public static float degreesDifference(float from, float to) {
        return wrapDegrees(to - from);
    }
}
