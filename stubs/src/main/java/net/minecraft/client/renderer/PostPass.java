// Stand-in for Minecraft's net.minecraft.client.renderer.PostPass: one full-screen shader pass of a post chain. It keeps its
// uniform blocks as GPU buffers by block name (a caller may swap a block's buffer); applying the pass checks every block
// is bound to a live buffer and marks the output target as processed.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.RenderTarget;
import java.util.LinkedHashMap;
import java.util.Map;

public class PostPass {
    private final Map<String, GpuBuffer> customUniforms;
    private final String name;
    private int timesApplied;

    public PostPass(String name, Map<String, GpuBuffer> customUniforms) {
        this.name = name;
        this.customUniforms = new LinkedHashMap<>(customUniforms);
    }

    void apply(RenderTarget target) {
        for (Map.Entry<String, GpuBuffer> block : customUniforms.entrySet()) {
            if (block.getValue() == null || block.getValue().isClosed()) {
                throw new IllegalStateException("Post pass " + name + ": uniform block " + block.getKey() + " has no live buffer");
            }
        }
        target.postPassApplied();
        timesApplied++;
    }

    public GpuBuffer uniformBlock(String name) {
        return customUniforms.get(name);
    }

    public int timesApplied() {
        return timesApplied;
    }

    @Override
    public String toString() {
        return "PostPass[" + name + ", blocks=" + customUniforms.keySet() + "]";
    }
}
