// Stand-in for Minecraft's net.minecraft.client.model.Model: a part tree plus the render type it is drawn with for a texture;
// setupAnim poses it from a render state.
package net.minecraft.client.model;

import java.util.function.Function;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Unit;

public abstract class Model<S> {
    protected final ModelPart root;
    protected final Function<Identifier, RenderType> renderType;

    protected Model(ModelPart root, Function<Identifier, RenderType> renderType) {
        this.root = root;
        this.renderType = renderType;
    }

    public final RenderType renderType(Identifier texture) {
        return renderType.apply(texture);
    }

    public final ModelPart root() {
        return root;
    }

    public void setupAnim(S state) {
        root.resetPose();
    }

    /** A model with no state of its own (e.g. a single part drawn as is). */
    public static class Simple extends Model<Unit> {
        public Simple(ModelPart root, Function<Identifier, RenderType> renderType) {
            super(root, renderType);
        }
    }
}
