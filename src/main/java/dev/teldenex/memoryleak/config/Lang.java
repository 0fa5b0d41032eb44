/*
 * Picks English or Russian for player-facing text, and supplies the altar ritual messages and the
 * eight lore-book fragments in that language. Every text method goes through resolve, which reads
 * the configured language mode. The ritual messages pass the player, so auto mode can follow that
 * player's client. The book text passes no player, so it is English unless the mode forces
 * Russian.
 */
package dev.teldenex.memoryleak.config;

import net.minecraft.server.level.ServerPlayer;

/**
 * A static holder with a private constructor, so it is never instantiated.
 */
public final class Lang {
    private Lang() {}

    public enum L { EN, RU }

    /**
     * Used where no player is at hand; in auto mode this always yields EN.
     */
    public static L resolve() { return resolve(null); }

    /** In "auto" mode uses the player's client language; falls back to EN without a player. */
    public static L resolve(ServerPlayer player) {
        String mode = MemoryLeakConfig.get().language;
        // A missing setting is treated as auto.
        if (mode == null) mode = "auto";
        // Matching ignores case, and any value other than ru or en, not only auto, takes the
        // player-language path.
        switch (mode.toLowerCase()) {
            case "ru": return L.RU;
            case "en": return L.EN;
            default:
                if (player != null) {
                    try {
                        // Only the prefix is checked, so a code like ru_ru counts as Russian. A
                        // null code, or any Throwable raised while reading it, falls through to
                        // EN.
                        String code = player.clientInformation().language();
                        if (code != null && code.toLowerCase().startsWith("ru")) return L.RU;
                    } catch (Throwable ignored) {}
                }
                return L.EN;
        }
    }

    /**
     * Resolved per player, so in auto mode each recipient gets their own language.
     */
    public static String ritualCooldown(ServerPlayer p) {
        return resolve(p) == L.RU
                ? "Алтарь молчит. Сегодня он уже всё вспомнил."
                : "The altar is silent. It has already remembered today.";
    }

    public static String ritualDone(ServerPlayer p) {
        return resolve(p) == L.RU
                ? "Мир замирает. Пока что."
                : "The world steadies. For now.";
    }

    /**
     * The total of eight is fixed in the text and matches the page array length.
     */
    public static String bookTitle(int part) {
        return resolve() == L.RU ? "Очищение — фрагмент " + part + " из 8"
                : "Cleansing — fragment " + part + " of 8";
    }

    public static String bookPage(int part) {
        // Clamps to 1..8 before converting to a zero-based index: part 0 gives index 0, part 5
        // gives 4, and part 12 gives 7.
        int i = Math.max(1, Math.min(8, part)) - 1;
        return (resolve() == L.RU ? BOOK_RU : BOOK_EN)[i];
    }

    /**
     * Entry i holds fragment i+1. bookPage relies on both arrays having eight entries in the same
     * order.
     */
    private static final String[] BOOK_EN = {
        "The world can still be calmed. Somewhere stands an abandoned altar — these pages were torn from the one who kept it. Find all eight.",
        "The heart of the altar is a single block of crying obsidian. Set it on the ground. Everything else is built on it and around it.",
        "On the crying obsidian, a lodestone; on the lodestone, a block of diamond. The diamond is what you must strike.",
        "Ring the heart with eight blocks of metal or gem: iron, gold, copper, netherite, diamond or emerald. Mix them if you like — only the count of eight matters.",
        "Eight means the four sides and the four corners. One unbroken ring around the heart.",
        "Crown the corner blocks with redstone torches and trail redstone dust between them. Let the circle breathe with red light.",
        "Hold a nether star and strike the diamond. The ground will shake, the light will die, and for a short while terrible things will speak in the dark.",
        "Whatever you hear — do not run, do not break the ring. Wait for the white flash. Afterwards things ease... for a while. The altar goes quiet, but not forever.",
    };

    private static final String[] BOOK_RU = {
        "Мир ещё можно успокоить. Где-то стоит заброшенный алтарь — эти страницы вырваны у того, кто его хранил. Найди все восемь.",
        "Сердце алтаря — один блок плачущего обсидиана. Поставь его на землю. Всё остальное строится на нём и вокруг него.",
        "На плачущем обсидиане — лодстоун; на лодстоуне — блок алмаза. По алмазу и нужно бить.",
        "Окружи сердце восемью блоками металла или самоцвета: железо, золото, медь, незерит, алмаз или изумруд. Можно смешивать — важно лишь число восемь.",
        "Восемь — это четыре стороны и четыре угла. Одно непрерывное кольцо вокруг сердца.",
        "Увенчай угловые блоки красными факелами и протяни между ними красную пыль. Пусть круг дышит красным светом.",
        "Возьми звезду Нижнего мира и ударь по алмазу. Земля содрогнётся, свет умрёт, и ненадолго в темноте заговорят страшные вещи.",
        "Что бы ты ни услышал — не беги, не разрушай кольцо. Дождись белой вспышки. После станет легче... на время. Алтарь затихнет, но не навсегда."
    };
}
