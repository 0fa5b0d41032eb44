// Stand-in for Minecraft's net.minecraft.world.level.block.FenceGateBlock: a gate in a fence line (facing, open).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class FenceGateBlock extends Block {
    public FenceGateBlock(Properties properties) {
        // Minecraft's gate also has powered and in_wall properties; this stub gives it only facing
        // and open.
        super(properties.noOcclusion().state(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH)
                .state(BlockStateProperties.OPEN, false));
    }

    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return toggleOpen(state, level, pos, player, "fence_gate");
    }
}
