// Stand-in for Blaze3D's com.mojang.blaze3d.buffers.GpuBuffer: a "GPU" buffer that is a private copy of the bytes given at
// creation; closing it frees it, and reading a closed buffer fails.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;

public class GpuBuffer implements AutoCloseable {
    private final String label;
    private final int usage;
    private final ByteBuffer data;
    private boolean closed;

    public GpuBuffer(String label, int usage, ByteBuffer contents) {
        this.label = label;
        this.usage = usage;
        this.data = ByteBuffer.allocate(contents.remaining()).order(contents.order());
        this.data.put(contents.duplicate()).flip();
    }

    public int size() {
        return data.capacity();
    }

    /** A read-only view of the contents (in the byte order they were written with). */
    public ByteBuffer data() {
        if (closed) throw new IllegalStateException("GPU buffer '" + label + "' is closed");
        return data.asReadOnlyBuffer().order(data.order());
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }

    @Override
    public String toString() {
        return "GpuBuffer[" + label + ", " + size() + " bytes" + (closed ? ", closed" : "") + "]";
    }
}
