/*
 * Stand-in for the command library's dispatcher: walks the registered tree word by word (literals
 * first, then arguments) and runs the command of the node the line ends on.
 */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommandDispatcher<S> {
    private final List<LiteralArgumentBuilder<S>> roots = new CopyOnWriteArrayList<>();

    /**
     * Keeps and returns the builder itself, whereas Brigadier builds the node and returns a
     * LiteralCommandNode.
     */
    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
        return command;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Deque<String> words = new ArrayDeque<>(Arrays.asList(input.trim().split("\\s+")));
        Map<String, Object> args = new HashMap<>();
        ArgumentBuilder<S, ?> node = null;
        List<? extends ArgumentBuilder<S, ?>> options = roots;
        while (!words.isEmpty()) {
            ArgumentBuilder<S, ?> next = null;
            for (ArgumentBuilder<S, ?> o : options) {
                if (o instanceof LiteralArgumentBuilder<?> lit && lit.getLiteral().equals(words.peekFirst())) { next = o; break; }
            }
            if (next != null) {
                words.removeFirst();
            } else {
                // Only the first argument child is tried, and its parse error propagates;
                // Brigadier tries each argument child and keeps the best parse.
                for (ArgumentBuilder<S, ?> o : options) {
                    if (o instanceof RequiredArgumentBuilder<?, ?> arg) {
                        args.put(arg.getName(), arg.getType().parse(words));
                        next = o;
                        break;
                    }
                }
            }
            if (next == null) throw new CommandSyntaxException(node == null ? "Unknown command" : "Incorrect argument for command");
            node = next;
            options = node.getArguments();
        }
        if (node == null || node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command");
        return node.getCommand().run(new CommandContext<>(source, args));
    }
}
