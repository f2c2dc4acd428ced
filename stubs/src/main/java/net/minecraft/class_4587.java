/* Stand-in for the game's transform stack, reduced to 2D translate and scale. */
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

public class class_4587 {
    private final Deque<double[]> stack = new ArrayDeque<>();
    /** {translateX, translateY, scaleX, scaleY} */
    private double[] top = {0, 0, 1, 1};

    public void method_22903() { stack.push(top.clone()); }

    public void method_22909() { top = stack.pop(); }

    public void method_46416(float x, float y, float z) { method_22904(x, y, z); }

    public void method_22904(double x, double y, double z) {
        top[0] += top[2] * x;
        top[1] += top[3] * y;
    }

    public void method_22905(float x, float y, float z) {
        top[2] *= x;
        top[3] *= y;
    }

    /** Host stand-in: a point in screen coordinates, rounded. */
    public long[] apply(double x, double y) { return new long[]{Math.round(top[0] + top[2] * x), Math.round(top[1] + top[3] * y)}; }

    /** Host stand-in: a size in screen pixels, rounded. */
    public long[] scale(double w, double h) { return new long[]{Math.round(top[2] * w), Math.round(top[3] * h)}; }
}
