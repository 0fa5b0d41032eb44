package dev.teldenex.memoryleak.mixin;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;
import dev.teldenex.memoryleak.world.IntegrityManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Surface mobs stop burning at low integrity: {@link Mob#isSunBurnTick()} returns false
 * when the "сущность-свет" meta-effect is active (integrity at/below the configured
 * threshold), so zombies/skeletons no longer fry in the sun. Suppression is automatic
 * below the threshold and disappears when integrity recovers above it.
 *
 * <p>Optional via {@code require = 0} so the RETURN inject degrades safely.
 */
@Mixin(Mob.class)
public abstract class MobSunImmunityMixin {

    @Inject(method = "isSunBurnTick()Z", at = @At("RETURN"), cancellable = true, require = 0)
    private void memoryleak$suppressSunBurn(CallbackInfoReturnable<Boolean> cir) {
        if (!cir.getReturnValueZ()) return; // already not burning
        Mob self = (Mob) (Object) this;
        if (!(self.level() instanceof ServerLevel level)) return;
        try {
            MemoryLeakConfig cfg = MemoryLeakConfig.get();
            if (!cfg.metaEffects || !cfg.mobLightInvasion) return; // toggle off → leave vanilla behavior
            if (IntegrityManager.getIntegrity(level.getServer()) > cfg.mobLightInvasionIntegrity) return;
            cir.setReturnValue(false); // immune to sun while meta-effect is active
        } catch (Throwable ignored) {
            // config/integrity not ready → vanilla burns
        }
    }
}
