// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.FloatGoal (plain stand-in, written from the mod's calls).
package net.minecraft.world.entity.ai.goal;

public class FloatGoal extends net.minecraft.world.entity.ai.goal.Goal {
}
