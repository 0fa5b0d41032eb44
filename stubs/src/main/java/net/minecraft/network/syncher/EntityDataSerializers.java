// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializers (plain stand-in, written from the mod's calls).
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
}
