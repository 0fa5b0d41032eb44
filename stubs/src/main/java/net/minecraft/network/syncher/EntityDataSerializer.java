// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializer (plain stand-in, written from the mod's calls).
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
