// Stand-in for Minecraft's net.minecraft.world.entity.Relative: which parts of a teleport are taken relative to where the
// entity is (its position and rotation).
package net.minecraft.world.entity;

public enum Relative {
    X,
    Y,
    Z,
    Y_ROT,
    X_ROT
}
