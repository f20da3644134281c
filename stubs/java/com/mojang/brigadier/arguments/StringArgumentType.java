// Stand-in for com.mojang.brigadier.arguments.StringArgumentType (Brigadier), not the library's code: a single-word string argument, or the rest of the input (greedy).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    /** Takes every remaining word of the input (the dispatcher hands it the rest of the line). */
    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public boolean isGreedy() {
        return greedy;
    }

    public static String getString(CommandContext<?> ctx, String name) {
        return ctx.getArgument(name, String.class);
    }

    @Override
    public String parse(String token) throws CommandSyntaxException {
        // A word holds only the characters allowed in an unquoted string.
        if (!greedy && !token.matches("[0-9A-Za-z_\\-.+]+")) throw new CommandSyntaxException("Invalid word '" + token + "'");
        return token;
    }
}
