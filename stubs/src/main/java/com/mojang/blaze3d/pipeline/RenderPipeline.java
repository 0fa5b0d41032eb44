// Stand-in for Blaze3D's com.mojang.blaze3d.pipeline.RenderPipeline: a named drawing setup (shaders and state); here only its name.
package com.mojang.blaze3d.pipeline;

import net.minecraft.resources.Identifier;

public class RenderPipeline {
    private final Identifier location;

    public RenderPipeline(Identifier location) {
        this.location = location;
    }

    public Identifier getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return "RenderPipeline[" + location + "]";
    }
}
