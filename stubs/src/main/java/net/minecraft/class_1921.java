/* Stand-in for how a texture is drawn. */
package net.minecraft;

public final class class_1921 {
    private class_1921() {}

    /** The GUI way of drawing a texture. */
    public static class_1921 method_62277(class_2960 texture) { return new class_1921(); }
}
