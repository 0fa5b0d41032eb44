package dev.teldenex.memoryleak.mixin;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;
import dev.teldenex.memoryleak.world.IntegrityManager;

import java.util.Random;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Meta-anomaly "голоса разлома": at low integrity mobs' voice pitch is broken so their
 * groans become wrong, warped noises instead of the normal croak. We modify the value
 * returned by {@code getVoicePitch()}, which is used as the pitch of the mob's sounds,
 * so a random pitch here makes every mob sound off.
 *
 * <p>Restricted to {@link Mob}s.
 */
@Mixin(LivingEntity.class)
public abstract class MobVoiceBreakMixin {

    @Unique
    private static final Random memoryleak$rng = new Random();

    @Inject(method = "getVoicePitch()F", at = @At("RETURN"), cancellable = true, require = 0)
    private void memoryleak$breakVoice(CallbackInfoReturnable<Float> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (!(self instanceof Mob)) return; // mobs only
        if (!(self.level() instanceof ServerLevel level)) return;
        try {
            MemoryLeakConfig cfg = MemoryLeakConfig.get();
            if (!cfg.mobVoiceBreak) return;
            if (IntegrityManager.getIntegrity(level.getServer()) > cfg.mobVoiceBreakIntegrity) return;
            // Replace the pitch with a wrong random one so the groan sounds warped.
            int roll = memoryleak$rng.nextInt(10);
            float broken;
            if (roll < 6) broken = 0.10F + memoryleak$rng.nextFloat() * 0.35F;        // low & slow
            else if (roll < 9) broken = 1.6F + memoryleak$rng.nextFloat() * 0.4F;     // high-pitched
            else broken = 0.5F + memoryleak$rng.nextFloat() * 1.4F;                   // random depth
            cir.setReturnValue(broken);
        } catch (Throwable ignored) {
            // not ready → normal pitch
        }
    }
}
