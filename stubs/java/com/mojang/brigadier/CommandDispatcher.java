// Stand-in for com.mojang.brigadier.CommandDispatcher (Brigadier), not the library's code: a small tree dispatcher over space-separated tokens.
package com.mojang.brigadier;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Input is split on runs of spaces rather than read with Brigadier's StringReader, so quoted
 * strings, redirects and forks are not handled.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    @SuppressWarnings("unchecked")
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    /** Parses the whole input down the tree and runs the command of the last node. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        String trimmed = input.trim();
        CommandNode<S> node = walk(trimmed.isEmpty() ? List.of() : Arrays.asList(trimmed.split(" +")), source, args);
        if (node == root || node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, args));
    }

    /** Completions for the last (possibly empty) word of the input, from literals and argument suggestion providers. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        int start = input.lastIndexOf(' ') + 1;
        String partial = input.substring(start);
        Map<String, Object> args = new HashMap<>();
        List<String> result = new ArrayList<>();
        try {
            String done = input.substring(0, start).trim();
            CommandNode<S> node = walk(done.isEmpty() ? List.of() : Arrays.asList(done.split(" +")), source, args);
            // Literal names are matched case-sensitively here, while Brigadier compares lowercased
            // text. An argument without custom suggestions offers nothing here, instead of its
            // type's own suggestions.
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) continue;
                if (child instanceof LiteralCommandNode<S> && child.getName().startsWith(partial)) result.add(child.getName());
                if (child instanceof ArgumentCommandNode<S, ?> arg && arg.getCustomSuggestions() != null) {
                    result.addAll(arg.getCustomSuggestions().getSuggestions(new CommandContext<>(source, args), new SuggestionsBuilder(input, start)).join().getList());
                }
            }
        } catch (CommandSyntaxException e) {
            // Input that does not parse up to the last word has no completions.
        }
        return CompletableFuture.completedFuture(new Suggestions(result));
    }

    private CommandNode<S> walk(List<String> tokens, S source, Map<String, Object> args) throws CommandSyntaxException {
        CommandNode<S> node = root;
        for (int i = 0; i < tokens.size(); i++) {
            String token = tokens.get(i);
            CommandNode<S> next = null;
            CommandSyntaxException error = null;
            for (CommandNode<S> child : node.getChildren()) {
                if (child instanceof LiteralCommandNode<S> && child.canUse(source) && child.getName().equals(token)) {
                    next = child;
                    break;
                }
            }
            for (CommandNode<S> child : next == null ? node.getChildren() : List.<CommandNode<S>>of()) {
                if (!(child instanceof ArgumentCommandNode<S, ?> arg) || !child.canUse(source)) continue;
                try {
                    boolean rest = arg.getType() instanceof StringArgumentType string && string.isGreedy();
                    // A greedy string gets the remaining tokens joined by single spaces, so runs
                    // of spaces are collapsed, whereas Brigadier keeps the rest of the input as
                    // typed.
                    args.put(arg.getName(), arg.getType().parse(rest ? String.join(" ", tokens.subList(i, tokens.size())) : token));
                    if (rest) i = tokens.size();
                    next = child;
                    break;
                } catch (CommandSyntaxException e) {
                    if (error == null) error = e;
                }
            }
            if (next == null) throw error != null ? error : new CommandSyntaxException("Unknown or incomplete command at '" + token + "'");
            node = next;
        }
        return node;
    }
}
