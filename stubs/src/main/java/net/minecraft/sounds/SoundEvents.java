// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents (plain stand-in, written from the mod's calls).
package net.minecraft.sounds;

public final class SoundEvents {
}
