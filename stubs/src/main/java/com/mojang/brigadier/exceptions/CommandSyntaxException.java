// Stand-in for Brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException: a parse/dispatch error with its position.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;

public class CommandSyntaxException extends Exception {
    private static final int CONTEXT_AMOUNT = 10;
    /** The type of the host's own errors (unknown command, bad argument, ...). */
    public static final CommandExceptionType BUILT_IN = new CommandExceptionType() {};

    private final CommandExceptionType type;
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(CommandExceptionType type, Message message) {
        this(type, message, null, -1);
    }

    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        // No stack trace is recorded here; Brigadier records one by default, through
        // ENABLE_COMMAND_STACK_TRACES.
        super(message.getString(), null, false, false);
        this.type = type;
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** A built-in error with the reader's text and cursor as context. */
    public static CommandSyntaxException at(StringReader reader, String text) {
        // All reader errors share the BUILT_IN type here; Brigadier gives each built-in error its
        // own type.
        return new CommandSyntaxException(BUILT_IN, new LiteralMessage(text), reader.getString(), reader.getCursor());
    }

    @Override
    public String getMessage() {
        String context = getContext();
        return context == null ? message.getString()
                : message.getString() + " at position " + cursor + ": " + context;
    }

    public Message getRawMessage() { return message; }
    public CommandExceptionType getType() { return type; }
    public String getInput() { return input; }
    public int getCursor() { return cursor; }

    /** The text before the error position followed by "<--[HERE]", or null without input. */
    public String getContext() {
        if (input == null || cursor < 0) return null;
        int c = Math.min(input.length(), cursor);
        StringBuilder builder = new StringBuilder();
        if (c > CONTEXT_AMOUNT) builder.append("...");
        builder.append(input, Math.max(0, c - CONTEXT_AMOUNT), c);
        builder.append("<--[HERE]");
        return builder.toString();
    }
}
