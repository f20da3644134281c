// Stand-in for com.mojang.brigadier.arguments.IntegerArgumentType (Brigadier), not the library's code: a bounded int argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int min, max;

    private IntegerArgumentType(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> ctx, String name) {
        return ctx.getArgument(name, Integer.class);
    }

    /**
     * Takes one pre-split token here, unlike Brigadier, whose parse reads from a StringReader.
     */
    @Override
    public Integer parse(String token) throws CommandSyntaxException {
        int value;
        try {
            value = Integer.parseInt(token);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid integer '" + token + "'");
        }
        if (value < min) throw new CommandSyntaxException("Integer must not be less than " + min + ", found " + value);
        if (value > max) throw new CommandSyntaxException("Integer must not be more than " + max + ", found " + value);
        return value;
    }
}
