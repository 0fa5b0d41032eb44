// Stand-in for Minecraft's net.minecraft.network.syncher.SynchedEntityData (plain stand-in, written from the mod's calls).
package net.minecraft.network.syncher;

public class SynchedEntityData {
}
