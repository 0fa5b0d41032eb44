/*
 * Holds the mod's settings as one shared MemoryLeakConfig instance, stored as pretty-printed JSON
 * in the Fabric config directory. load() reads memoryleak.json if it exists, lets Gson build a
 * fresh object from it, and swaps that object in as the shared instance. It then calls save(),
 * which rewrites the file in canonical form; get() returns whatever instance is current. Only the
 * non-transient instance fields round-trip through the file; every transient field takes its
 * initializer value each time an instance is built, so the tuning values below can only be changed
 * in code. Both load() and save() log failures instead of throwing them.
 */
package dev.teldenex.memoryleak.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.teldenex.memoryleak.MemoryLeak;
import dev.teldenex.memoryleak.util.AtomicFileWriter;
import dev.teldenex.memoryleak.world.IntegrityMode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Only non-transient fields are written to and read from memoryleak.json;
 * transient fields always keep their defaults.
 */
public final class MemoryLeakConfig {
    /**
     * Pretty printing keeps the file hand-editable. The builder leaves Gson's default modifier
     * exclusion in place, which is why transient and static fields never appear in the JSON.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Neither final nor volatile: load() replaces the whole object, so a reference taken from
     * get() before a load keeps pointing at the old values. It starts as a default-constructed
     * instance so get() is usable before load() has run.
     */
    private static MemoryLeakConfig INSTANCE = new MemoryLeakConfig();

    /** A missing or unreadable value is treated as NORMAL on load. */
    public IntegrityMode difficulty = IntegrityMode.NORMAL;
    /** "auto" | "en" | "ru". */
    public String language = "auto";
    /**
     * Persisted, so an edit to this key in memoryleak.json survives a restart, unlike the
     * transient settings that follow.
     */
    public boolean allowNonOpDevCode = false;

    // Tuning
    public transient double integrityLossPerHour = 6.0;
    public transient boolean decayCurve = true;
    public transient double integrityLossPerDeath = 2.0;
    public transient double ritualRestore = 30.0;
    public transient double ritualCooldownDays = 3.0;
    public transient double ritualRestoreBase = 75.0;
    public transient double ritualRestorePerExtraStar = 1.0;
    public transient boolean ritualOveruseDanger = true;
    public transient int ritualOveruseExplodeCount = 3;
    public transient int maxStructuresPerArea = 5;
    public transient double structureAreaRadius = 56.0;
    public transient double ritualBookChance = 0.35;
    public transient double integrityDeathPenaltyMin = 0.5;
    public transient double integrityDeathPenaltyPercent = 2.0;
    public transient double deathPenaltyGraceSeconds = 300.0;
    public transient double deathPenaltyDecayFactor = 0.5;

    // Block rot / distortion
    public transient double rotIntervalMinutes = 2.0;
    public transient int rotRadius = 100;
    public transient double neighbourRotChance = 0.05;
    public transient int rotPerCycle = 6;
    public transient int distortedMinChunkDeaths = 1;
    public transient double distortedChancePerDeath = 0.1;
    public transient boolean showBlockCracks = false;

    /**
     * Together with difficulty, language, allowNonOpDevCode and postShaders, this is one of the
     * five instance fields that make up the whole content of memoryleak.json.
     */
    public boolean postEffects = true;
    public transient boolean menuAlwaysCorrupt = false;
    public boolean postShaders = true;

