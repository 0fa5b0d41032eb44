// Stand-in for Minecraft's net.minecraft.server.commands.SummonCommand: /summon <entity> [x y z].
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

public class SummonCommand {
    private static final DynamicCommandExceptionType ERROR_UNKNOWN =
            new DynamicCommandExceptionType(id -> new LiteralMessage("Can't find element '" + id + "' of type 'minecraft:entity_type'"));
    private static final SimpleCommandExceptionType ERROR_FAILED =
            new SimpleCommandExceptionType(new LiteralMessage("Unable to summon entity"));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // No NBT argument can follow pos here, unlike vanilla's /summon.
        dispatcher.register(Commands.literal("summon").requires(s -> s.hasPermission(2))
                .then(Commands.argument("entity", IdentifierArgument.id())
                        .executes(c -> spawn(c.getSource(), IdentifierArgument.getId(c, "entity"), c.getSource().getPosition()))
                        .then(Commands.argument("pos", Vec3Argument.vec3())
                                .executes(c -> spawn(c.getSource(), IdentifierArgument.getId(c, "entity"),
                                        Vec3Argument.getVec3(c, "pos"))))));
    }

    private static int spawn(CommandSourceStack source, Identifier id, Vec3 pos) throws CommandSyntaxException {
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(id)) throw ERROR_UNKNOWN.create(id);
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(id);
        ServerLevel level = source.getLevel();
        // The new entity is placed as created; vanilla also runs finalizeSpawn on a summoned mob
        // when no NBT is given.
        Entity entity = type.create(level, EntitySpawnReason.COMMAND);
        if (entity == null) throw ERROR_FAILED.create();
        entity.snapTo(pos.x, pos.y, pos.z, entity.getYRot(), entity.getXRot());
        if (!level.addFreshEntity(entity)) throw ERROR_FAILED.create();
        source.sendSuccess(() -> Component.literal("Summoned new " + entity.getName().getString()), true);
        return 1;
    }
}
