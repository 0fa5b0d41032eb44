// Stand-in for Minecraft's net.minecraft.client.gui.screens.PauseScreen: the game menu (Escape in a world). Options is
// not part of the stand-in (inactive); leaving saves and stops the integrated server and goes to the title screen.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Unlike Minecraft's pause menu, which also has buttons such as Advancements, Statistics and Open
 * to LAN, this stub builds only Back to Game, Options and the leave button.
 */
public class PauseScreen extends Screen {
    private final boolean showPauseMenu;

    public PauseScreen(boolean showPauseMenu) {
        super(showPauseMenu ? Component.translatable("menu.game") : Component.translatable("menu.paused"));
        this.showPauseMenu = showPauseMenu;
    }

    @Override
    protected void init() {
        if (!showPauseMenu) return;
        int y = height / 4 + 8;
        addRenderableWidget(Button.builder(Component.translatable("menu.returnToGame"), b -> minecraft.setScreen(null))
                .bounds(width / 2 - 102, y, 204, 20).build());
        Button options = addRenderableWidget(Button.builder(Component.translatable("menu.options"), b -> { })
                .bounds(width / 2 - 102, y + 96, 98, 20).build());
        options.active = false;
        Component leave = Component.translatable(minecraft.isLocalServer() ? "menu.returnToMenu" : "menu.disconnect");
        addRenderableWidget(Button.builder(leave, b -> {
            b.active = false;
            minecraft.disconnect(new TitleScreen(), false);
        }).bounds(width / 2 - 102, y + 120, 204, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0x80101010);
        graphics.text(font, title.getString(), (width - font.width(title.getString())) / 2, showPauseMenu ? 40 : 10,
                0xFFFFFFFF);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }
}
