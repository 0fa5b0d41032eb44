/*
 * Draws a flat textured quad just above the top face of each block that has a rot stage, during
 * the level render pass after translucent features. Callers report stages through setStage, keyed
 * by packed block position, and each report stamps the current game time. The render pass drops
 * entries that were not reported again within STALE_AFTER_TICKS, or whose block is now air or
 * liquid. The stage map belongs to one client level and is emptied when the level changes or on
 * clear.
 */
package dev.teldenex.memoryleak.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.teldenex.memoryleak.MemoryLeak;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Renders visual rot surfaces.
 *
 * <p>Stages are set from outside via {@link #setStage(long, int)}. This class
 * only draws a cutout quad slightly above the top face of each staged block.</p>
 */
@Environment(EnvType.CLIENT)
public final class RotSurfaceRenderer {

    /**
     * The index is the stage minus one, so valid stages run from 1 to 4, and the array length sets
     * the upper bound checked in setStage.
     */
    private static final Identifier[] TEXTURES = {
        MemoryLeak.id("textures/block/rot_surface_1.png"),
        MemoryLeak.id("textures/block/rot_surface_2.png"),
        MemoryLeak.id("textures/block/rot_surface_3.png"),
        MemoryLeak.id("textures/block/rot_surface_4.png"),
    };

    /**
     * Keys are packed block positions, decoded with BlockPos.of when drawing. Each value holds the
     * stage and the game tick of its last report.
     */
    private static final Map<Long, SurfaceState> STAGES = new HashMap<>();
    private static ClientLevel boundLevel;

    /**
     * This is compared against a squared distance to the block centre, so surfaces within 34
     * blocks are drawn without taking a square root per entry.
     */
    private static final double RENDER_DISTANCE_SQR = 34.0 * 34.0;
    private static final int MAX_VISIBLE_SURFACES = 48;

    /** At 20 TPS this is 15 seconds. */
    private static final long STALE_AFTER_TICKS = 300L;

    /** Small lift above the top face to avoid Z-fighting. */
    private static final float SURFACE_EPSILON = 0.0015F;

    private RotSurfaceRenderer() {}

    public static void register() {
        LevelRenderEvents.AFTER_TRANSLUCENT_FEATURES.register(RotSurfaceRenderer::render);
    }

    /**
     * Clears all stages when a different level instance arrives, so positions from the previous
     * level are not drawn in the new one. A call with the same level does nothing.
     */
    public static void bindToLevel(ClientLevel level) {
        if (boundLevel != level) {
            STAGES.clear();
            boundLevel = level;
        }
    }

    /**
     * A stage outside 1..TEXTURES.length removes the entry, so 0 or 5 clears it. Calling again
     * with a valid stage refreshes the timestamp, which is what keeps an entry past the stale
     * check. With no client level, the call is ignored.
     */
    public static void setStage(long packedPos, int stage) {
        if (stage < 1 || stage > TEXTURES.length) {
            STAGES.remove(packedPos);
            return;
        }

        ClientLevel level = Minecraft.getInstance().level;
        if (level != null) {
            STAGES.put(packedPos, new SurfaceState(stage, level.getGameTime()));
        }
    }

    public static void clear() {
        STAGES.clear();
        boundLevel = null;
    }

    private static void render(LevelRenderContext context) {
        Minecraft client = Minecraft.getInstance();
        ClientLevel level = client.level;
        if (level == null) return;

        // Binding on every frame catches level switches without needing a separate hook.
        bindToLevel(level);
        if (STAGES.isEmpty()) return;

        Vec3 camera = context.levelState().cameraRenderState.pos;
        PoseStack poseStack = context.poseStack();
        poseStack.pushPose();
        // Moves into world coordinates so vertices can use raw block positions. The finally block
        // pops the pose even if drawing throws.
        poseStack.translate(-camera.x, -camera.y, -camera.z);

        try {
            int rendered = 0;
            long now = level.getGameTime();

            Iterator<Map.Entry<Long, SurfaceState>> iterator = STAGES.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Long, SurfaceState> entry = iterator.next();
                SurfaceState visual = entry.getValue();
                BlockPos pos = BlockPos.of(entry.getKey());
                BlockState state = level.getBlockState(pos);

                // Pruning happens before the distance and cap checks, so it also covers far
                // entries. For example, an entry stamped at tick 1000 is removed once the game
                // time passes 1300.
                if (now - visual.lastConfirmedTick > STALE_AFTER_TICKS
                    || state.isAir()
                    || state.liquid()) {
                    iterator.remove();
                    continue;
                }

                if (distanceSqr(camera, pos) > RENDER_DISTANCE_SQR) continue;
                // This uses continue, not break, so later entries still get pruned. Only in-range
                // entries advance the counter, so the 49th and later in-range surfaces are skipped
                // for this frame.
                if (rendered++ >= MAX_VISIBLE_SURFACES) continue;

                renderTopFace(context, poseStack, pos, visual.stage);
            }
        } finally {
            poseStack.popPose();
        }
    }

    private static void renderTopFace(LevelRenderContext context, PoseStack poseStack, BlockPos pos, int stage) {
        VertexConsumer vertices = context.bufferSource().getBuffer(
            RenderTypes.entityCutoutZOffset(TEXTURES[stage - 1], false));

        float x = pos.getX();
        float y = pos.getY() + 1.0F + SURFACE_EPSILON;
        float z = pos.getZ();
        // Packed light with block and sky light both at 15, so the quad shows at full brightness
        // whatever the local lighting.
        int light = 0xF000F0;

        PoseStack.Pose pose = poseStack.last();
        // The four corners go around the top face with UVs from 0 to 1, so one full copy of the
        // texture covers the block.
        vertex(vertices, pose, x, y, z + 1.0F, 0.0F, 1.0F, light);
        vertex(vertices, pose, x + 1.0F, y, z + 1.0F, 1.0F, 1.0F, light);
        vertex(vertices, pose, x + 1.0F, y, z, 1.0F, 0.0F, light);
        vertex(vertices, pose, x, y, z, 0.0F, 0.0F, light);
    }

    private static void vertex(
        VertexConsumer vertices,
        PoseStack.Pose pose,
        float x,
        float y,
        float z,
        float u,
        float v,
        int light) {
        vertices.addVertex(pose, x, y, z)
            .setColor(255, 255, 255, 255)
            .setUv(u, v)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(light)
            .setNormal(pose, 0.0F, 1.0F, 0.0F);
    }

    /**
     * Measured from the block centre. A block at (0,0,0) with the camera at (0.5,0.5,34.5) gives
     * exactly 34², which is still drawn because the check uses strictly greater.
     */
    private static double distanceSqr(Vec3 camera, BlockPos pos) {
        double dx = pos.getX() + 0.5 - camera.x;
        double dy = pos.getY() + 0.5 - camera.y;
        double dz = pos.getZ() + 0.5 - camera.z;
        return dx * dx + dy * dy + dz * dz;
    }

    private record SurfaceState(int stage, long lastConfirmedTick) {}
}
