package dev.teldenex.memoryleak.mixin.client;

import dev.teldenex.memoryleak.MemoryLeak;
import dev.teldenex.memoryleak.client.effect.DebugScreenCorruptor;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.DebugScreenOverlay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Native F3 (DebugScreenOverlay) corruption — INTERCEPT at extractLines() HEAD.
 *
 * extractLines(GuiGraphicsExtractor, List<String>, boolean alignLeft) receives the debug
 * lines to draw. We corrupt the `lines` list in place so the genuine native panel shows
 * the corrupted text.
 *
 * `require = 0` keeps the game safe if the signature differs in a version: the inject just
 * never applies (no crash, vanilla F3 untouched). A one-time log confirms the hook is live.
 */
@Mixin(DebugScreenOverlay.class)
public abstract class DebugScreenMixin {

    /**
     * Static, so the confirmation logs once per game session, not once per overlay instance.
     */
    private static boolean memoryleak$logged = false;

    @Inject(method = "extractLines", at = @At("HEAD"), require = 0)
    private void memoryleak$corruptDebugLines(GuiGraphicsExtractor graphics,
                                           List<String> lines,
                                           boolean alignLeft,
                                           CallbackInfo ci) {
        // A null or empty list is left untouched and does not trigger the one-time log.
        if (lines == null || lines.isEmpty()) return;
        if (!memoryleak$logged) {
            memoryleak$logged = true;
            MemoryLeak.devLog(
                    "[MemoryLeak] F3 hook OK: DebugScreenOverlay.extractLines intercepted (native corruption).");
        }
        List<String> corrupted = alignLeft
                ? DebugScreenCorruptor.corruptLeft(lines)
                : DebugScreenCorruptor.corruptRight(lines);
        // A null result leaves the lines exactly as vanilla built them.
        if (corrupted == null) return;
        // Replaced in place rather than reassigned, because vanilla keeps drawing from this same
        // list object after the hook returns.
        lines.clear();
        lines.addAll(corrupted);
    }
}
