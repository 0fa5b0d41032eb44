// Stand-in for Minecraft's net.minecraft.client.model.HumanoidModel: the head/hat/body/arms/legs model of players and
// humanoid mobs; the head follows the state's look rotation.
package net.minecraft.client.model;

import java.util.List;
import java.util.Map;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.ModelPart.Cube;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

public class HumanoidModel<T extends HumanoidRenderState> extends EntityModel<T> {
    private static final float DEG_TO_RAD = (float) (Math.PI / 180.0);
    public final ModelPart head;
    public final ModelPart hat;
    public final ModelPart body;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;

    public HumanoidModel(ModelPart root) {
        super(root);
        this.head = root.getChild("head");
        this.hat = head.getChild("hat");
        this.body = root.getChild("body");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
    }

    /** The baked humanoid part tree (player proportions, 64x64 skin layout). */
    public static ModelPart createMesh() {
        // The hat box has exactly the head's size here. Minecraft inflates it by 0.5 so that it
        // sits around the head.
        ModelPart hat = part(0, 0, 0, Map.of(), new Cube(-4, -8, -4, 8, 8, 8));
        return part(0, 0, 0, Map.of(
                "head", part(0, 0, 0, Map.of("hat", hat), new Cube(-4, -8, -4, 8, 8, 8)),
                "body", part(0, 0, 0, Map.of(), new Cube(-4, 0, -2, 8, 12, 4)),
                "right_arm", part(-5, 2, 0, Map.of(), new Cube(-3, -2, -2, 4, 12, 4)),
                "left_arm", part(5, 2, 0, Map.of(), new Cube(-1, -2, -2, 4, 12, 4)),
                "right_leg", part(-1.9F, 12, 0, Map.of(), new Cube(-2, 0, -2, 4, 12, 4)),
                "left_leg", part(1.9F, 12, 0, Map.of(), new Cube(-2, 0, -2, 4, 12, 4))));
    }

    private static ModelPart part(float x, float y, float z, Map<String, ModelPart> children, Cube... cubes) {
        return new ModelPart(x, y, z, List.of(cubes), children);
    }

    @Override
    public void setupAnim(T state) {
        super.setupAnim(state);
        // Only the head is posed here. Minecraft's setupAnim also swings the arms and legs with
        // walking and applies crouching and arm poses.
        head.yRot = state.yRot * DEG_TO_RAD;
        head.xRot = state.xRot * DEG_TO_RAD;
    }
}
