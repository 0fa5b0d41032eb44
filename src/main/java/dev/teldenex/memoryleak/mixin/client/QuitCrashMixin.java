/*
 * Changes the quit button on the pause and title menus once the fake-crash option is on and client
 * integrity is at or below its threshold. After the screen builds its widgets, the handler finds
 * the first button whose label matches a quit, return-to-menu or disconnect label. Depending on a
 * random roll, it either disables that button and relabels it, or swaps it for a look-alike button
 * that opens FakeCrashScreen. Any error is swallowed, so the menu still opens normally.
 */
package dev.teldenex.memoryleak.mixin.client;

import dev.teldenex.memoryleak.client.MemoryLeakClient;
import dev.teldenex.memoryleak.client.effect.FakeCrashScreen;
import dev.teldenex.memoryleak.config.MemoryLeakConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// quit buttons either refuse to work (chance) or open a fake crash screen
@Mixin({PauseScreen.class, TitleScreen.class})
public abstract class QuitCrashMixin extends Screen {
    protected QuitCrashMixin(Component title) {
        super(title);
    }

    // Runs at the end of init, after the vanilla buttons exist; require = 0 lets the mixin load
    // even if this target is not found.
    @Inject(method = "init", at = @At("TAIL"), require = 0)
    private void memoryleak$quitCrash(CallbackInfo ci) {
        // Everything is wrapped so a failure here leaves the untouched vanilla menu in place
        // instead of breaking screen setup.
        try {
            MemoryLeakConfig cfg = MemoryLeakConfig.get();
            if (!cfg.quitFakeCrash) return;
            // Example: with a threshold of 40, an integrity of 40 still passes, while 40.5 leaves
            // the menu alone.
            if (MemoryLeakClient.integrity > cfg.quitFakeCrashIntegrity) return;

            // The cast through Object is needed because, at compile time, the mixin class is not
            // related to TitleScreen.
            boolean title = (Object) this instanceof TitleScreen;
            String[] keys = title
                    ? new String[]{"menu.quit"}
                    : new String[]{"menu.returnToMenu", "menu.disconnect"};

            Button quit = null;
            // Buttons are matched by their shown text against each key translated into the current
            // language, so a relabelled button is not found; the first match wins.
            for (GuiEventListener child : children()) {
                if (child instanceof Button b) {
                    String label = b.getMessage().getString();
                    for (String k : keys) {
                        if (label.equals(Component.translatable(k).getString())) {
                            quit = b;
                            break;
                        }
                    }
                    if (quit != null) break;
                }
            }
            if (quit == null) return;

            // Math.random() returns a value in [0, 1), so a chance of 0 never disables the button
            // and a chance of 1 always does.
            if (Math.random() < cfg.quitInactiveChance) {         // does not release
                quit.active = false;
                try {
                    quit.setMessage(Component.literal("\u2588\u2588\u2588\u2588 \u2014 will not release"));
                } catch (Throwable ignored) {
                }
                return;
            }

            // Position, size and label are read before removal so the replacement sits exactly
            // where the original was.
            int x = quit.getX();
            int y = quit.getY();
            int w = quit.getWidth();
            int h = quit.getHeight();
            Component msg = quit.getMessage();
            // Only the title screen's replacement passes true to FakeCrashScreen; the pause-screen
            // buttons pass false.
            final boolean realExit = title;          // title "Quit" exits the real game
            removeWidget(quit);
            Button replacement = Button.builder(msg, btn -> Minecraft.getInstance().setScreen(
                            new FakeCrashScreen(
                                    FakeCrashScreen.heapHoldReport(),
                                    realExit)))
                    .bounds(x, y, w, h)
                    .build();
            addRenderableWidget(replacement);
        } catch (Throwable ignored) {
        }
    }
}
