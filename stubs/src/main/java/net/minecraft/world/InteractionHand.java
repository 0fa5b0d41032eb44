// Stand-in for Minecraft's net.minecraft.world.InteractionHand (plain stand-in, written from the mod's calls).
package net.minecraft.world;

public enum InteractionHand {
    ;
}
