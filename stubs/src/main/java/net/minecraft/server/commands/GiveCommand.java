// Stand-in for Minecraft's net.minecraft.server.commands.GiveCommand: /give [player] <item> [count] (player defaults to the source).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import java.util.Collection;
import java.util.List;

public class GiveCommand {
    /**
     * Every item stacks to 64 here; Minecraft uses the item's own maximum stack size, such as 16
     * for ender pearls.
     */
    private static final int MAX_STACK = 64;
    private static final DynamicCommandExceptionType ERROR_UNKNOWN =
            new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown item '" + id + "'"));

    /**
     * Minecraft's /give always takes targets, so the item-only form has no counterpart there.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The item-only form comes first, so "/give diamond" is an item, not a player named "diamond".
        dispatcher.register(Commands.literal("give").requires(s -> s.hasPermission(2))
                .then(Commands.argument("item", IdentifierArgument.id())
                        .executes(c -> give(c.getSource(), List.of(c.getSource().getPlayerOrException()),
                                IdentifierArgument.getId(c, "item"), 1))
                        .then(Commands.argument("count", IntegerArgumentType.integer(1))
                                .executes(c -> give(c.getSource(), List.of(c.getSource().getPlayerOrException()),
                                        IdentifierArgument.getId(c, "item"), IntegerArgumentType.getInteger(c, "count")))))
                .then(Commands.argument("targets", EntityArgument.players())
                        .then(Commands.argument("item", IdentifierArgument.id())
                                .executes(c -> give(c.getSource(), EntityArgument.getPlayers(c, "targets"),
                                        IdentifierArgument.getId(c, "item"), 1))
                                .then(Commands.argument("count", IntegerArgumentType.integer(1))
                                        .executes(c -> give(c.getSource(), EntityArgument.getPlayers(c, "targets"),
                                                IdentifierArgument.getId(c, "item"),
                                                IntegerArgumentType.getInteger(c, "count")))))));
    }

    private static int give(CommandSourceStack source, Collection<ServerPlayer> targets, Identifier id, int count)
            throws CommandSyntaxException {
        if (!BuiltInRegistries.ITEM.containsKey(id)) throw ERROR_UNKNOWN.create(id);
        Item item = BuiltInRegistries.ITEM.getValue(id);
        for (ServerPlayer player : targets) {
            Inventory inv = player.getInventory();
            int left = count;
            // Fill empty slots of the main inventory (0-35) with stacks of at most 64; what doesn't fit is lost.
            for (int slot = 0; slot < Math.min(36, inv.getContainerSize()) && left > 0; slot++) {
                // Stacks already holding the item are not topped up; Minecraft's inventory add
                // merges into them first, and the command drops what still doesn't fit at the
                // player's feet.
                if (!inv.getItem(slot).isEmpty()) continue;
                int n = Math.min(MAX_STACK, left);
                inv.setItem(slot, new ItemStack(item, n));
                left -= n;
            }
        }
        String who = targets.size() == 1 ? targets.iterator().next().getName().getString() : targets.size() + " players";
        // the item's name through the client's translation lookup; its id where the lookup has no name for it
        String name = Language.getInstance().getOrDefault("item." + id.getNamespace() + "." + id.getPath(), id.toString());
        source.sendSuccess(() -> Component.literal("Gave " + count + " [" + name + "] to " + who), true);
        return targets.size();
    }
}
