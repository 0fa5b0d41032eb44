// Stand-in for Minecraft's net.minecraft.client.gui.screens.TitleScreen: the main menu. Singleplayer opens the world
// again (after leaving it), Options is not part of the stand-in (inactive), Quit Game stops the game.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.translatable("narrator.screen.title"));
    }

    @Override
    protected void init() {
        int y = height / 4 + 48;
        // Singleplayer joins the world at once here. Minecraft opens the world selection list
        // instead.
        addRenderableWidget(Button.builder(Component.translatable("menu.singleplayer"),
                b -> minecraft.joinSingleplayer()).bounds(width / 2 - 100, y, 200, 20).build());
        Button options = addRenderableWidget(Button.builder(Component.translatable("menu.options"), b -> { })
                .bounds(width / 2 - 100, y + 72 + 12, 98, 20).build());
        options.active = false;
        addRenderableWidget(Button.builder(Component.translatable("menu.quit"), b -> minecraft.stop())
                .bounds(width / 2 + 2, y + 72 + 12, 98, 20).build());
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // A flat fill stands in for Minecraft's rotating panorama and logo.
        graphics.fill(0, 0, width, height, 0xFF101018);
        graphics.text(font, "Minecraft " + minecraft.getVersion(), 2, height - 10, 0xFFFFFFFF);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }
}
