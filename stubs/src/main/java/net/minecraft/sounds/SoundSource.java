// Stand-in for Minecraft's net.minecraft.sounds.SoundSource: the volume categories the mod plays sounds in.
package net.minecraft.sounds;

public enum SoundSource {
    /**
     * Five of Minecraft's categories; the ordinals differ from its enum.
     */
    MASTER,
    MUSIC,
    AMBIENT,
    HOSTILE,
    BLOCKS
}
