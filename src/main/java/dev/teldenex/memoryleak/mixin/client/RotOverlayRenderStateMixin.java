/*
 * Adds a stored rot-overlay strength to every living-entity render state through the
 * RotOverlayRenderState interface.
 */
package dev.teldenex.memoryleak.mixin.client;

import dev.teldenex.memoryleak.client.render.RotOverlayRenderState;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(LivingEntityRenderState.class)
public class RotOverlayRenderStateMixin implements RotOverlayRenderState {
   @Unique
   private float memoryleak$rotOverlayStrength;

   @Override
   public void memoryleak$setRotOverlayStrength(float strength) {
      // The value is clamped into 0..1, so 1.4 is stored as 1.0 and -0.2 as 0.0.
      this.memoryleak$rotOverlayStrength = Math.max(0.0F, Math.min(1.0F, strength));
   }

   @Override
   public float memoryleak$getRotOverlayStrength() {
      // Returns 0 until a setter call, since that is the float field's default.
      return this.memoryleak$rotOverlayStrength;
   }
}
