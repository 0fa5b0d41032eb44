// Stand-in for Minecraft's net.minecraft.commands.arguments.EntityArgument: a player name or selector (@s @p @a @e, [type=...]).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private static final SimpleCommandExceptionType NO_ENTITIES_FOUND =
            new SimpleCommandExceptionType(new LiteralMessage("No entity was found"));
    private static final SimpleCommandExceptionType NO_PLAYERS_FOUND =
            new SimpleCommandExceptionType(new LiteralMessage("No player was found"));

    private final boolean single;
    private final boolean playersOnly;

    private EntityArgument(boolean single, boolean playersOnly) {
        this.single = single;
        this.playersOnly = playersOnly;
    }

    public static EntityArgument entities() { return new EntityArgument(false, false); }
    public static EntityArgument players() { return new EntityArgument(false, true); }
    public static EntityArgument player() { return new EntityArgument(true, true); }

    public static Collection<? extends Entity> getEntities(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        List<? extends Entity> found = context.getArgument(name, EntitySelector.class).findEntities(context.getSource());
        if (found.isEmpty()) throw NO_ENTITIES_FOUND.create();
        return found;
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : context.getArgument(name, EntitySelector.class).findEntities(context.getSource())) {
            if (e instanceof ServerPlayer p) players.add(p);
        }
        if (players.isEmpty()) throw NO_PLAYERS_FOUND.create();
        return players;
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        return getPlayers(context, name).iterator().next();
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        EntitySelector selector = EntitySelector.parse(reader);
        // Minecraft tests the one-target rule before this check, so a selector that breaks both
        // rules gets the count error there but this players-only error in this stub.
        if (playersOnly && !selector.playersOnly()) {
            reader.setCursor(start);
            throw CommandSyntaxException.at(reader, "Only players may be affected by this command, but the provided selector includes entities");
        }
        // For player(), this stub gives the entity wording, unlike Minecraft, which says that only
        // one player is allowed when the argument requires players.
        if (single && !selector.single()) {
            reader.setCursor(start);
            throw CommandSyntaxException.at(reader, "Only one entity is allowed, but the provided selector allows more than one");
        }
        return selector;
    }
}
