// Stand-in for com.mojang.brigadier.arguments.StringArgumentType (Brigadier), not the library's code: a single-word string argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {
    }

    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> ctx, String name) {
        return ctx.getArgument(name, String.class);
    }

    @Override
    public String parse(String token) throws CommandSyntaxException {
        // A word holds only the characters allowed in an unquoted string.
        if (!token.matches("[0-9A-Za-z_\\-.+]+")) throw new CommandSyntaxException("Invalid word '" + token + "'");
        return token;
    }
}
