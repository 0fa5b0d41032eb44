// Stand-in for Minecraft's net.minecraft.world.level.block.piston.PistonBaseBlock: a piston body (facing, extended).
package net.minecraft.world.level.block.piston;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class PistonBaseBlock extends Block {
    /**
     * Minecraft's constructor also takes a sticky flag; this stub has none.
     */
    public PistonBaseBlock(Properties properties) {
        super(properties.state(BlockStateProperties.FACING, Direction.NORTH).state(BlockStateProperties.EXTENDED, false));
    }
}
