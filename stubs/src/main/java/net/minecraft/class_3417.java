/* Stand-in for the game's sounds; the one the mod plays is named by its field. */
package net.minecraft;

public final class class_3417 {
    private class_3417() {}

    public static final class_3414 field_14627 = new class_3414(class_2960.method_60655("minecraft", "field_14627"));
}
