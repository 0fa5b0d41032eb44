// Stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage (plain stand-in, written from the mod's calls).
package net.minecraft.world.level.storage;

public class DimensionDataStorage {
}
