// Stand-in for Minecraft's net.minecraft.client.renderer.PostChain: a post-processing effect, a list of passes run in order
// over a render target (see ShaderManager for the file it is read from).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;
import java.util.List;
import java.util.Set;
import net.minecraft.resources.Identifier;

public class PostChain {
    private final List<PostPass> passes;
    private final Identifier id;
    private final Set<Identifier> externalTargets;
    private int timesProcessed;

    public PostChain(Identifier id, List<PostPass> passes, Set<Identifier> externalTargets) {
        this.id = id;
        this.passes = List.copyOf(passes);
        this.externalTargets = Set.copyOf(externalTargets);
    }

    public void process(RenderTarget mainTarget, GraphicsResourceAllocator allocator) {
        if (mainTarget == null || allocator == null) throw new IllegalArgumentException("Post chain " + id + ": no target or allocator");
        for (PostPass pass : passes) pass.apply(mainTarget);
        timesProcessed++;
    }

    /** The targets outside the chain (e.g. minecraft:main) its passes read or write. */
    public Set<Identifier> externalTargets() {
        return externalTargets;
    }

    public List<PostPass> passes() {
        return passes;
    }

    public int timesProcessed() {
        return timesProcessed;
    }

    @Override
    public String toString() {
        return "PostChain[" + id + ", " + passes.size() + " passes]";
    }
}
