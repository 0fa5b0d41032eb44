// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.Goal (plain stand-in, written from the mod's calls).
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {
}
