// Stand-in for Minecraft's net.minecraft.server.players.PlayerList (plain stand-in, written from the mod's calls).
package net.minecraft.server.players;

public class PlayerList {
}
