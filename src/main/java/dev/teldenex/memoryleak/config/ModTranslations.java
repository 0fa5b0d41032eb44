/*
 * Supplies the mod's built-in display strings for item, entity, subtitle and whisper keys in
 * English or Russian. Two static maps are filled once by the static initializer and only read
 * afterwards. Each `get` call first asks `resolve` for the effective language, which reads the
 * current config and the shared `clientLanguageCode` field, then looks the key up in the Russian
 * map with English as fallback. `contains` answers membership from the English map alone, so a key
 * counts as known exactly when it has an English entry.
 */
package dev.teldenex.memoryleak.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Built-in EN + RU strings for the mod's custom namespaces (subtitles, whispers, item names).
 *
 * <p>Which map is used is decided by {@link #resolve()}: the in-mod {@link MemoryLeakConfig#language}
 * setting wins when it names a specific language ("ru" or "en"); otherwise the client's language
 * code decides. English is always the fallback.
 */
public final class ModTranslations {
    /**
     * Every member is static, so the private constructor keeps the class from being instantiated.
     */
    private ModTranslations() {}

    /**
     * The two languages `resolve` can return; `get` only branches on `RU`, so any other value
     * reads the English map directly.
     */
    public enum L { EN, RU }

    /** The client's vanilla language code; defaults to {@code "en_us"}. */
    public static volatile String clientLanguageCode = "en_us";

    /**
     * English table, keyed by the full translation key; it is the fallback for every lookup and
     * the only map `contains` checks.
     */
    private static final Map<String, String> EN = new HashMap<>();
    /**
     * Russian table; a key missing here is not an error, because `get` falls through to the
     * English map.
     */
    private static final Map<String, String> RU = new HashMap<>();

    /** Effective language: the in-mod setting if specific, else the client's language, else EN. */
    public static L resolve() {
        // The config is read on every call rather than cached, so a changed language setting takes
        // effect on the next lookup without a reload.
        String mode = MemoryLeakConfig.get().language;
        // A null setting is treated the same as "auto", so `toLowerCase` below is never called on
        // null.
        if (mode == null) mode = "auto";
        // The comparison is case-insensitive, so "RU" or "En" select a language just like "ru" and
        // "en".
        switch (mode.toLowerCase()) {
            case "ru": return L.RU;
            case "en": return L.EN;
            default: // "auto" and anything unrecognized: follow the client's language
                String code = clientLanguageCode;
                // Only the prefix matters: "ru_ru" gives `RU`, while "en_us", "de_de", an empty
                // string or a null code all give `EN`.
                return (code != null && code.toLowerCase().startsWith("ru")) ? L.RU : L.EN;
        }
    }

    /** True if {@code key} has a built-in string. */
    public static boolean contains(String key) {
        // A null key returns false instead of reaching the map lookup; checking only `EN` matches
        // `get`, which can always fall back to English for such a key.
        return key != null && EN.containsKey(key);
    }

    /** Built-in string for {@code key} in the effective language, falling back to EN, else {@code null}. */
    public static String get(String key) {
        // Returns before `resolve` is called, so a null key never touches the config.
        if (key == null) return null;
        // Language is resolved per lookup; with the setting "auto" and client code "ru_ru", this
        // branch is taken and the Russian map is tried first.
        if (resolve() == L.RU) {
            String v = RU.get(key);
            // A null here means no Russian entry, and control drops to the English lookup rather
            // than returning null.
            if (v != null) return v;
        }
        // Yields null for a key found in neither map, which callers can detect the same way as a
        // false from `contains`.
        return EN.get(key);
    }

    static {
        // --- item, item group and entity names ---
        EN.put("itemGroup.memoryleak.main", "Memory Leak");
        // Keys follow the `item.memoryleak.<name>` form; a new item needs an entry here for
        // `contains` to report it, with a Russian entry optional.
        EN.put("item.memoryleak.infected_residue", "Infected Residue");
        EN.put("item.memoryleak.infected_diamond", "Infected Diamond");
        EN.put("item.memoryleak.memory_core", "Memory Core");
        EN.put("item.memoryleak.plague_stone_light", "Plague Stone Light");
        // Entity names use the `entity.memoryleak.<name>` form and are stored alongside items in
        // the same flat map.
        EN.put("entity.memoryleak.ghost", "Ghost");
        EN.put("entity.memoryleak.null", "Null");
        EN.put("entity.memoryleak.daemon", "Daemon");

        // --- ambient subtitles ---
        EN.put("subtitles.memoryleak.ambient.tape_hiss", "Old tape hisses");
        EN.put("subtitles.memoryleak.ambient.finger_drag", "Something drags across a speaker");
        EN.put("subtitles.memoryleak.ambient.distant_bells", "Distant bells");
        EN.put("subtitles.memoryleak.ambient.phantom_rain", "Rain that isn't there");

        // --- block rot ---
        EN.put("subtitles.memoryleak.rot.stone", "Stone cracks");
        EN.put("subtitles.memoryleak.rot.wood", "Wood splinters");
        EN.put("subtitles.memoryleak.rot.glass", "Glass fractures");
        EN.put("subtitles.memoryleak.rot.metal", "Metal groans");
        EN.put("subtitles.memoryleak.ritual.heartbeat", "A heartbeat rises from the altar");

        // --- structure / ritual sounds ---
        EN.put("subtitles.memoryleak.structure.scrape", "Something drags across stone");
        EN.put("subtitles.memoryleak.structure.ritual_echo", "A ritual echo lingers");

        // --- distorted sounds ---
        EN.put("subtitles.memoryleak.distorted.whisper", "A whisper");
        EN.put("subtitles.memoryleak.distorted.breath", "Something breathes");
        EN.put("subtitles.memoryleak.distorted.tap", "Tapping from inside");

        // --- ghost sounds ---
        EN.put("subtitles.memoryleak.ghost.step", "Wet footsteps");
        EN.put("subtitles.memoryleak.ghost.sigh", "A long sigh");
        EN.put("subtitles.memoryleak.ghost.point", "A faint chime");
        EN.put("subtitles.memoryleak.ghost.vanish", "A book snaps shut");

        // --- glitch events ---
        EN.put("subtitles.memoryleak.glitch.hdd", "A failing drive hums");
        EN.put("subtitles.memoryleak.glitch.static", "Static crackles");

        // --- illusions ---
        EN.put("subtitles.memoryleak.illusion.creeper", "A creeper hisses");
        EN.put("subtitles.memoryleak.illusion.fall", "Something falls");
        EN.put("subtitles.memoryleak.illusion.laugh", "Laughter underground");
        EN.put("subtitles.memoryleak.illusion.bow_draw", "A bowstring draws");

        // --- short whispers, keyed whisper.memoryleak.1..6 ---
        EN.put("whisper.memoryleak.1", "why are you here");
        EN.put("whisper.memoryleak.2", "go away");
        EN.put("whisper.memoryleak.3", "it hurts");
        EN.put("whisper.memoryleak.4", "i remember you");
        EN.put("whisper.memoryleak.5", "you died here");
        EN.put("whisper.memoryleak.6", "don't build on this place");

        // --- further audio events ---
        EN.put("subtitles.memoryleak.glitch.crackle", "Audio crackles and tears");
        EN.put("subtitles.memoryleak.glitch.digital_glitches", "Digital glitches stutter");
        EN.put("subtitles.memoryleak.glitch.digital_madness", "The signal goes mad");
        EN.put("subtitles.memoryleak.glitch.system_sweep", "A system sweep screeches");
        EN.put("subtitles.memoryleak.crash.exploder", "Something detonates");
        EN.put("subtitles.memoryleak.crash.glitch_explosion", "The world tears apart");
        EN.put("subtitles.memoryleak.ambient.drone", "A low drone swells");
        EN.put("subtitles.memoryleak.ambient.flyby", "Something passes overhead");
        EN.put("subtitles.memoryleak.ambient.creak", "Radiation creaks");
        EN.put("subtitles.memoryleak.radio.static", "A radio drifts through static");
        EN.put("subtitles.memoryleak.ghost.appear", "A heavy thud, and presence");
        EN.put("subtitles.memoryleak.ghost.thud", "A dull, trembling impact");
        EN.put("subtitles.memoryleak.glitch.short_circuit", "A wire shorts out");
        EN.put("subtitles.memoryleak.glitch.surge", "A sudden surge");
        EN.put("subtitles.memoryleak.glitch.screen", "A screen flickers and dies");
        EN.put("subtitles.memoryleak.glitch.transition", "The image tears and shifts");
        EN.put("subtitles.memoryleak.danger.siren", "A siren wails");
        EN.put("subtitles.memoryleak.danger.warning", "A warning tone");
        EN.put("subtitles.memoryleak.danger.signal", "A danger signal");
        EN.put("subtitles.memoryleak.danger.nuclear", "A nuclear alarm blares");
        EN.put("subtitles.memoryleak.env.gas_leak", "Gas hisses from a pipe");
        EN.put("subtitles.memoryleak.env.door_open", "A door drifts open");
        EN.put("subtitles.memoryleak.env.door_slam", "A door slams shut");
        EN.put("subtitles.memoryleak.env.wind", "Wind howls");
        EN.put("subtitles.memoryleak.env.train", "A distant train");
        EN.put("subtitles.memoryleak.env.bridge_steps", "Footsteps cross a bridge");
        EN.put("subtitles.memoryleak.env.thunder", "Thunder before rain");
        EN.put("subtitles.memoryleak.env.geiger", "A geiger counter clicks");
        EN.put("subtitles.memoryleak.glitch.sting", "A glitch stings the air");

        // --- Russian ---
        RU.put("itemGroup.memoryleak.main", "Memory Leak");
        RU.put("item.memoryleak.infected_residue", "Заражённый осадок");
        RU.put("item.memoryleak.infected_diamond", "Заражённый алмаз");
        RU.put("item.memoryleak.memory_core", "Ядро памяти");
        RU.put("item.memoryleak.plague_stone_light", "Чумной каменный светильник");
        // These entity names equal their English values, so removing them would give the same
        // result through the fallback in `get`.
        RU.put("entity.memoryleak.ghost", "Ghost");
        RU.put("entity.memoryleak.null", "Null");
        RU.put("entity.memoryleak.daemon", "Daemon");
        RU.put("subtitles.memoryleak.ambient.tape_hiss", "Шипит старая плёнка");
        RU.put("subtitles.memoryleak.ambient.finger_drag", "Что-то скользит по динамику");
        RU.put("subtitles.memoryleak.ambient.distant_bells", "Далёкие колокола");
        RU.put("subtitles.memoryleak.ambient.phantom_rain", "Дождь, которого нет");
        RU.put("subtitles.memoryleak.rot.stone", "Трескается камень");
        RU.put("subtitles.memoryleak.rot.wood", "Раскалывается дерево");
        RU.put("subtitles.memoryleak.rot.glass", "Трескается стекло");
        RU.put("subtitles.memoryleak.rot.metal", "Стонет металл");
        RU.put("subtitles.memoryleak.ritual.heartbeat", "От алтаря поднимается сердцебиение");
        RU.put("subtitles.memoryleak.structure.scrape", "Что-то скребёт по камню");
        RU.put("subtitles.memoryleak.structure.ritual_echo", "Затихает эхо ритуала");
        RU.put("subtitles.memoryleak.distorted.whisper", "Шёпот");
        RU.put("subtitles.memoryleak.distorted.breath", "Что-то дышит");
        RU.put("subtitles.memoryleak.distorted.tap", "Стук изнутри");
        RU.put("subtitles.memoryleak.ghost.step", "Влажные шаги");
        RU.put("subtitles.memoryleak.ghost.sigh", "Долгий вздох");
        RU.put("subtitles.memoryleak.ghost.point", "Слабый звон");
        RU.put("subtitles.memoryleak.ghost.vanish", "Книга захлопывается");
        RU.put("subtitles.memoryleak.glitch.hdd", "Гудит умирающий диск");
        RU.put("subtitles.memoryleak.glitch.static", "Трещат помехи");
        RU.put("subtitles.memoryleak.illusion.creeper", "Шипит крипер");
        RU.put("subtitles.memoryleak.illusion.fall", "Что-то падает");
        RU.put("subtitles.memoryleak.illusion.laugh", "Смех под землёй");
        RU.put("subtitles.memoryleak.illusion.bow_draw", "Натягивается тетива");
        // Whisper numbering must match the English keys exactly; a typo in a key here would not
        // fail but would silently show the English whisper instead.
        RU.put("whisper.memoryleak.1", "зачем ты здесь");
        RU.put("whisper.memoryleak.2", "уходи");
        RU.put("whisper.memoryleak.3", "больно");
        RU.put("whisper.memoryleak.4", "я помню тебя");
        RU.put("whisper.memoryleak.5", "ты здесь умер");
        RU.put("whisper.memoryleak.6", "не строй на этом месте");
        RU.put("subtitles.memoryleak.glitch.crackle", "Звук трещит и рвётся");
        RU.put("subtitles.memoryleak.glitch.digital_glitches", "Цифровые сбои заикаются");
        RU.put("subtitles.memoryleak.glitch.digital_madness", "Сигнал сходит с ума");
        RU.put("subtitles.memoryleak.glitch.system_sweep", "Системная развёртка визжит");
        RU.put("subtitles.memoryleak.crash.exploder", "Что-то детонирует");
        RU.put("subtitles.memoryleak.crash.glitch_explosion", "Мир разрывается на части");
        RU.put("subtitles.memoryleak.ambient.drone", "Нарастает низкий гул");
        RU.put("subtitles.memoryleak.ambient.flyby", "Что-то пролетает над головой");
        RU.put("subtitles.memoryleak.ambient.creak", "Скрипит радиация");
        RU.put("subtitles.memoryleak.radio.static", "Радио плывёт сквозь помехи");
        RU.put("subtitles.memoryleak.ghost.appear", "Тяжёлый удар — и присутствие");
        RU.put("subtitles.memoryleak.ghost.thud", "Глухой дрожащий удар");
        RU.put("subtitles.memoryleak.glitch.short_circuit", "Замыкает провод");
        RU.put("subtitles.memoryleak.glitch.surge", "Внезапный скачок");
        RU.put("subtitles.memoryleak.glitch.screen", "Экран мерцает и гаснет");
        RU.put("subtitles.memoryleak.glitch.transition", "Изображение рвётся и смещается");
        RU.put("subtitles.memoryleak.danger.siren", "Воет сирена");
        RU.put("subtitles.memoryleak.danger.warning", "Предупреждающий сигнал");
        RU.put("subtitles.memoryleak.danger.signal", "Сигнал опасности");
        RU.put("subtitles.memoryleak.danger.nuclear", "Ревёт ядерная тревога");
        RU.put("subtitles.memoryleak.env.gas_leak", "Из трубы шипит газ");
        RU.put("subtitles.memoryleak.env.door_open", "Дверь приоткрывается");
        RU.put("subtitles.memoryleak.env.door_slam", "Дверь захлопывается");
        RU.put("subtitles.memoryleak.env.wind", "Воет ветер");
        RU.put("subtitles.memoryleak.env.train", "Далёкий поезд");
        RU.put("subtitles.memoryleak.env.bridge_steps", "Шаги по мосту");
        RU.put("subtitles.memoryleak.env.thunder", "Гром перед дождём");
        RU.put("subtitles.memoryleak.env.geiger", "Щёлкает счётчик Гейгера");
        // When adding a string, put it in `EN` first, because a key present only in `RU` is
        // reported as unknown by `contains` even though `get` would find it in Russian mode.
        RU.put("subtitles.memoryleak.glitch.sting", "Глитч режет воздух");
    }
}
