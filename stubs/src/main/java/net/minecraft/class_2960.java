/* Stand-in for the game's resource id (namespace:path). */
package net.minecraft;

import java.util.Objects;

public final class class_2960 {
    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) { this.namespace = namespace; this.path = path; }

    /**
     * Checks no characters in this stub, unlike the game, which throws on an invalid namespace or
     * path.
     */
    public static class_2960 method_60655(String namespace, String path) { return new class_2960(namespace, path); }

    public String method_12832() { return path; }

    @Override public String toString() { return namespace + ":" + path; }

    @Override public boolean equals(Object o) {
        return o instanceof class_2960 other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override public int hashCode() { return Objects.hash(namespace, path); }
}
