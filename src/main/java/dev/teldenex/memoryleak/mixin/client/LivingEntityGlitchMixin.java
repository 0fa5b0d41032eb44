/*
 * Changes how living entities are drawn on the client as MemoryLeakClient.integrity falls. Each
 * renderer gets an extra RotMobOverlayLayer when it is built. After vanilla fills a render state
 * each frame, this code sets that layer's strength for mobs below integrity 40. Below 55 it also
 * bends scale, rotation and flags in the state, through random per-frame glitches and a smooth
 * sine twist. Both grow with a factor t that rises from 0 to 1 as integrity drops to 0.
 */
package dev.teldenex.memoryleak.mixin.client;

import dev.teldenex.memoryleak.client.MemoryLeakClient;
import dev.teldenex.memoryleak.client.render.RotMobOverlayLayer;
import dev.teldenex.memoryleak.client.render.RotOverlayRenderState;
import dev.teldenex.memoryleak.config.MemoryLeakConfig;

import java.util.Random;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Entity rendering manipulation:
 * - Mob rot overlay strength
 * - Model distortion at low integrity
 */
@Mixin(LivingEntityRenderer.class)
public abstract class LivingEntityGlitchMixin {

    @Shadow
    protected abstract boolean addLayer(RenderLayer<?, ?> layer);

    /**
     * Runs once per renderer instance, so each renderer carries exactly one rot layer.
     */
    @Inject(method = "<init>", at = @At("TAIL"))
    private void memoryleak$addRotSkinLayer(CallbackInfo ci) {
        // Add the rot overlay layer directly via addLayer()
        addLayer(new RotMobOverlayLayer(
                (RenderLayerParent)(Object)this));
    }

    @Unique private static final Random memoryleak$rng = new Random();
    /**
     * Shared across all entities and overwritten on every call; it is only read straight after
     * being set.
     */
    @Unique private static float memoryleak$twistPhase = 0f;

    @Inject(
        method = "extractRenderState(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;F)V",
        at = @At("TAIL"),
        require = 0
    )
    private void memoryleak$glitchMob(LivingEntity entity,
                                       LivingEntityRenderState state,
                                       float partialTick,
                                       CallbackInfo ci) {
        // Set rot overlay strength via RotOverlayRenderState interface
        ((RotOverlayRenderState) state)
                .memoryleak$setRotOverlayStrength(0f);

        // Strength was reset to 0 just above, so non-mobs, a disabled mobRot and integrity of 40
        // or more always end with no rot overlay.
        float integ = MemoryLeakClient.integrity;
        MemoryLeakConfig cfg = MemoryLeakConfig.get();

        if (entity instanceof Mob && cfg.mobRot && integ < 40f) {
            // Linear ramp, e.g. integrity 10 gives (40 - 10) / 40 = 0.75.
            float rotStrength = Math.min(1f, (40f - integ) / 40f);
            ((RotOverlayRenderState) state)
                    .memoryleak$setRotOverlayStrength(rotStrength);
        }

        if (integ >= 55f) return; // no model distortion above 55
        // Example: integrity 22 gives t = 33 / 55 = 0.6.
        float t = Math.min(1f, (55f - integ) / 55f); // 0 at integ=55, 1 at integ=0

        // Occasional corruption glitches — red overlay, weird scale/rotation, sometimes invisible
        if (cfg.mobTextureGlitch && memoryleak$rng.nextFloat() <= 0.12f + 0.55f * t) {
            // Glitch chance per frame is 0.12 + 0.55t (0.45 at t = 0.6); inside it, red tint has
            // chance 0.45t.
            if (memoryleak$rng.nextFloat() < 0.45f * t) {
                state.hasRedOverlay = true; // "красные текстуры"
            }
            // Scale factor lies in 1 ± 0.3t, i.e. 0.7 to 1.3 at t = 1.
            float s = 1f + (memoryleak$rng.nextFloat() - 0.5f) * 0.6f * t;
            state.scale *= s;
            // Yaw shifts up to ±35t degrees and pitch up to ±17.5t.
            state.yRot += (memoryleak$rng.nextFloat() - 0.5f) * 70f * t;
            state.xRot += (memoryleak$rng.nextFloat() - 0.5f) * 35f * t;
            // Rare flags: invisible with chance 0.06t, upside down with 0.04t.
            if (memoryleak$rng.nextFloat() < 0.06f * t) state.isInvisibleToPlayer = true; // "пропадают"
            if (memoryleak$rng.nextFloat() < 0.04f * t) state.isUpsideDown = true;
        }

        // Subtle model distortion that grows as integrity drops
        if (cfg.mobModelTwist) {
            // Advances 0.18 radians per tick; partialTick keeps the motion smooth between ticks.
            memoryleak$twistPhase = (entity.tickCount + partialTick) * 0.18f;
            // The entity id offsets the phase so nearby mobs do not twist in unison.
            float phase = memoryleak$twistPhase + entity.getId() * 0.7f;
            state.xRot += (float) Math.sin(phase) * 22f * t;
            state.yRot += (float) Math.cos(phase * 0.6f) * 18f * t;
            // Amplitudes: pitch ±22t, yaw ±18t degrees, scale ±22% at t = 1.
            state.scale *= 1f + 0.22f * t * (float) Math.sin(phase * 1.3f);
        }
    }
}
