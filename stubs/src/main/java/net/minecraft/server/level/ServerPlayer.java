// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer (plain stand-in, written from the mod's calls).
package net.minecraft.server.level;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
}
