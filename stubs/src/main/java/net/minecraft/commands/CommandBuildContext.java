// Stand-in for Minecraft's net.minecraft.commands.CommandBuildContext: the registry view handed to command builders (nothing read from it yet).
package net.minecraft.commands;

public interface CommandBuildContext {
}
