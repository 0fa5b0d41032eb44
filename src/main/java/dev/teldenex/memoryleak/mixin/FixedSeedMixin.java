/*
 * Overrides the value returned by WorldGenSettings.seed with a stored canonical seed whenever any
 * fixed-world option is enabled; require = 0 lets loading continue if the method is absent.
 */
package dev.teldenex.memoryleak.mixin;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;
import dev.teldenex.memoryleak.meta.CanonicalSeed;

import net.minecraft.world.level.levelgen.WorldGenSettings;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * WorldGenSettings.seed → canonical stored seed.
 */
@Mixin(WorldGenSettings.class)
public class FixedSeedMixin {

    @Inject(method = "seed", at = @At("HEAD"), cancellable = true, require = 0)
    private void memoryleak$forceCanonicalSeed(CallbackInfoReturnable<Long> cir) {
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        // Any one of the three flags is enough to activate the override.
        if (!cfg.fixedWorldSeedLock && !cfg.fixedWorld && !cfg.fixedWorldCopy) return;
        Long canon = CanonicalSeed.get();
        // A null canonical seed leaves the original seed untouched.
        if (canon != null) cir.setReturnValue(canon);
    }
}
