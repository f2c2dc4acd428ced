/* Stand-in for the game's action result; only "pass on" is used. */
package net.minecraft;

public final class class_1269 {
    public static final class_1269 field_5811 = new class_1269();

    private class_1269() {}
}
