// Stand-in for Minecraft's net.minecraft.world.entity.ai.sensing.Sensing (plain stand-in, written from the mod's calls).
package net.minecraft.world.entity.ai.sensing;

public class Sensing {
}