    public transient boolean lockMusicVolume = true;
    /**
     * The default volume of 0.1 lies inside the 0.05 to 0.2 range given by the minimum and maximum
     * here.
     */
    public transient double musicVolumeMin = 0.05;
    public transient double musicVolumeMax = 0.2;
    public transient double musicVolumeDefault = 0.1;
    public transient boolean metaEffects = true;
    public transient boolean metaDeathLogToDesktop = true;
    public transient boolean metaFakeCrashRealExit = true;
    public transient boolean dejavu = true;
    public transient double dejavuIntegrity = 55.0;
    public transient double dejavuTravelBlocks = 450.0;
    public transient int dejavuChanceDenominator = 4;
    public transient boolean skyGlitch = false;
    public transient double skyGlitchIntegrity = 25.0;
    public transient boolean skyColorShift = true;
    public transient double skyColorShiftIntegrity = 35.0;
    public transient boolean shadowSweep = true;
    public transient double shadowSweepMinIntegrity = 70.0;
    public transient boolean lightIntrusion = true;
    public transient double lightIntrusionIntegrity = 40.0;
    public transient boolean selfOpeningDoors = true;
    public transient double selfOpeningDoorsIntegrity = 55.0;
    public transient boolean deepAmbience = true;
    public transient double deepAmbienceCeiling = 70.0;
    public transient boolean cursedAura = true;
    public transient double cursedAuraIntegrity = 60.0;
    public transient boolean silence = true;
    public transient double silenceFloor = 70.0;
    public transient boolean brightSky = true;
    public transient double brightSkyFloor = 75.0;
    public transient boolean peripheralGlimpse = true;
    public transient double peripheralGlimpseMinIntegrity = 70.0;
    public transient boolean criticalOverflow = true;
    public transient double criticalOverflowFloor = 15.0;
    public transient boolean colorRot = true;
    public transient double colorRotIntegrity = 70.0;
    public transient boolean mobAggression = true;
    public transient double mobAggressionIntegrity = 25.0;
    public transient boolean mobLightInvasion = true;
    public transient double mobLightInvasionIntegrity = 20.0;
    public transient String metaDumpFolderName = "DO_NOT_OPEN";
    public transient boolean metaCrashOnDeath = true;
    public transient boolean metaCrashOnDeathRealExit = false;
    public transient double metaCrashOnDeathChance = 0.34;
    public transient double metaCrashOnDeathIntegrity = 30.0;
    public transient boolean quitFakeCrash = true;
    public transient double quitFakeCrashIntegrity = 25.0;
    public transient double quitInactiveChance = 0.3;
    public transient boolean audioCut = true;
    public transient double audioCutIntegrity = 35.0;
    public transient boolean ghostBrowser = true;
    public transient double ghostBrowserIntegrity = 15.0;
    public transient boolean corruptScreenshots = true;
    public transient double corruptScreenshotsIntegrity = 50.0;
    public transient boolean fakeMinimize = true;
    public transient double fakeMinimizeIntegrity = 25.0;
    public transient boolean realCrash = true;
    public transient boolean realCrashRealExit = true;
    public transient double realCrashIntegrity = 0.5;
    public transient boolean crossSaveLeak = true;
    public transient double crossSaveLeakIntegrity = 40.0;
    public transient boolean metaBrokenMenu = true;
    public transient boolean resourcePackGuard = true;
    public transient boolean mobTextureGlitch = true;
    public transient boolean mobVoiceBreak = true;
    public transient double mobVoiceBreakIntegrity = 5.0;
    public transient boolean glitchCalmWindows = true;
    public transient boolean hauntEvents = true;
    public transient boolean forceClassicPack = true;
    public transient String classicPackId = "programmer_art";
    public transient double forceClassicIntegrity = 40.0;
    public transient boolean worldWarp = true;
    public transient double worldWarpIntegrity = 30.0;
    public transient boolean warpRenderDistance = false;
    public transient boolean watcher = true;
    public transient boolean nullMob = true;
    public transient double nullHunterChance = 0.08;
    public transient double nullHunterIntegrity = 10.0;
    public transient double nullHunterDamage = 4.0;
    public transient double nullPersistentIntegrity = 20.0;
    public transient boolean menuButtonDrift = true;
    public transient boolean mobRot = true;
    public transient boolean inventoryDrift = true;
    public transient boolean nametagCorruption = true;
    public transient boolean phantomTab = true;
    public transient double phantomTabIntegrity = 45.0;
    public transient String phantomSkinUrl = "https://s.namemc.com/i/7e041f80a4107e8d.png";
    public transient boolean phantomBlocks = true;
    public transient boolean phantomSteps = true;
    public transient boolean blockWarp = true;
    public transient double blockWarpIntegrity = 50.0;
    public transient boolean earlyOmens = true;
    public transient double earlyOmensFloor = 55.0;
    public transient boolean earlyOmensStructures = true;
    public transient double earlyOmensStructureChance = 0.12;
    public transient boolean loreRuin = true;
    public transient int loreRuinSpacing = 64;
    public transient int loreRuinRegionChance = 22;
    public transient boolean mobOmens = true;
    public transient double mobOmensFloor = 55.0;
    public transient boolean mobEvents = true;
    public transient double mobEventsFloor = 30.0;
    public transient boolean poltergeist = true;
    public transient double poltergeistFloor = 40.0;
    public transient boolean chunkLeak = true;
    public transient double chunkLeakFloor = 30.0;
    public transient double chunkLeakPermanentChance = 0.0;
    public transient boolean laboratory = true;
    public transient int laboratorySpacing = 96;
    public transient int laboratoryRegionChance = 18;
    public transient boolean sanctuary = true;
    public transient int sanctuarySpacing = 112;
    public transient int sanctuaryRegionChance = 16;
    public transient boolean fixedWorld = false;
    public transient boolean fixedWorldSeedLock = true;
    public transient boolean fixedWorldCopy = false;
    public transient boolean fixedWorldRelocate = false;
    /**
     * The L suffix is required because the literal exceeds the int range, so it would not compile
     * as a plain int.
     */
    public transient long fixedWorldSeed = 8087080808L;
    public transient int fixedWorldSpawnSpacing = 1024;
    public transient int fixedWorldClearRadius = 24;
    public transient int fixedWorldMinSpawnDistance = 5000;
    public transient boolean fixedWorldClearLoot = true;
    public transient boolean serverTemple = true;
    public transient int serverTempleRadius = 40;
    public transient double serverTempleIntegrityDrain = 0.02;
    public transient double daemonDamage = 6.0;
    public transient int daemonLeash = 56;
    public transient int daemonMaxPerTemple = 1;
    public transient int serverTempleGuardianCooldownSeconds = 45;
    public transient int serverTempleGraceSeconds = 30;
    public transient boolean sleepHorror = true;
    public transient double sleepHorrorFloor = 70.0;
    public transient boolean portalMisroute = true;
    public transient double portalMisrouteFloor = 50.0;
    public transient double portalMisrouteChance = 0.5;
    public transient boolean phantomEcho = true;
    public transient double phantomEchoIntegrity = 55.0;
    public transient double integrityDeathDailyCap = 12.0;
    public transient boolean chatRepeat = true;
    public transient double chatRepeatIntegrity = 25.0;
    public transient boolean selfDeathEcho = true;
    public transient double selfDeathEchoIntegrity = 60.0;
    public transient boolean phantomChest = true;
    public transient double phantomChestIntegrity = 55.0;
    public transient boolean nullItemGlitch = true;
    public transient double nullItemGlitchIntegrity = 30.0;
    public transient boolean bedToFirstDeath = true;
    public transient double bedToFirstDeathIntegrity = 8.0;
    public transient double bedToFirstDeathChance = 0.03;
    public transient boolean spawnTeleport = true;
    public transient double spawnTeleportIntegrity = 10.0;
    public transient double spawnTeleportChance = 0.02;
    public transient boolean rotParticles = true;
    public transient int rotParticleInterval = 6;
    public transient double rotParticleRadius = 24.0;
    public transient boolean rotCollapseFx = true;
    public transient boolean deathRotSeed = true;
    public transient double deathRotSeedIntegrity = 70.0;
    public transient int deathRotSeedRadius = 2;
    public transient int deathRotSeedCount = 6;
    public transient boolean mobIllusions = true;
    public transient double mobIllusionsIntegrity = 45.0;
    public transient boolean mobSecondHead = true;
    public transient double mobSecondHeadIntegrity = 45.0;
    public transient boolean mobBloodTrail = true;
    public transient boolean mobGhostTwin = true;
    public transient boolean mobWrongShadow = true;
    public transient boolean mobSilentSteps = true;
    public transient boolean mobModelTwist = true;
    public transient boolean rotCollapse = true;
    public transient double rotCollapseIntegrity = 5.0;
    public transient boolean structureLoot = true;
    public transient double structureLootChance = 0.5;
    public transient boolean livingStructures = true;
    public transient double livingStructuresIntegrity = 60.0;
    public transient boolean structureSounds = true;

