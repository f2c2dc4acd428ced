/* Stand-in for the game window: framebuffer size in pixels and GUI scale. */
package net.minecraft;

public class class_1041 {
    private int width = 1280, height = 720;
    private double scale = 2;

    public int method_4486() { return (int) Math.ceil(width / scale); }

    public int method_4502() { return (int) Math.ceil(height / scale); }

    public int method_4489() { return width; }

    public int method_4506() { return height; }

    public double method_4495() { return scale; }

    /** Host stand-in: resize. */
    public void set(int width, int height, double scale) { this.width = width; this.height = height; this.scale = scale; }
}
