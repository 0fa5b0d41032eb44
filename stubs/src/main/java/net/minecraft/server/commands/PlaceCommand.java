// Stand-in for Minecraft's net.minecraft.server.commands.PlaceCommand: /place structure <id> [x y z]; placeStructure is a mixin target.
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
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class PlaceCommand {
    private static final DynamicCommandExceptionType ERROR_INVALID_STRUCTURE =
            new DynamicCommandExceptionType(id -> new LiteralMessage("There is no structure with type \"" + id + "\""));
    private static final SimpleCommandExceptionType ERROR_STRUCTURE_FAILED =
            new SimpleCommandExceptionType(new LiteralMessage("Failed to place structure"));

    /**
     * Only the structure form is registered; Minecraft's /place also has feature, jigsaw and
     * template forms.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("place").requires(s -> s.hasPermission(2))
                .then(Commands.literal("structure")
                        .then(Commands.argument("structure", IdentifierArgument.id())
                                .executes(c -> placeStructure(c.getSource(),
                                        lookup(c.getSource(), IdentifierArgument.getId(c, "structure")),
                                        BlockPos.containing(c.getSource().getPosition().x,
                                                c.getSource().getPosition().y, c.getSource().getPosition().z)))
                                .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                        .executes(c -> placeStructure(c.getSource(),
                                                lookup(c.getSource(), IdentifierArgument.getId(c, "structure")),
                                                BlockPosArgument.getBlockPos(c, "pos")))))));
    }

    /** The structure registered under {@code id} in the server's structure registry. */
    private static Holder.Reference<Structure> lookup(CommandSourceStack source, Identifier id)
            throws CommandSyntaxException {
        Registry<Structure> structures = source.getServer().registryAccess().lookupOrThrow(Registries.STRUCTURE);
        return structures.get(ResourceKey.create(Registries.STRUCTURE, id))
                .orElseThrow(() -> ERROR_INVALID_STRUCTURE.create(id));
    }

    public static int placeStructure(CommandSourceStack source, Holder.Reference<Structure> structure, BlockPos pos)
            throws CommandSyntaxException {
        ServerLevel level = source.getLevel();
        ChunkGenerator generator = level.getChunkGenerator();
        StructureStart start = structure.value().generate(generator, level, new ChunkPos(pos), level.getSeed());
        if (!start.isValid()) throw ERROR_STRUCTURE_FAILED.create();
        // No loaded-area check is made first; Minecraft fails the command when the structure's
        // chunks are not loaded.
        start.placeAll(level, level.structureManager(), generator, level.getRandom());
        Identifier id = structure.key().identifier();
        source.sendSuccess(() -> Component.literal("Generated structure \"" + id + "\" at "
                + pos.getX() + ", " + pos.getY() + ", " + pos.getZ()), true);
        return 1;
    }
}
