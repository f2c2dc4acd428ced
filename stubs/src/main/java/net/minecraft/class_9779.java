/* Stand-in for the frame's tick counter handed to HUD listeners (unused by the mod). */
package net.minecraft;

public interface class_9779 {
}
