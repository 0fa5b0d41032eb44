// Stand-in for Blaze3D's com.mojang.blaze3d.resource.GraphicsResourceAllocator: where a post chain gets its temporary
// targets; the stand-in allocates nothing, so the allocator only names the strategy.
package com.mojang.blaze3d.resource;

public interface GraphicsResourceAllocator {
    /**
     * No methods here; Blaze3D's UNPOOLED creates each resource on request and frees it on
     * release.
     */
    GraphicsResourceAllocator UNPOOLED = new GraphicsResourceAllocator() {
        @Override
        public String toString() {
            return "GraphicsResourceAllocator.UNPOOLED";
        }
    };
}
