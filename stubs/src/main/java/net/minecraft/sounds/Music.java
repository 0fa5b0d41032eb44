// Stand-in for Minecraft's net.minecraft.sounds.Music: a music track and the delay (ticks) before it may play again.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public record Music(Holder<SoundEvent> sound, int minDelay, int maxDelay, boolean replaceCurrentMusic) {
}
