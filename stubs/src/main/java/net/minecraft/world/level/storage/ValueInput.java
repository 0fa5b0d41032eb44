// Stand-in for Minecraft's net.minecraft.world.level.storage.ValueInput (plain stand-in, written from the mod's calls).
package net.minecraft.world.level.storage;

public interface ValueInput {
}
