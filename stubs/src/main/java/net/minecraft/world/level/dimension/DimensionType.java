// Stand-in for Minecraft's net.minecraft.world.level.dimension.DimensionType: the properties a dimension's levels
// share (here only whether it has a ceiling).
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasCeiling) {
}
