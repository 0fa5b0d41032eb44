// Stand-in for Minecraft's net.minecraft.client.renderer.texture.OverlayTexture: the packed overlay coordinates
// (u = white flash amount 0..15, v = 3 for the red hurt tint, 10 for none).
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    public static final int NO_OVERLAY = pack(0, 10);

    private OverlayTexture() {}

    public static int u(float whiteOverlayProgress) {
        // The value is clamped to 0..1 here, while Minecraft's u does not clamp.
        return (int) (Math.max(0.0F, Math.min(1.0F, whiteOverlayProgress)) * 15.0F);
    }

    public static int v(boolean hurt) {
        return hurt ? 3 : 10;
    }

    public static int pack(int u, int v) {
        return u | v << 16;
    }
}
