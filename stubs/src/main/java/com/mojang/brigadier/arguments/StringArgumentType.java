/* Stand-in for the command library's string arguments: one word, or the rest of the line. */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public final class StringArgumentType {
    private StringArgumentType() {}

    public static ArgumentType<String> word() { return words -> words.removeFirst(); }

    public static ArgumentType<String> greedyString() {
        return words -> {
            String rest = String.join(" ", words);
            words.clear();
            return rest;
        };
    }

    public static String getString(CommandContext<?> context, String name) { return context.getArgument(name, String.class); }
}
