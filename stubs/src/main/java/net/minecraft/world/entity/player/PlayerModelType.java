// Stand-in for Minecraft's net.minecraft.world.entity.player.PlayerModelType: the arm width of a player skin.
package net.minecraft.world.entity.player;

public enum PlayerModelType {
    SLIM,
    WIDE
}
