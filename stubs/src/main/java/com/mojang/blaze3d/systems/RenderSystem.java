// Stand-in for Blaze3D's com.mojang.blaze3d.systems.RenderSystem: global access to the one GPU device.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();

    private RenderSystem() {}

    public static GpuDevice getDevice() {
        // Always returns the device here; RenderSystem throws if called before the device is
        // initialized.
        return DEVICE;
    }
}
