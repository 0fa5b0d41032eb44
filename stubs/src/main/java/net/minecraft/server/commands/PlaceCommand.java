// Stand-in for Minecraft's net.minecraft.server.commands.PlaceCommand (plain stand-in, written from the mod's calls).
package net.minecraft.server.commands;

public class PlaceCommand {
}
