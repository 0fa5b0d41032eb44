// Stand-in for Minecraft's net.minecraft.world.level.block.BedBlock: a bed (facing, part); using it at night puts the
// player to sleep in it (they wake when hurt or moved), by day it only says so.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class BedBlock extends Block {
    public BedBlock(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide() || player.isSleeping()) return InteractionResult.PASS;
        if (level.isBrightOutside()) {
            if (player instanceof ServerPlayer sp) sp.sendSystemMessage(Component.literal("You can sleep only at night"), true);
            return InteractionResult.SUCCESS;
        }
        player.startSleeping(pos);
        return InteractionResult.SUCCESS;
    }
}
