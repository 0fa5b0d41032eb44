// Stand-in for Minecraft's net.minecraft.world.level.block.DoorBlock: a two-high door (facing, open, half); setOpen swings both halves.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

public class DoorBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;

    private final SoundEvent openSound;
    private final SoundEvent closeSound;

    public DoorBlock(String soundPrefix, Properties properties) {
        // Minecraft's door also has hinge and powered properties and takes a block set type; this
        // stub has only facing, open and half.
        super(properties.noOcclusion().state(FACING, Direction.NORTH).state(OPEN, false).state(HALF, DoubleBlockHalf.LOWER));
        this.openSound = SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("block." + soundPrefix + ".open"));
        this.closeSound = SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("block." + soundPrefix + ".close"));
    }

    /** Opens or closes the door at pos (either half) and its other half, with the door sound. */
    public void setOpen(Entity entity, Level level, BlockState state, BlockPos pos, boolean open) {
        if (!state.is(this) || state.getValue(OPEN) == open) return;
        level.setBlock(pos, state.setValue(OPEN, open), UPDATE_CLIENTS);
        BlockPos otherPos = state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos.above() : pos.below();
        BlockState other = level.getBlockState(otherPos);
        if (other.is(this)) level.setBlock(otherPos, other.setValue(OPEN, open), UPDATE_CLIENTS);
        level.playSound(entity instanceof Player p ? p : null, pos, open ? openSound : closeSound, SoundSource.BLOCKS, 1.0F, 1.0F);
    }

    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Unlike Minecraft, where a door that cannot be opened by hand, such as an iron one,
        // returns PASS, this stub toggles every door.
        setOpen(player, level, state, pos, !state.getValue(OPEN));
        return InteractionResult.SUCCESS;
    }
}
