// Stand-in for Minecraft's net.minecraft.sounds.SoundSource (plain stand-in, written from the mod's calls).
package net.minecraft.sounds;

public enum SoundSource {
    ;
}
