package dev.teldenex.memoryleak.world;

/**
 * Per-difficulty capability matrix.
 *
 * <ul>
 *   <li><b>peaceful</b> — all mechanics disabled, no decay, no distorted blocks,
 *       no ghosts.</li>
 *   <li><b>easy</b> — integrity decays at half speed; ghosts spawn but cannot
 *       punish; no distorted blocks, no visual effects.</li>
 *   <li><b>normal</b> — full mod experience; ghosts cannot punish.</li>
 *   <li><b>hard</b> — decay scaled 1.5x; ghosts can punish.</li>
 *   <li><b>hardcore</b> — like hard, with decay scaled 2x.</li>
 * </ul>
 */
public enum IntegrityMode {
    /** No integrity decay, no distorted blocks, no ghosts at all. */
    PEACEFUL   (0.0, false, false, false, false),
    /** Slow decay; harmless ghosts only. */
    EASY       (0.5, false, true,  false, false),
    /** Baseline experience. */
    NORMAL     (1.0, true,  true,  true,  false),
    /** Accelerated decay, dangerous ghosts. */
    HARD       (1.5, true,  true,  true,  true),
    /** Maximum punishment. */
    HARDCORE   (2.0, true,  true,  true,  true);

    /** Rot speed multiplier; 0 = no decay. */
    public final double rotSpeedMultiplier;

    /** Whether distorted (out-of-place) blocks should appear. */
    public final boolean distortedBlocksEnabled;

    /** Whether horror ghosts spawn. */
    public final boolean ghostsEnabled;

    /** Whether visual effects are enabled. */
    public final boolean visualEffectsEnabled;

    /** Whether ghosts can punish the player. */
    public final boolean ghostsCanPunish;

    IntegrityMode(double rotSpeedMultiplier,
                  boolean distortedBlocksEnabled,
                  boolean ghostsEnabled,
                  boolean visualEffectsEnabled,
                  boolean ghostsCanPunish) {
        this.rotSpeedMultiplier = rotSpeedMultiplier;
        this.distortedBlocksEnabled = distortedBlocksEnabled;
        this.ghostsEnabled = ghostsEnabled;
        this.visualEffectsEnabled = visualEffectsEnabled;
        this.ghostsCanPunish = ghostsCanPunish;
    }

    public boolean allMechanicsDisabled() {
        return this == PEACEFUL;
    }
}
