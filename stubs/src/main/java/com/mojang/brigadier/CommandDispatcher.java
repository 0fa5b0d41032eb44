// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher: a command tree that parses a line and runs its command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    public static final String ARGUMENT_SEPARATOR = " ";

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parseNodes(root, new StringReader(input), source, new LinkedHashMap<>(), new ArrayList<>());
        if (parse.reader.canRead()) {
            if (parse.errors.size() == 1) throw parse.errors.get(0);
            if (parse.path.isEmpty()) {
                throw CommandSyntaxException.at(parse.reader, "Unknown or incomplete command, see below for error");
            }
            throw CommandSyntaxException.at(parse.reader, "Incorrect argument for command");
        }
        Command<S> command = parse.path.isEmpty() ? null : parse.path.get(parse.path.size() - 1).getCommand();
        if (command == null) {
            throw CommandSyntaxException.at(parse.reader, "Unknown or incomplete command, see below for error");
        }
        return command.run(new CommandContext<>(source, input, parse.arguments));
    }

    private record Parse<S>(List<CommandNode<S>> path, Map<String, Object> arguments, StringReader reader,
                            List<CommandSyntaxException> errors) {
        int rank() {
            return (reader.canRead() ? 2 : 0) + (errors.isEmpty() ? 0 : 1);
        }
    }

    private Parse<S> parseNodes(CommandNode<S> node, StringReader original, S source,
                                Map<String, Object> arguments, List<CommandNode<S>> path) {
        List<CommandSyntaxException> errors = new ArrayList<>();
        Parse<S> best = null;
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(source)) continue;
            StringReader reader = new StringReader(original);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                child.parse(reader, childArguments);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw CommandSyntaxException.at(reader,
                            "Expected whitespace to end one argument, but found trailing data");
                }
            } catch (CommandSyntaxException e) {
                errors.add(e);
                continue;
            }
            List<CommandNode<S>> childPath = new ArrayList<>(path);
            childPath.add(child);
            Parse<S> result;
            // Brigadier follows a child's redirect at this point and needs only one more character
            // to do so. This stub always descends into the child itself, so redirected and forked
            // commands are never reached through their targets.
            if (reader.canRead(2)) {
                reader.skip();
                result = parseNodes(child, reader, source, childArguments, childPath);
            } else {
                result = new Parse<>(childPath, childArguments, reader, List.of());
            }
            if (best == null || result.rank() < best.rank()) best = result;
        }
        return best != null ? best : new Parse<>(path, arguments, original, errors);
    }
}
