// Stand-in for Minecraft's net.minecraft.client.gui.Gui: the in-game HUD (a health line), the player list while it is
// shown (name, face and skin texture of each), and the F3 debug screen while options.renderDebug is on.
package net.minecraft.client.gui;

import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public class Gui {
    private final Minecraft minecraft;
    private final DebugScreenOverlay debugOverlay;
    private boolean tabListShown;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.debugOverlay = new DebugScreenOverlay(minecraft);
    }

    public DebugScreenOverlay getDebugOverlay() {
        return debugOverlay;
    }

    public void setTabListShown(boolean shown) {
        this.tabListShown = shown;
    }

    public boolean isTabListShown() {
        return tabListShown;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        LocalPlayer player = minecraft.player;
        if (player == null || minecraft.level == null) return;
        Font font = minecraft.font;
        // The health line is drawn as text here, whereas the real in-game HUD shows health as rows
        // of heart icons.
        String health = String.format(Locale.ROOT, "Health: %.1f / %.1f", player.getHealth(), player.getMaxHealth());
        graphics.text(font, health, graphics.guiWidth() / 2 - 91, graphics.guiHeight() - 39, 0xFFFF5555);
        if (minecraft.options.renderDebug) debugOverlay.extractRenderState(graphics);
        if (tabListShown && minecraft.getConnection() != null) {
            int y = 10;
            for (PlayerInfo info : minecraft.getConnection().getListedOnlinePlayers()) {
                Identifier skin = info.getSkin().body().texturePath();
                String line = info.getProfile().name() + " [skin " + skin + "]";
                graphics.fill(graphics.guiWidth() / 2 - 100, y, graphics.guiWidth() / 2 + 100, y + 9, 0x80000000);
                // the player's face, from the skin texture
                graphics.blit(RenderPipelines.GUI_TEXTURED, skin, graphics.guiWidth() / 2 - 108, y, 8, 8, 8, 8, 8, 8, 64, 64);
                graphics.text(font, line, graphics.guiWidth() / 2 - 98, y, 0xFFFFFFFF);
                y += 9;
            }
        }
    }
}
