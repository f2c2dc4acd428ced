/* Stand-in for the game's chunk load status. */
package net.minecraft;

public final class class_2806 {
    /** Fully loaded. */
    public static final class_2806 field_12803 = new class_2806();

    private class_2806() {}
}
