/* Stand-in for a game entity: position, facing, and what its look ray hits. */
package net.minecraft;

public class class_1297 {
    private double x, y, z;
    private float yaw, pitch;
    /** What the look ray hits; null is nothing. Set by the host stand-in. */
    public class_239 lookHit;

    public double method_23317() { return x; }

    public double method_23318() { return y; }

    public double method_23321() { return z; }

    public float method_36454() { return yaw; }

    public float method_36455() { return pitch; }

    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.pitch = pitch;
    }

    public class_243 method_33571() { return new class_243(x, y + 1.62, z); }

    public boolean method_5805() { return true; }

    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
        if (lookHit != null) return lookHit;
        return new class_3965(method_33571(), new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)), true);
    }
}
