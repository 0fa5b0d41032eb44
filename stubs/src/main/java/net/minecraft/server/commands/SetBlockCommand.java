// Stand-in for Minecraft's net.minecraft.server.commands.SetBlockCommand: /setblock x y z <block> (default state).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class SetBlockCommand {
    private static final DynamicCommandExceptionType ERROR_UNKNOWN =
            new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown block type '" + id + "'"));
    private static final SimpleCommandExceptionType ERROR_FAILED =
            new SimpleCommandExceptionType(new LiteralMessage("Could not set the block"));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The block is a plain id placed in its default state, so block properties, NBT data and
        // vanilla's destroy, keep and replace modes are not accepted here.
        dispatcher.register(Commands.literal("setblock").requires(s -> s.hasPermission(2))
                .then(Commands.argument("pos", BlockPosArgument.blockPos())
                        .then(Commands.argument("block", IdentifierArgument.id())
                                .executes(c -> setBlock(c.getSource(), BlockPosArgument.getBlockPos(c, "pos"),
                                        IdentifierArgument.getId(c, "block"))))));
    }

    private static int setBlock(CommandSourceStack source, BlockPos pos, Identifier id) throws CommandSyntaxException {
        if (!BuiltInRegistries.BLOCK.containsKey(id)) throw ERROR_UNKNOWN.create(id);
        BlockState state = BuiltInRegistries.BLOCK.getValue(id).defaultBlockState();
        ServerLevel level = source.getLevel();
        if (level.getBlockState(pos) == state || !level.setBlock(pos, state, Block.UPDATE_ALL)) {
            throw ERROR_FAILED.create();
        }
        source.sendSuccess(() -> Component.literal(
                "Changed the block at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ()), true);
        return 1;
    }
}
