// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.PathNavigation (plain stand-in, written from the mod's calls).
package net.minecraft.world.entity.ai.navigation;

public class PathNavigation {
}
