/*
 * Swaps the skin PlayerInfo reports for phantom profiles, replacing getSkin's result after vanilla
 * has computed it. A profile counts as a phantom by its name or by a marker property, and the
 * replacement comes from PhantomSkin.get(). Static flags make each dev log line print once per
 * game session: mixin applied, first getSkin call, first phantom hit.
 */
package dev.teldenex.memoryleak.mixin.client;

import dev.teldenex.memoryleak.MemoryLeak;
import dev.teldenex.memoryleak.client.effect.PhantomSkin;

import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.world.entity.player.PlayerSkin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Phantom player skin — for phantom profiles, {@link PlayerInfo#getSkin()} returns the
 * skin from {@code PhantomSkin.get()} when one is available.
 */
@Mixin(PlayerInfo.class)
public class PhantomSkinMixin {

    /**
     * Static, so shared by all PlayerInfo instances and set once.
     */
    private static boolean LOGGED_APPLIED = false;

    @Inject(method = "<init>", at = @At("RETURN"), require = 0)
    private void memoryleak$probe(CallbackInfo ci) {
        if (!LOGGED_APPLIED) {
            LOGGED_APPLIED = true;
            MemoryLeak.devLog(
                "[MemoryLeak] PhantomSkinMixin applied to PlayerInfo.");
        }
    }

    private static boolean LOGGED_BOUND = false;
    private static boolean LOGGED_HIT = false;

    /**
     * Hooked at RETURN, so vanilla's skin is computed first and only replaced when a phantom skin
     * exists.
     */
    @Inject(method = "getSkin", at = @At("RETURN"), cancellable = true, require = 0)
    private void memoryleak$phantomSkin(CallbackInfoReturnable<PlayerSkin> cir) {
        // Any exception leaves vanilla's skin as the result.
        try {
            PlayerInfo self = (PlayerInfo)(Object) this;
            // One-time bind confirmation.
            if (!LOGGED_BOUND) { LOGGED_BOUND = true; MemoryLeak.devLog(
                "[MemoryLeak] PhantomSkinMixin getSkin bound; first call for '" + self.getProfile().name() + "'."); }
            // A profile is a phantom if:
            // a) its name matches PhantomSkin.isPhantom;
            // b) OR it carries the "memoryleak_phantom" property.
            String name = self.getProfile().name();
            // Either test alone is enough.
            boolean phantom = PhantomSkin.isPhantom(name)
                || self.getProfile().properties().containsKey("memoryleak_phantom");
            if (phantom) {
                PlayerSkin s = PhantomSkin.get();
                if (!LOGGED_HIT) { LOGGED_HIT = true; MemoryLeak.devLog(
                    "[MemoryLeak] phantom getSkin intercepted name='" + self.getProfile().name()
                    + "' skinNull=" + (s == null)); }
                // A null phantom skin keeps the normal skin rather than returning null.
                if (s != null) {
                    cir.setReturnValue(s);
                }
            }
        } catch (Throwable ignored) {}
    }
}
