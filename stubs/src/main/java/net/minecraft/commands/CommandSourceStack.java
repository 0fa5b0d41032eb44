// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack (plain stand-in, written from the mod's calls).
package net.minecraft.commands;

public class CommandSourceStack {
}
