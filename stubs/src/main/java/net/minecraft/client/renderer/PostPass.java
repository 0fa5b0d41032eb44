// Stand-in for Minecraft's net.minecraft.client.renderer.PostPass: one full-screen shader pass of a post chain. It keeps its
// uniform blocks as GPU buffers by block name (a caller may swap a block's buffer); applying the pass checks every block
// is bound to a live buffer and marks the output target as processed. Now and then (at most every 100 applications, when
// they changed) it prints the uniform values it was given: `[post] <pass> <Block> <Name>=<value> ...`.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.RenderTarget;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PostPass {
    private static final int PRINT_EVERY = 100;
    private final Map<String, GpuBuffer> customUniforms;
    /** The uniforms of the blocks, in buffer order (from the post effect's file). */
    private final List<Uniform> layout;
    private final String name;
    private int timesApplied;
    private int printedAt = -PRINT_EVERY;
    private String printed = "";

    public PostPass(String name, Map<String, GpuBuffer> customUniforms, List<Uniform> layout) {
        this.name = name;
        this.customUniforms = new LinkedHashMap<>(customUniforms);
        this.layout = List.copyOf(layout);
    }

    void apply(RenderTarget target) {
        for (Map.Entry<String, GpuBuffer> block : customUniforms.entrySet()) {
            if (block.getValue() == null || block.getValue().isClosed()) {
                throw new IllegalStateException("Post pass " + name + ": uniform block " + block.getKey() + " has no live buffer");
            }
        }
        target.postPassApplied();
        if (!customUniforms.isEmpty() && timesApplied - printedAt >= PRINT_EVERY) {
            String values = uniformValues();
            if (!values.equals(printed)) {
                System.out.println("[post] " + name + values);
                printed = values;
                printedAt = timesApplied;
            }
        }
        timesApplied++;
    }

    /** The values in the blocks' buffers, read by the layout: " Block Name=value ...". */
    private String uniformValues() {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, GpuBuffer> block : customUniforms.entrySet()) {
            ByteBuffer data = block.getValue().data();
            out.append(' ').append(block.getKey());
            for (Uniform u : layout) {
                if (!u.block().equals(block.getKey())) continue;
                int floats = u.type().startsWith("vec") ? u.type().charAt(3) - '0' : 1;
                if (data.remaining() < 4 * floats) break;
                out.append(' ').append(u.name()).append('=');
                if (u.type().equals("int")) {
                    out.append(data.getInt());
                    continue;
                }
                for (int i = 0; i < floats; i++) out.append(i == 0 ? "" : ",").append(String.format(Locale.ROOT, "%.3f", data.getFloat()));
                if (floats == 3 && data.remaining() >= 4) data.getFloat();
            }
        }
        return out.toString();
    }

    public GpuBuffer uniformBlock(String name) {
        return customUniforms.get(name);
    }

    public int timesApplied() {
        return timesApplied;
    }

    /** One uniform of a block: its name and type (float, int, vec2, vec3, vec4). */
    public record Uniform(String block, String name, String type) {
    }

    @Override
    public String toString() {
        return "PostPass[" + name + ", blocks=" + customUniforms.keySet() + "]";
    }
}
