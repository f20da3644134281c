// Stand-in for com.mojang.brigadier.arguments.ArgumentType (Brigadier), not the library's code: parses one space-separated token.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /**
     * Brigadier parses from a StringReader, but this stub takes one token.
     */
    T parse(String token) throws CommandSyntaxException;
}
