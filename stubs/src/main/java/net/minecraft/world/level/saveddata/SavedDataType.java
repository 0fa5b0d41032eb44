// Stand-in for Minecraft's net.minecraft.world.level.saveddata.SavedDataType (plain stand-in, written from the mod's calls).
package net.minecraft.world.level.saveddata;

public record SavedDataType<T extends net.minecraft.world.level.saveddata.SavedData>()  {
}
