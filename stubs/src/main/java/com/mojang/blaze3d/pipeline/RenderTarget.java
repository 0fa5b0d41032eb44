// Stand-in for Blaze3D's com.mojang.blaze3d.pipeline.RenderTarget: a frame buffer of a given size (no pixels are kept);
// it counts the post passes applied to it.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public int width;
    public int height;
    private int postPassesApplied;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * This pass counter exists only in this stub; Blaze3D's RenderTarget keeps no such count.
     */
    public void postPassApplied() {
        postPassesApplied++;
    }

    public int postPassesApplied() {
        return postPassesApplied;
    }
}
