// Stand-in for com.mojang.brigadier.exceptions.CommandSyntaxException (Brigadier), not the library's code: unknown or invalid command input.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        // No stack trace is recorded here, but Brigadier records one by default.
        super(message, null, false, false);
    }
}
