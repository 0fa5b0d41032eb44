// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.BlockStateProperties (plain stand-in, written from the mod's calls).
package net.minecraft.world.level.block.state.properties;

public final class BlockStateProperties {
}
