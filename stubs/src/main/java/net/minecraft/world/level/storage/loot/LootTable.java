// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootTable (plain stand-in, written from the mod's calls).
package net.minecraft.world.level.storage.loot;

public class LootTable {
}
