// Stand-in for Minecraft's net.minecraft.core.registries.Registries (plain stand-in, written from the mod's calls).
package net.minecraft.core.registries;

public final class Registries {
}
