/* Stand-in for the command library's argument type: parses its value from the words left on the line. */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Deque;

public interface ArgumentType<T> {
    /** Takes the words this argument consumes off the front of {@code words}. */
    T parse(Deque<String> words) throws CommandSyntaxException;
}
