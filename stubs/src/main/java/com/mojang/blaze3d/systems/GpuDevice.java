// Stand-in for Blaze3D's com.mojang.blaze3d.systems.GpuDevice: the device that creates GPU resources (here, buffers in memory).
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import java.nio.ByteBuffer;
import java.util.function.Supplier;

public class GpuDevice {
    /** A buffer holding a copy of {@code data}'s remaining bytes. */
    public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) {
        return new GpuBuffer(label == null ? "unnamed" : label.get(), usage, data);
    }
}
