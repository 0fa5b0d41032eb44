// Stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer: runs one frame in the host's order. In a world:
// camera, view bob (bobView), sky disc, living entities within 64 blocks through their renderers (extract, submit),
// particles, Fabric's AFTER_TRANSLUCENT_FEATURES; then the GUI (HUD, screen, loading overlay) into a new
// GuiGraphicsExtractor. Owns the particle engine (tick() ages particles, call it each client tick).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class GameRenderer {
    private static final double ENTITY_RENDER_RANGE = 64.0;
    private static final int DAY_SKY = 0x78A7FF;
    private final Minecraft minecraft;
    private final SkyRenderer skyRenderer = new SkyRenderer();
    private final ParticleEngine particleEngine;
    private final EntityRendererProvider.Context rendererContext = new EntityRendererProvider.Context();
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();
    private SubmitNodeCollector lastSubmits = new SubmitNodeCollector();
    private MultiBufferSource.BufferSource lastBuffers = new MultiBufferSource.BufferSource();
    private Map<String, Integer> lastParticles = Map.of();
    /** The sky disc colour of the last frame, null when it drew no sky. */
    private Integer lastSkyColor;
    private Vec3 lastPlayerPos;
    private float walkDist;
    private int frames;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.particleEngine = new ParticleEngine(minecraft);
    }

    /** One client tick of the renderer's own state (particles). */
    public void tick() {
        particleEngine.tick();
    }

    public void render(DeltaTracker deltaTracker, boolean renderLevel) {
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        frames++;
        lastSubmits = new SubmitNodeCollector();
        lastBuffers = new MultiBufferSource.BufferSource();
        lastSkyColor = null;
        lastParticles = Map.of();
        if (renderLevel && minecraft.level != null && minecraft.player != null) {
            renderLevel(minecraft.level, minecraft.player, partialTick);
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(minecraft);
        int mouseX = (int) minecraft.mouseHandler.getScaledXPos(minecraft.getWindow());
        int mouseY = (int) minecraft.mouseHandler.getScaledYPos(minecraft.getWindow());
        if (minecraft.level != null) minecraft.gui.extractRenderState(graphics, deltaTracker);
        if (minecraft.screen != null) minecraft.screen.extractRenderState(graphics, mouseX, mouseY, partialTick);
        if (minecraft.getOverlay() != null) minecraft.getOverlay().extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    private void renderLevel(ClientLevel level, LocalPlayer player, float partialTick) {
        LevelRenderState levelState = new LevelRenderState();
        levelState.gameTime = level.getGameTime();
        CameraRenderState camera = levelState.cameraRenderState;
        camera.pos = player.getEyePosition();
        camera.yRot = player.getYRot();
        camera.xRot = player.getXRot();
        Vec3 pos = player.position();
        // Step and bob are measured from the position change between frames here, so they grow
        // with the frame rate. Minecraft reads the player's per-tick walk distance and bob,
        // interpolated by partialTick.
        float step = 0.0F;
        if (lastPlayerPos != null) {
            double dx = pos.x - lastPlayerPos.x;
            double dz = pos.z - lastPlayerPos.z;
            step = (float) Math.min(1.0, Math.sqrt(dx * dx + dz * dz));
        }
        lastPlayerPos = pos;
        walkDist += step * 0.6F;
        camera.walkDist = walkDist;
        camera.bobSpeed = Math.min(0.1F, step);

        PoseStack poseStack = new PoseStack();
        bobView(camera, poseStack);

        if (Level.OVERWORLD.equals(level.dimension())) {
            // One fixed blue is scaled by time of day. Minecraft takes the sky colour from the
            // biome at the camera and blends in weather and sunset.
            levelState.skyColor = skyColor(level.getDayTime());
            skyRenderer.renderSkyDisc(levelState.skyColor);
            lastSkyColor = skyRenderer.lastDiscColor();
        }

        for (Entity entity : level.entitiesForRendering()) {
            // Only living entities are drawn here. Minecraft also renders items, projectiles,
            // vehicles and other non-living entities.
            if (!(entity instanceof LivingEntity) || !entity.isAlive() || entity.getUUID().equals(player.getUUID())) continue;
            // This is a fixed 64-block sphere with no frustum test. Minecraft culls per entity by
            // view distance and by frustum.
            if (entity.distanceToSqr(camera.pos.x, camera.pos.y, camera.pos.z) > ENTITY_RENDER_RANGE * ENTITY_RENDER_RANGE) continue;
            submitEntity(entity, camera, poseStack, partialTick);
        }

        lastParticles = particleEngine.extract();

        LevelRenderEvents.AFTER_TRANSLUCENT_FEATURES.invoker()
                .afterTranslucentFeatures(new Context(levelState, poseStack, lastBuffers));
        if (poseStack.depth() != 0) throw new IllegalStateException("Pose stack not empty after the level render event");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void submitEntity(Entity entity, CameraRenderState camera, PoseStack poseStack, float partialTick) {
        EntityRenderer renderer;
        if (renderers.containsKey(entity.getType())) {
            renderer = renderers.get(entity.getType());
        } else {
            renderer = EntityRenderers.create(entity, rendererContext);
            renderers.put(entity.getType(), renderer);
        }
        if (renderer == null) return;
        EntityRenderState state = renderer.createRenderState(entity, partialTick);
        poseStack.pushPose();
        poseStack.translate(state.x - camera.pos.x, state.y - camera.pos.y, state.z - camera.pos.z);
        renderer.submit(state, poseStack, lastSubmits, camera);
        poseStack.popPose();
        if (poseStack.depth() != 0) throw new IllegalStateException("Pose stack not empty after rendering " + entity);
    }

    /** The camera sways with the player's steps. */
    private void bobView(CameraRenderState camera, PoseStack poseStack) {
        float phase = camera.walkDist * (float) Math.PI;
        float bob = camera.bobSpeed;
        poseStack.translate(Math.sin(phase) * bob * 0.5F, -Math.abs(Math.cos(phase) * bob), 0.0);
        // Minecraft also tilts the camera about X by abs(cos(phase - 0.2) * bob) * 5 degrees. That
        // step is absent here.
        poseStack.mulPose(Axis.ZP.rotationDegrees((float) Math.sin(phase) * bob * 3.0F));
    }

    /** Day sky blue scaled by the sun's height: full at noon (6000), dark from dusk to dawn. */
    private static int skyColor(long dayTime) {
        double dayFraction = Math.floorMod(dayTime, 24000L) / 24000.0 - 0.25;
        double light = Math.max(0.0, Math.min(1.0, Math.cos(dayFraction * 2.0 * Math.PI) * 2.0 + 0.5));
        int r = (int) (((DAY_SKY >> 16) & 0xFF) * light);
        int g = (int) (((DAY_SKY >> 8) & 0xFF) * light);
        int b = (int) ((DAY_SKY & 0xFF) * light);
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    public ParticleEngine getParticleEngine() {
        return particleEngine;
    }

    public SkyRenderer getSkyRenderer() {
        return skyRenderer;
    }

    /** The models submitted in the last frame. */
    public SubmitNodeCollector lastSubmits() {
        return lastSubmits;
    }

    /** Vertices per render type drawn by level render events in the last frame. */
    public Map<String, Integer> lastVertexCounts() {
        return lastBuffers.vertexCounts();
    }

    public Integer lastSkyColor() {
        return lastSkyColor;
    }

    /** Particles per layer drawn in the last frame. */
    public Map<String, Integer> lastParticles() {
        return lastParticles;
    }

    public int frames() {
        return frames;
    }

    private record Context(LevelRenderState levelState, PoseStack poseStack, MultiBufferSource bufferSource)
            implements LevelRenderContext {}
}
