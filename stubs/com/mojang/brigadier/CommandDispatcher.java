// Stand-in for brigadier's dispatcher: parses a command line through the registered tree
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Walks the tree a word at a time from an unnamed root literal; unlike brigadier, suggestions are
 * built from a raw string, not ParseResults, and come back directly rather than in a
 * CompletableFuture.
 */
public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = new LiteralArgumentBuilder<>("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, String> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = root;
        String rest = input;
        while (!rest.isEmpty()) {
            Map.Entry<ArgumentBuilder<S, ?>, String> next = next(node, rest, arguments);
            if (next == null) break;
            node = next.getKey();
            rest = rest.substring(Math.min(rest.length(), next.getValue().length() + 1));
        }
        if (!rest.isEmpty() || node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input + "<--[HERE]");
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    // Suggestions for the last word of the input, the one still being typed
    @SuppressWarnings("unchecked")
    public Suggestions getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        Map<String, String> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = root;
        String rest = input;
        for (var next = next(node, rest, arguments); next != null && next.getValue().length() < rest.length(); next = next(node, rest, arguments)) {
            node = next.getKey();
            rest = rest.substring(next.getValue().length() + 1);
        }
        SuggestionsBuilder builder = new SuggestionsBuilder(rest);
        CommandContext<S> context = new CommandContext<>(source, arguments);
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().startsWith(rest)) builder.suggest(literal.getLiteral());
            if (child instanceof RequiredArgumentBuilder<?> argument && argument.getSuggestionsProvider() != null) ((SuggestionProvider<S>) argument.getSuggestionsProvider()).getSuggestions(context, builder);
        }
        return builder.build();
    }

    // The child that takes the start of the input, with the text it takes: a literal named by the next word wins over an argument
    private Map.Entry<ArgumentBuilder<S, ?>, String> next(ArgumentBuilder<S, ?> node, String rest, Map<String, String> arguments) {
        String word = rest.split(" ", 2)[0];
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)) return Map.entry(child, word);
        }
        // Only the first argument child is ever taken, and its parse never fails, unlike
        // brigadier, which tries each argument child and keeps only those that parse.
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (child instanceof RequiredArgumentBuilder<?> argument) {
                String value = argument.getType().parse(rest);
                arguments.put(argument.getName(), value);
                return Map.entry(child, value);
            }
        }
        return null;
    }
}
