// Stand-in for Minecraft's net.minecraft.server.commands.TeleportCommand: /tp [targets] x y z (also /teleport).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class TeleportCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only coordinate forms are registered here; vanilla's /tp also takes an entity as
        // destination, and rotation or facing arguments after the location.
        for (String name : new String[] {"teleport", "tp"}) {
            // The location form comes first, so "/tp 1 2 3" is read as coordinates.
            dispatcher.register(Commands.literal(name).requires(s -> s.hasPermission(2))
                    .then(Commands.argument("location", Vec3Argument.vec3())
                            .executes(c -> teleport(c.getSource(), List.of(c.getSource().getPlayerOrException()),
                                    Vec3Argument.getVec3(c, "location"))))
                    .then(Commands.argument("targets", EntityArgument.entities())
                            .then(Commands.argument("location", Vec3Argument.vec3())
                                    .executes(c -> teleport(c.getSource(), EntityArgument.getEntities(c, "targets"),
                                            Vec3Argument.getVec3(c, "location"))))));
        }
    }

    private static int teleport(CommandSourceStack source, Collection<? extends Entity> targets, Vec3 pos) {
        for (Entity entity : targets) {
            entity.teleportTo(pos.x, pos.y, pos.z);
        }
        String where = String.format(Locale.ROOT, "%f, %f, %f", pos.x, pos.y, pos.z);
        String text = targets.size() == 1
                ? "Teleported " + targets.iterator().next().getName().getString() + " to " + where
                : "Teleported " + targets.size() + " entities to " + where;
        source.sendSuccess(() -> Component.literal(text), true);
        return targets.size();
    }
}
