// Stand-in for Minecraft's net.minecraft.world.level.block.entity.FurnaceBlockEntity: input, fuel and result slots (no smelting).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class FurnaceBlockEntity extends BaseContainerBlockEntity {
    public FurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state, 3);
    }
}
