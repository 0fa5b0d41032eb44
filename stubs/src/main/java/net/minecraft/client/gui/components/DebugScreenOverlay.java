// Stand-in for Minecraft's net.minecraft.client.gui.components.DebugScreenOverlay: the F3 screen. Builds the left (game)
// and right (system) columns each frame and draws each through extractLines.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;

public class DebugScreenOverlay {
    private static final String[] FACING = {"south (Towards positive Z)", "west (Towards negative X)",
            "north (Towards negative Z)", "east (Towards positive X)"};

    private final Minecraft minecraft;

    public DebugScreenOverlay(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics) {
        extractLines(graphics, gameInformation(), true);
        extractLines(graphics, systemInformation(), false);
    }

    /**
     * Only a handful of the game column's lines are built here; the real F3 screen's left column
     * also lists frame rate, chunk and entity counts, and more.
     */
    private List<String> gameInformation() {
        List<String> lines = new ArrayList<>();
        lines.add("Minecraft " + minecraft.getVersion() + " (" + minecraft.getVersion() + "/vanilla)");
        LocalPlayer p = minecraft.player;
        if (p != null && minecraft.level != null) {
            BlockPos pos = p.blockPosition();
            lines.add(minecraft.level.dimension().identifier().toString());
            lines.add("");
            lines.add(String.format(Locale.ROOT, "XYZ: %.3f / %.5f / %.3f", p.getX(), p.getY(), p.getZ()));
            lines.add(String.format(Locale.ROOT, "Block: %d %d %d", pos.getX(), pos.getY(), pos.getZ()));
            lines.add(String.format(Locale.ROOT, "Chunk: %d %d %d in %d %d %d", pos.getX() & 15, pos.getY() & 15,
                    pos.getZ() & 15, pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4));
            float yaw = p.getYRot();
            int quarter = Math.floorMod(Math.round(yaw / 90.0F), 4);
            lines.add(String.format(Locale.ROOT, "Facing: %s (%.1f / %.1f)", FACING[quarter], wrap(yaw), p.getXRot()));
            lines.add("Day " + minecraft.level.getDayTime() / 24000L);
        }
        return lines;
    }

    private static float wrap(float degrees) {
        float d = degrees % 360.0F;
        if (d >= 180.0F) d -= 360.0F;
        if (d < -180.0F) d += 360.0F;
        return d;
    }

    /**
     * The real right column also names the CPU model and the graphics renderer, none of which this
     * stub reports.
     */
    private List<String> systemInformation() {
        Runtime rt = Runtime.getRuntime();
        long max = rt.maxMemory() >> 20;
        long total = rt.totalMemory() >> 20;
        long used = total - (rt.freeMemory() >> 20);
        List<String> lines = new ArrayList<>();
        lines.add("Java: " + System.getProperty("java.version"));
        lines.add(String.format(Locale.ROOT, "Mem: %2d%% %03d/%03dMB", used * 100 / Math.max(1, max), used, max));
        lines.add(String.format(Locale.ROOT, "Allocated: %2d%% %03dMB", total * 100 / Math.max(1, max), total));
        lines.add("");
        lines.add("CPU: " + rt.availableProcessors() + "x");
        lines.add("Display: " + minecraft.getWindow().getWidth() + "x" + minecraft.getWindow().getHeight());
        return lines;
    }

    private void extractLines(GuiGraphicsExtractor graphics, List<String> lines, boolean alignLeft) {
        Font font = minecraft.font;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (line == null || line.isEmpty()) continue;
            int w = font.width(line);
            int x = alignLeft ? 2 : graphics.guiWidth() - 2 - w;
            int y = 2 + font.lineHeight * i;
            graphics.fill(x - 1, y - 1, x + w + 1, y + font.lineHeight - 1, 0x90505050);
            graphics.text(font, line, x, y, 0xFFE0E0E0);
        }
    }
}
