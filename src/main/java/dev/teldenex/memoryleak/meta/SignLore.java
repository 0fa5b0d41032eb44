package dev.teldenex.memoryleak.meta;

import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Writes cryptic messages onto existing signs — single lines like "DO NOT DIG",
 * "IT IS IN THE WALLS", "THE HEAP REMEMBERS" — or "glitched text" (corrupted
 * characters, redacted blocks, error tags).
 */
public final class SignLore {
    private SignLore() {}

    private static final Random RNG = new Random();

    private static final String[] MESSAGES = {
        "DO NOT DIG", "IT IS IN THE WALLS", "THE HEAP REMEMBERS", "DON'T LOOK BACK",
        "TOO LATE",  "I SEE YOU", "RUN", "HELP ME", "STILL HERE", "GET OUT",
        "GO HOME", "NO WAY OUT", "BEHIND YOU", "TURN IT OFF", "STOP DIGGING",
        "DO NOT SLEEP", "WHO IS WATCHING", "IT KNOWS YOUR NAME", "THE WALLS ARE THIN",
        "COUNT YOUR CHUNKS", "THE COLLECTOR IS COMING", "YOU ARE NOT REAL", "WAKE UP",
        "WE REMEMBER", "YOU LEFT US HERE", "NO ONE IS COMING", "CLOSE THE GAME",
    };

    private static final String[] GLITCH = {
        "\u2588\u2593\u2592\u2591 ERROR \u2591\u2592\u2593\u2588", "0xDEADBEEF", "0xBADF00D",
        "N\u0338U\u0338L\u0338L\u0338", "S\u0337E\u0337G\u0337V\u0337", "\u2593\u2593 CORRUPT \u2593\u2593",
        "###/###", "??? ??? ???", "0x00000000", "\u2588\u2588\u2588\u2588\u2588\u2588",
        "\u2592\u2592 LEAK \u2592\u2592", "java.lang.Void", "OVERFLOW", "fseek() failed",
        "\u2300\u2300\u2300\u2300", "\u2205 \u2205 \u2205", "\u259a\u259e\u259a\u259e",
        "alloc fail", "0xC0FFEE", "stack=\u2593\u2593", "memory_leak()",
    };

    // Combining "zalgo" marks for a few stacked-corruption lines.
    private static final char[] ZALGO = {'\u0300', '\u0301', '\u0302', '\u0303', '\u0316', '\u0317', '\u0489'};

    /**
     * Write lore or glitch text onto an existing sign's front face, and sometimes
     * a glitch line on its back. A third of the time the whole front is glitch
     * text.
     */
    public static void write(ServerLevel level, BlockPos pos) {
        BlockEntity be = level.getBlockEntity(pos);
        if (!(be instanceof SignBlockEntity sign)) return;
        boolean allGlitch = RNG.nextInt(3) == 0;
        int lines = 1 + RNG.nextInt(4);
        int start = RNG.nextInt(Math.max(1, 5 - lines));

        SignText front = new SignText();
        for (int i = 0; i < lines && start + i < 4; i++) {
            String s = (allGlitch || RNG.nextInt(3) == 0)
                    ? GLITCH[RNG.nextInt(GLITCH.length)]
                    : MESSAGES[RNG.nextInt(MESSAGES.length)];
            if (RNG.nextInt(4) == 0) s = zalgo(s);
            front = front.setMessage(start + i, Component.literal(s));
        }
        // Sinister: the front text reads blood-red, or black one time in four.
        front = front.setColor(RNG.nextInt(4) == 0 ? DyeColor.BLACK : DyeColor.RED);
        sign.setText(front, true);

        if (RNG.nextBoolean()) {
            SignText back = new SignText().setMessage(1,
                    Component.literal(GLITCH[RNG.nextInt(GLITCH.length)])).setColor(DyeColor.RED);
            sign.setText(back, false);
        }
        // Push the updated text to clients so it renders immediately.
        BlockState st = level.getBlockState(pos);
        level.sendBlockUpdated(pos, st, st, 3);
    }

    /** Write explicit lines (up to four) in red onto an existing sign. */
    public static void writeText(ServerLevel level, BlockPos pos, List<String> lines) {
        BlockEntity be = level.getBlockEntity(pos);
        if (!(be instanceof SignBlockEntity sign)) return;
        SignText front = new SignText();
        for (int i = 0; i < 4 && i < lines.size(); i++) {
            front = front.setMessage(i, Component.literal(lines.get(i)));
        }
        front = front.setColor(DyeColor.RED);
        sign.setText(front, true);
        BlockState st = level.getBlockState(pos);
        level.sendBlockUpdated(pos, st, st, 3);
    }

    private static String zalgo(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            sb.append(c);
            int n = RNG.nextInt(3);
            for (int k = 0; k < n; k++) sb.append(ZALGO[RNG.nextInt(ZALGO.length)]);
        }
        return sb.toString();
    }

}
