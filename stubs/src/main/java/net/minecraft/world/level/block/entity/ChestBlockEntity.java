// Stand-in for Minecraft's net.minecraft.world.level.block.entity.ChestBlockEntity: a chest's 27 slots and loot table.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends RandomizableContainerBlockEntity {
    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state, 27);
    }
}
