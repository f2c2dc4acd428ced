/* Stand-in for the game's registry entry: a value with its key. */
package net.minecraft;

import java.util.Optional;

public final class class_6880<T> {
    private final class_5321<T> key;

    public class_6880(class_5321<T> key) { this.key = key; }

    public Optional<class_5321<T>> method_40230() { return Optional.ofNullable(key); }
}
