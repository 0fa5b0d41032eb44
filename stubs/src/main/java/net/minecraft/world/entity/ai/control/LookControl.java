// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.LookControl (plain stand-in, written from the mod's calls).
package net.minecraft.world.entity.ai.control;

public class LookControl {
}
