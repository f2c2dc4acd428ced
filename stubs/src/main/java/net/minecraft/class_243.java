/* Stand-in for the game's 3D vector. */
package net.minecraft;

public final class class_243 {
    public final double field_1352, field_1351, field_1350;

    public class_243(double x, double y, double z) { field_1352 = x; field_1351 = y; field_1350 = z; }

    public double method_1028(double x, double y, double z) {
        double dx = field_1352 - x, dy = field_1351 - y, dz = field_1350 - z;
        return dx * dx + dy * dy + dz * dz;
    }
}
