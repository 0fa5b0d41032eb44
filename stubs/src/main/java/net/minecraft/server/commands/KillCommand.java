// Stand-in for Minecraft's net.minecraft.server.commands.KillCommand: /kill [targets] (the source when omitted).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import java.util.Collection;
import java.util.List;

public class KillCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Here the bare form needs a player source; Minecraft's /kill takes any source entity.
        dispatcher.register(Commands.literal("kill").requires(s -> s.hasPermission(2))
                .executes(c -> kill(c.getSource(), List.of(c.getSource().getPlayerOrException())))
                .then(Commands.argument("targets", EntityArgument.entities())
                        .executes(c -> kill(c.getSource(), EntityArgument.getEntities(c, "targets")))));
    }

    private static int kill(CommandSourceStack source, Collection<? extends Entity> targets) {
        for (Entity entity : targets) {
            entity.kill((ServerLevel) entity.level());
        }
        String text = targets.size() == 1 ? "Killed " + targets.iterator().next().getName().getString()
                : "Killed " + targets.size() + " entities";
        source.sendSuccess(() -> Component.literal(text), true);
        return targets.size();
    }
}
