// Stand-in for Minecraft's net.minecraft.world.level.ServerLevelAccessor: the server-side level a spawning mob is set up in.
package net.minecraft.world.level;

public interface ServerLevelAccessor {
}
