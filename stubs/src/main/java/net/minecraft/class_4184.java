/* Stand-in for the camera of one frame. */
package net.minecraft;

public class class_4184 {
    private final class_243 pos;
    private final float pitch, yaw;

    /**
     * Fixed when built here; the game's camera is moved every frame.
     */
    public class_4184(class_243 pos, float pitch, float yaw) { this.pos = pos; this.pitch = pitch; this.yaw = yaw; }

    public class_243 method_19326() { return pos; }

    public float method_19329() { return pitch; }

    public float method_19330() { return yaw; }
}
