// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SoundInstance: one sound to play (id, category, volume,
// pitch, where).
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    Identifier getIdentifier();

    SoundSource getSource();

    float getVolume();

    float getPitch();

    double getX();

    double getY();

    double getZ();

    /** True for sounds heard at the listener (UI, music) rather than at a place in the world. */
    boolean isRelative();
}
