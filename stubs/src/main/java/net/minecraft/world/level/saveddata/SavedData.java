// Stand-in for Minecraft's net.minecraft.world.level.saveddata.SavedData (plain stand-in, written from the mod's calls).
package net.minecraft.world.level.saveddata;

public abstract class SavedData {
}
