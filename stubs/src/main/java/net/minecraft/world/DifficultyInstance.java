// Stand-in for Minecraft's net.minecraft.world.DifficultyInstance: how hard the game is at a place, handed to a spawning mob
// (the stand-in's world has no difficulty setting, so it carries nothing).
package net.minecraft.world;

public class DifficultyInstance {
}
