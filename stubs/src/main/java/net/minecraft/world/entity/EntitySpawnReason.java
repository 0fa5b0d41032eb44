// Stand-in for Minecraft's net.minecraft.world.entity.EntitySpawnReason: why an entity was created.
package net.minecraft.world.entity;

/**
 * Only three of the game's spawn reasons.
 */
public enum EntitySpawnReason {
    NATURAL,
    COMMAND,
    EVENT
}