    /**
     * Returns the live shared instance. Callers should fetch it again after load() rather than
     * caching it, since load() swaps the object.
     */
    public static MemoryLeakConfig get() { return INSTANCE; }

    private static Path path() {
        // The file is resolved inside the directory Fabric reports for config files, not inside a
        // world save, so one file applies to every world.
        return FabricLoader.getInstance().getConfigDir().resolve("memoryleak.json");
    }

    public static void load() {
        Path p = path();
        try {
            // When the file is absent nothing is parsed, and save() below writes out the current
            // instance (defaults on the first run), creating the file.
            if (Files.exists(p)) {
                String json = Files.readString(p);
                // Gson builds the object through the implicit no-arg constructor. Keys absent from
                // the JSON keep their field initializers, transient fields keep their defaults,
                // and keys that match no field are dropped.
                MemoryLeakConfig loaded = GSON.fromJson(json, MemoryLeakConfig.class);
                // Gson can return null, for example when the file holds no JSON value. The current
                // instance is then kept rather than replaced with null.
                if (loaded != null) {
                    INSTANCE = loaded;
                    // Gson leaves difficulty null for an explicit JSON null or for a name that
                    // matches no IntegrityMode constant. Without this reset, later readers would
                    // receive a null mode.
                    if (INSTANCE.difficulty == null) INSTANCE.difficulty = IntegrityMode.NORMAL;
                }
            }
            // Runs whether or not a file was read, so the file is normalised: a missing key is
            // added with its current value, an unknown key disappears, and a reset difficulty is
            // written back as NORMAL.
            save();
        } catch (Exception e) {
            MemoryLeak.LOGGER.error("[Memory Leak] Failed to load config, using defaults", e);
        }
    }

    /** Atomically writes the config file. */
    public static void save() {
        try {
            // Serialises only the five persisted fields of the current instance. An IOException is
            // logged and swallowed, so callers get no signal that the save failed, and the
            // in-memory values stay as they are.
            AtomicFileWriter.writeString(path(), GSON.toJson(INSTANCE));
        } catch (IOException e) {
            MemoryLeak.LOGGER.error("[Memory Leak] Failed to save config", e);
        }
    }
}
