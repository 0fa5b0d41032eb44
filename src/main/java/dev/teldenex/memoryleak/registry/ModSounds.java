/*
 * Registers a fixed set of variable-range sound events and exposes each one both as a static field
 * and through a map keyed by name. register() calls reg once per sound. reg turns the dotted path
 * into an identifier with MemoryLeak.id, creates the event, registers it under that identifier and
 * records it in ALL. The fields are null and the map is empty until register() has run.
 */
package dev.teldenex.memoryleak.registry;

import dev.teldenex.memoryleak.MemoryLeak;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public final class ModSounds {

    /**
     * Keyed by the bare path passed to reg, such as "ghost.step", not by the full identifier.
     * Because it is a LinkedHashMap, iteration follows registration order and starts at
     * "ambient.tape_hiss"; after register() it holds 53 entries.
     */
    public static final Map<String, SoundEvent> ALL = new LinkedHashMap<>();

    /**
     * Each field is assigned in register() from a path with a matching prefix, here "ambient.",
     * plus the single "radio." and "ritual." entries; all are null before that call.
     */
    public static SoundEvent AMBIENT_TAPE_HISS;
    public static SoundEvent AMBIENT_FINGER_DRAG;
    public static SoundEvent AMBIENT_DISTANT_BELLS;
    public static SoundEvent AMBIENT_PHANTOM_RAIN;
    public static SoundEvent AMBIENT_DRONE;
    public static SoundEvent AMBIENT_FLYBY;
    public static SoundEvent AMBIENT_CREAK;
    public static SoundEvent RADIO_STATIC;
    public static SoundEvent RITUAL_HEARTBEAT;

    /**
     * Filled from "structure." paths.
     */
    public static SoundEvent STRUCTURE_SCRAPE;
    public static SoundEvent STRUCTURE_RITUAL_ECHO;

    /**
     * Filled from "rot." paths, one per material.
     */
    public static SoundEvent ROT_STONE;
    public static SoundEvent ROT_WOOD;
    public static SoundEvent ROT_GLASS;
    public static SoundEvent ROT_METAL;

    /**
     * Filled from "distorted." paths.
     */
    public static SoundEvent DISTORTED_WHISPER;
    public static SoundEvent DISTORTED_BREATH;
    public static SoundEvent DISTORTED_TAP;

    /**
     * Filled from "ghost." paths.
     */
    public static SoundEvent GHOST_STEP;
    public static SoundEvent GHOST_SIGH;
    public static SoundEvent GHOST_POINT;
    public static SoundEvent GHOST_VANISH;
    public static SoundEvent GHOST_APPEAR;
    public static SoundEvent GHOST_THUD;

    /**
     * Filled from the eleven "glitch." paths.
     */
    public static SoundEvent GLITCH_HDD;
    public static SoundEvent GLITCH_STATIC;
    public static SoundEvent GLITCH_CRACKLE;
    public static SoundEvent GLITCH_DIGITAL_GLITCHES;
    public static SoundEvent GLITCH_DIGITAL_MADNESS;
    public static SoundEvent GLITCH_SYSTEM_SWEEP;
    public static SoundEvent GLITCH_SHORT_CIRCUIT;
    public static SoundEvent GLITCH_SURGE;
    public static SoundEvent GLITCH_SCREEN;
    public static SoundEvent GLITCH_TRANSITION;
    public static SoundEvent GLITCH_STING;

    /**
     * Filled from "danger." paths.
     */
    public static SoundEvent DANGER_SIREN;
    public static SoundEvent DANGER_WARNING;
    public static SoundEvent DANGER_SIGNAL;
    public static SoundEvent DANGER_NUCLEAR;

    /**
     * Filled from "env." paths.
     */
    public static SoundEvent ENV_GAS_LEAK;
    public static SoundEvent ENV_DOOR_OPEN;
    public static SoundEvent ENV_DOOR_SLAM;
    public static SoundEvent ENV_WIND;
    public static SoundEvent ENV_TRAIN;
    public static SoundEvent ENV_BRIDGE_STEPS;
    public static SoundEvent ENV_THUNDER;
    public static SoundEvent ENV_GEIGER;

    /**
     * Filled from "crash." paths.
     */
    public static SoundEvent CRASH_EXPLODER;
    public static SoundEvent CRASH_GLITCH_EXPLOSION;

    /**
     * Filled from "illusion." paths.
     */
    public static SoundEvent ILLUSION_CREEPER;
    public static SoundEvent ILLUSION_FALL;
    public static SoundEvent ILLUSION_LAUGH;
    public static SoundEvent ILLUSION_BOW_DRAW;

    private ModSounds() {}

    /**
     * The order of these calls fixes the iteration order of ALL. Reordering them changes only that
     * order, not the identifiers or the fields.
     */
    public static void register() {
        AMBIENT_TAPE_HISS       = reg("ambient.tape_hiss");
        AMBIENT_FINGER_DRAG     = reg("ambient.finger_drag");
        AMBIENT_DISTANT_BELLS   = reg("ambient.distant_bells");
        AMBIENT_PHANTOM_RAIN    = reg("ambient.phantom_rain");
        AMBIENT_DRONE           = reg("ambient.drone");
        AMBIENT_FLYBY           = reg("ambient.flyby");
        AMBIENT_CREAK           = reg("ambient.creak");
        RADIO_STATIC            = reg("radio.static");
        RITUAL_HEARTBEAT        = reg("ritual.heartbeat");
        STRUCTURE_SCRAPE        = reg("structure.scrape");
        STRUCTURE_RITUAL_ECHO   = reg("structure.ritual_echo");
        ROT_STONE               = reg("rot.stone");
        ROT_WOOD                = reg("rot.wood");
        ROT_GLASS               = reg("rot.glass");
        ROT_METAL               = reg("rot.metal");
        DISTORTED_WHISPER       = reg("distorted.whisper");
        DISTORTED_BREATH        = reg("distorted.breath");
        DISTORTED_TAP           = reg("distorted.tap");
        GHOST_STEP              = reg("ghost.step");
        GHOST_SIGH              = reg("ghost.sigh");
        GHOST_POINT             = reg("ghost.point");
        GHOST_VANISH            = reg("ghost.vanish");
        GHOST_APPEAR            = reg("ghost.appear");
        GHOST_THUD              = reg("ghost.thud");
        GLITCH_HDD              = reg("glitch.hdd");
        GLITCH_STATIC           = reg("glitch.static");
        GLITCH_CRACKLE          = reg("glitch.crackle");
        GLITCH_DIGITAL_GLITCHES = reg("glitch.digital_glitches");
        GLITCH_DIGITAL_MADNESS  = reg("glitch.digital_madness");
        GLITCH_SYSTEM_SWEEP     = reg("glitch.system_sweep");
        GLITCH_SHORT_CIRCUIT    = reg("glitch.short_circuit");
        GLITCH_SURGE            = reg("glitch.surge");
        GLITCH_SCREEN           = reg("glitch.screen");
        GLITCH_TRANSITION       = reg("glitch.transition");
        GLITCH_STING            = reg("glitch.sting");
        DANGER_SIREN            = reg("danger.siren");
        DANGER_WARNING          = reg("danger.warning");
        DANGER_SIGNAL           = reg("danger.signal");
        DANGER_NUCLEAR          = reg("danger.nuclear");
        ENV_GAS_LEAK            = reg("env.gas_leak");
        ENV_DOOR_OPEN           = reg("env.door_open");
        ENV_DOOR_SLAM           = reg("env.door_slam");
        ENV_WIND                = reg("env.wind");
        ENV_TRAIN               = reg("env.train");
        ENV_BRIDGE_STEPS        = reg("env.bridge_steps");
        ENV_THUNDER             = reg("env.thunder");
        ENV_GEIGER              = reg("env.geiger");
        CRASH_EXPLODER          = reg("crash.exploder");
        CRASH_GLITCH_EXPLOSION  = reg("crash.glitch_explosion");
        ILLUSION_CREEPER        = reg("illusion.creeper");
        ILLUSION_FALL           = reg("illusion.fall");
        ILLUSION_LAUGH          = reg("illusion.laugh");
        ILLUSION_BOW_DRAW       = reg("illusion.bow_draw");
    }

    /**
     * Returns the same instance it places in the registry and in the map, so the static field, ALL
     * and the registry all refer to one object.
     */
    private static SoundEvent reg(String path) {
        Identifier loc = MemoryLeak.id(path);
        // With a variable range, hearing distance scales with playback volume instead of being
        // fixed: 16 blocks at volume 1, 32 at volume 2.
        SoundEvent ev = SoundEvent.createVariableRangeEvent(loc);
        Registry.register(BuiltInRegistries.SOUND_EVENT, loc, ev);
        // This runs after the registry call, so the map only gains an entry once registration has
        // returned.
        ALL.put(path, ev);
        return ev;
    }
}
