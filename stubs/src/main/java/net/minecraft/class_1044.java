/* Stand-in for a texture. */
package net.minecraft;

public abstract class class_1044 implements AutoCloseable {
    @Override public void close() {}
}
