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

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = new LiteralArgumentBuilder<>("");
    private final Map<String, String> arguments = new HashMap<>();
    private String token;

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    public synchronized int execute(String input, S source) throws CommandSyntaxException {
        arguments.clear();
        ArgumentBuilder<S, ?> node = root;
        for (String rest = input; !rest.isEmpty(); rest = rest.substring(Math.min(rest.length(), token.length() + 1))) {
            node = next(node, rest);
            if (node == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input + "<--[HERE]");
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input + "<--[HERE]");
        return node.getCommand().run(new CommandContext<>(source, new HashMap<>(arguments)));
    }

    // Suggestions for the last word of the input, the one still being typed
    @SuppressWarnings("unchecked")
    public synchronized Suggestions getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        arguments.clear();
        ArgumentBuilder<S, ?> node = root;
        String rest = input;
        for (ArgumentBuilder<S, ?> child = next(node, rest); child != null && token.length() < rest.length(); child = next(node, rest)) {
            node = child;
            rest = rest.substring(token.length() + 1);
        }
        SuggestionsBuilder builder = new SuggestionsBuilder(rest);
        CommandContext<S> context = new CommandContext<>(source, new HashMap<>(arguments));
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().startsWith(rest)) builder.suggest(literal.getLiteral());
            if (child instanceof RequiredArgumentBuilder<?> argument && argument.getSuggestionsProvider() != null) ((SuggestionProvider<S>) argument.getSuggestionsProvider()).getSuggestions(context, builder);
        }
        return builder.build();
    }

    // The child that takes the start of the input: a literal named by the next word wins over an argument
    private ArgumentBuilder<S, ?> next(ArgumentBuilder<S, ?> node, String rest) {
        token = rest.split(" ", 2)[0];
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(token)) return child;
        }
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (child instanceof RequiredArgumentBuilder<?> argument) {
                token = argument.getType().parse(rest);
                arguments.put(argument.getName(), token);
                return child;
            }
        }
        return null;
    }
}
