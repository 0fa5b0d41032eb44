// Stand-in for Minecraft's net.minecraft.world.entity.SpawnGroupData: what the mobs of one spawn group share, passed along
// through finalizeSpawn (no kind in the stand-in keeps any).
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
