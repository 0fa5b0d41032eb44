// Stand-in for Minecraft's net.minecraft.client.gui.screens.debug.GameModeSwitcherScreen: the F3+F4 game mode picker.
// One slot per mode; pressing a slot switches the player's mode on the integrated server and closes the picker.
package net.minecraft.client.gui.screens.debug;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameType;

public class GameModeSwitcherScreen extends Screen {
    private static final GameType[] ORDER = {GameType.CREATIVE, GameType.SURVIVAL, GameType.ADVENTURE, GameType.SPECTATOR};
    private static final int SLOT = 26;

    public GameModeSwitcherScreen() {
        super(Component.literal("Game Mode Switcher"));
    }

    @Override
    protected void init() {
        int x = width / 2 - ORDER.length * (SLOT + 5) / 2;
        for (GameType mode : ORDER) {
            addRenderableWidget(new Slot(mode, x, height / 2 - 31));
            x += SLOT + 5;
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        GameType current = minecraft.getCurrentGameMode();
        String name = name(current);
        graphics.fill(width / 2 - 62, height / 2 - 58, width / 2 + 62, height / 2 + 18, 0xC0101010);
        graphics.text(font, name, (width - font.width(name)) / 2, height / 2 - 51, 0xFFFFFFFF);
        for (var r : renderables) r.extractRenderState(graphics, mouseX, mouseY, partialTick);
        String hint = Component.translatable("debug.gamemodes.select_next").getString().replace("%s", "[ F4 ]");
        graphics.text(font, hint, (width - font.width(hint)) / 2, height / 2 + 5, 0xFFFFFFFF);
    }

    private static String name(GameType mode) {
        return Component.translatable("gameMode." + mode.name().toLowerCase()).getString();
    }

    private final class Slot extends AbstractWidget {
        private final GameType mode;

        Slot(GameType mode, int x, int y) {
            super(x, y, SLOT, SLOT, Component.translatable("gameMode." + mode.name().toLowerCase()));
            this.mode = mode;
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            boolean current = mode == minecraft.getCurrentGameMode();
            // Each slot is a plain square here, lit when its mode is the current one. Minecraft
            // draws an item icon for each mode.
            graphics.fill(getX(), getY(), getX() + width, getY() + height, current ? 0xFFFFFFFF : 0xFF404040);
        }

        @Override
        public void onClick(MouseButtonEvent event, boolean doubleClick) {
            // The mode is switched directly here. Minecraft sends a gamemode command through the
            // player's connection when F3 is released over the chosen slot.
            minecraft.switchGameMode(mode);
            minecraft.setScreen(null);
        }
    }
}
