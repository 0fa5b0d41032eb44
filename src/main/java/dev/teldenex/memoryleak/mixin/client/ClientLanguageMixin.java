/*
 * Injects at the head of ClientLanguage.getOrDefault; when ModTranslations has the key, its text
 * is returned instead of the loaded language's entry. Keys it lacks fall through to the normal
 * lookup.
 */
package dev.teldenex.memoryleak.mixin.client;

import dev.teldenex.memoryleak.config.ModTranslations;

import net.minecraft.client.resources.language.ClientLanguage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// the mod's item, entity and subtitle names come from ModTranslations (the in-mod language setting wins)
@Mixin(ClientLanguage.class)
public abstract class ClientLanguageMixin {
    /**
     * require = 0 lets the game load without error if the target method is missing; the injection
     * is then simply skipped.
     */
    @Inject(method = "getOrDefault", at = @At("HEAD"), cancellable = true, require = 0)
    private void memoryleak$modTranslation(String key, String fallback, CallbackInfoReturnable<String> cir) {
        // setReturnValue cancels the original method, so the fallback argument is never used for
        // these keys.
        if (ModTranslations.contains(key)) cir.setReturnValue(ModTranslations.get(key));
    }
}
